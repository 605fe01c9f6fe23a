/*
 * Fetches a JSON document over HTTP and stores it as a file in the app's private files directory,
 * then reads such files back as text, as a JSONObject or as a JSONArray. A downloaded reply is
 * sorted by JsonTypeUtils on its first character, parsed, and written over any earlier copy; an
 * error reply or text that will not parse goes to saveFailure instead. Every reader and writer
 * builds the same path: the files directory, a separator, then fileName. When that file is missing
 * or empty, the readers fall back to a bundled asset of the same name.
 */
package com.telmelio.android.common.utils;

import android.content.Context;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalConfigUtils {
	/**
	 * 加载数据并且保存到本地
	 * 
	 * @param mcontext
	 * @param url
	 * @param fileName
	 */
	public static void loadDataSaveToLocal(final Context mcontext, String url,
			final String fileName) {
		// Results arrive only through the handler callbacks below, not as a return value, so a
		// caller that reads the file right after this call may still get the previous content or
		// the asset.
		CacheParams cacheParams = new CacheParams(2, true);
		AsyncHttpClient.getHttpClientInstance()
				.getHttpClientAndFixedThreadPool(1)
				.get(mcontext, url, cacheParams, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						onSuccessed(mcontext, content, fileName);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A failed request leaves any file from an earlier download in place,
						// since saveFailure writes no content.
						saveFailure(mcontext, fileName);
					}
				});
	}

	/**
	 * 处理加载到的数据，并且保存到本地
	 * 
	 * @param mcontext
	 * @param content
	 * @param fileName
	 */
	private static void onSuccessed(Context mcontext, String content,
			String fileName) {
		// Only the first non-blank character picks the branch, so a reply such as "[x" takes the
		// array branch, fails in the JSONArray constructor, and ends in saveFailure.
		JsonTypeUtils.JSON_TYPE type = JsonTypeUtils.getJsonType(content);
		switch (type) {
		case JSON_ARRAY:
			try {
				JSONArray jsonArray = new JSONArray(content);
				if (jsonArray != null) {
					try {
						saveJsonArrayToLocal(mcontext, jsonArray, fileName);
					} catch (IOException e) {
						// A write error is only logged; unlike a parse error, it does not call
						// saveFailure.
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveFailure(mcontext, fileName);
			}
			break;
		case JSON_OBJECT:
			try {
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject != null) {
					try {
						saveJsonObjectToLocal(mcontext, jsonObject, fileName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveFailure(mcontext, fileName);
			}
			break;
		case JSON_ERROR:
			saveFailure(mcontext, fileName);
			break;
		// getJsonType returns only the three values handled above, so this branch is not reached.
		default:
			break;
		}
	}

	/**
	 * Passing a null object makes saveJsonObjectToLocal only ensure that the file exists: a
	 * missing file is created empty, and an existing file keeps its content.
	 */
	private static void saveFailure(Context mcontext, String fileName) {
		try {
			saveJsonObjectToLocal(mcontext, null, fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将jsonobject写入文件
	 * 
	 * @param mcontext
	 * @param jsonObject
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveJsonObjectToLocal(Context mcontext,
			JSONObject jsonObject, String fileName) throws IOException {
		if (mcontext == null) {
			return;
		}

		// The file is created before the null check, so a null object still leaves an empty file;
		// a non-null object truncates the file and replaces it with the object's UTF-8 JSON text.
		File file = new File(mcontext.getFilesDir().getPath().toString()
				+ File.separator + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		if (jsonObject != null) {
			FileOutputStream out = new FileOutputStream(file, false);
			try {
				out.write(("" + jsonObject.toString()).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
	}

	/**
	 * 将字符串写入文件
	 * 
	 * @param mcontext
	 * @param content
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveStringToLocal(Context mcontext, String content,
			String fileName) throws IOException {
		if (mcontext == null) {
			return;
		}

		File file = new File(mcontext.getFilesDir().getPath().toString()
				+ File.separator + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}
		// A null content only creates the file, while an empty string truncates it to zero bytes,
		// which getStringByFile treats as missing and replaces with the asset.
		if (content != null) {
			FileOutputStream out = new FileOutputStream(file, false);
			try {
				out.write(("" + content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
	}

	/**
	 * 将JsonArray写入文件
	 * 
	 * @param mcontext
	 * @param jsonArray
	 * @param fileName
	 * @throws IOException
	 */
	public static void saveJsonArrayToLocal(Context mcontext,
			JSONArray jsonArray, String fileName) throws IOException {
		if (mcontext == null) {
			return;
		}

		// Uses the same path and create-then-overwrite steps as saveJsonObjectToLocal, and writes
		// the array's toString text.
		File file = new File(mcontext.getFilesDir().getPath().toString()
				+ File.separator + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}

		if (jsonArray != null) {
			FileOutputStream out = new FileOutputStream(file, false);
			try {
				out.write(("" + jsonArray.toString()).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
	}

	/**
	 * 根据filename获取jsonobject
	 * 
	 * @param mcontext
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static JSONObject getJsonObjectByFile(Context mcontext,
			String fileName) throws IOException {
		if (mcontext == null || fileName == null) {
			return null;
		}

		// Empty text gives null without parsing; invalid text leads to a second parse of the
		// same-name asset, and the result stays null if that also fails.
		JSONObject jsonObject = null;
		String result = getStringByFile(mcontext, fileName);
		if (result != null) {
			try {
				if (!"".equals(result)) {
					jsonObject = new JSONObject(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// AssetManager.open throws IOException when no asset has this name, and that
				// exception reaches the caller instead of a null result.
				result = FileUtils.readTextInputStream(mcontext.getResources()
						.getAssets().open(fileName));
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return jsonObject;
	}

	/**
	 * 根据filename获取jsonarray
	 * 
	 * @param mcontext
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static JSONArray getJsonArrayByFile(Context mcontext, String fileName)
			throws IOException {
		if (mcontext == null || fileName == null) {
			return null;
		}

		JSONArray jsonArray = null;
		String result = getStringByFile(mcontext, fileName);
		if (result != null) {
			try {
				if (!"".equals(result)) {
					jsonArray = new JSONArray(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = FileUtils.readTextInputStream(mcontext.getResources()
						.getAssets().open(fileName));
				try {
					jsonArray = new JSONArray(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return jsonArray;
	}

	/**
	 * 根据filename获取字符串
	 * 
	 * @param mcontext
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static String getStringByFile(Context mcontext, String fileName)
			throws IOException {
		if (mcontext == null || fileName == null) {
			return null;
		}
		String result = null;
		File file = new File(mcontext.getFilesDir().getPath().toString()
				+ File.separator + fileName);
		// isFile is false for a missing path or a directory, so result stays null and the asset is
		// read instead.
		if (file != null && file.isFile()) {
			result = FileUtils.readTextFile(file);
		}

		// The asset is also used when the stored file exists but is empty, for example after
		// saveFailure created it; if neither source exists, open throws IOException.
		if (result == null || "".equals(result)) {
			result = FileUtils.readTextInputStream(mcontext.getResources()
					.getAssets().open(fileName));
		}
		return result;
	}
}
