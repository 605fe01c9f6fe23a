/*
 * Reads cached HTTP responses and reports them to a GetCacheDataListener, and manages the on-disk
 * caches as a whole. getCacheByUrl loads bytes from CacheManager on a background thread. Back on
 * the UI thread, it sorts the text with JsonTypeUtils into array, object or plain text and routes
 * it to the matching onSuccess, or else to onDeal or onFailure. Clearing, size totals and the
 * periodic cleanup thread all work on the same CacheManager directories.
 */
package com.telmelio.android.common.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.common.android.utils.FileUtils;
import cn.com.pcgroup.common.android.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtils {

	/**
	 * 判断是否是JsonObject
	 * 
	 * @param result
	 * @param getCacheDateListener
	 */
	private static void isJsonObject(String result, GetCacheDataListener getCacheDateListener) {
		// Objects are parsed as-is, without stripping whitespace. A
		// parse failure goes to onDeal.
		JSONObject tempJsonObject;
		try {
			tempJsonObject = new JSONObject(result);
			if (null != getCacheDateListener) {
				getCacheDateListener.onSuccess(tempJsonObject);
			}
		} catch (JSONException e) {
			if (null != getCacheDateListener) {
				getCacheDateListener.onDeal();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否是JsonArray
	 * 
	 * @param result
	 * @param getCacheDateListener
	 */
	private static void isJsonArray(String result, GetCacheDataListener getCacheDateListener) {
		// Same contract as isJsonObject, applied to arrays.
		JSONArray tempJsonArray;
		try {
			tempJsonArray = new JSONArray(result);
			if (null != getCacheDateListener) {
				getCacheDateListener.onSuccess(tempJsonArray);
			}
		} catch (JSONException e) {
			if (null != getCacheDateListener) {
				getCacheDateListener.onDeal();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * The listener may be null at every step.
	 */
	public static void getCacheByUrl(final Context context, final String url, final GetCacheDataListener getCacheDataListener) {
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = "";
				// Expiry is ignored, so stale data is still returned. Missing or zero-length data
				// becomes the empty string, and bytes are decoded with the platform default
				// charset.
				byte[] data = CacheManager.getCacheIgnoreExpire(url);
				if (data != null && data.length > 0) {
					result = new String(data);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null && result.length() > 0) {
					JsonTypeUtils.JSON_TYPE jType = JsonTypeUtils.getJsonType(result);
					switch (jType) {
					case JSON_ARRAY:
						isJsonArray(result, getCacheDataListener);
						break;

					case JSON_OBJECT:
						isJsonObject(result, getCacheDataListener);
						break;

					// Text that is neither an array nor an object is passed on unparsed through
					// onSuccess(String).
					case JSON_ERROR:
						if (null != getCacheDataListener) {
							getCacheDataListener.onSuccess(result);
						}
						break;
					default:
						break;
					}

				} else {
					// An empty result counts as a failure only when there is no network. When
					// online, it means nothing is cached yet, and it goes to onDeal.
					if (!NetworkUtils.isNetworkAvailable(context)) {
						// 发生错误，没有联网
						if (null != getCacheDataListener) {
							getCacheDataListener.onFailure();
						}
					} else {
						// 没有数据，也不是错误
						if (null != getCacheDataListener) {
							getCacheDataListener.onDeal();
						}
					}
				}
				super.onPostExecute(result);
			}
		}.execute("");

	}

	/**
	 * 清除全部缓存，包括sd卡和内置空间
	 * 
	 * @param context
	 *            应用程序全局资源
	 * @param imageFetcher
	 *            图片管理工具
	 * @param ccHandler
	 *            缓存被清除
	 */
	public static void clearAllCache(final Context context, final ImageFetcher imageFetcher, final Handler ccHandler) {

		// The WebView is created on the calling thread, so this method must be called from the UI
		// thread. The file work then runs on its own thread.
		WebView webView = null;
		if (webView == null) {

			webView = new WebView(context);
		}
		webView.clearCache(true);

		new Thread(new Runnable() {

			@Override
			public void run() {

				// 清除图片缓存
				imageFetcher.clearImgCache();
				// Each directory is deleted only if it exists as a directory; a missing one is
				// skipped.
				if (CacheManager.logDir.exists() && CacheManager.logDir.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.logDir, false);
				}

				if (CacheManager.downloadDir.exists() && CacheManager.downloadDir.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.downloadDir, false);
				}

				if (CacheManager.offlineUnZip.exists() && CacheManager.offlineUnZip.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.offlineUnZip, false);
				}

				if (CacheManager.offlineZip.exists() && CacheManager.offlineZip.isDirectory()) {
					FileUtils.deleteDirectory(CacheManager.offlineZip, false);
				}

				CacheManager.clearAllCache();
				// Sent only after every deletion finishes, with what set to 0. ccHandler and
				// imageFetcher must be non-null.
				ccHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 获取全部缓存，包括sd卡和内置空间
	 * 
	 * @param context
	 *            应用程序全局资源
	 * @return
	 */

	public static String getAllCacheSize(final Context context) {
		float tK = 0;

		long internalSize = CacheManager.getUsedCacheSize(1);
		long logSize = FileUtils.getDirSize(CacheManager.logDir);
		long offlinSize = FileUtils.getDirSize(CacheManager.offlineUnZip) + FileUtils.getDirSize(CacheManager.offlineZip);

		long externalSize = CacheManager.getUsedCacheSize(2);

		long downSize = FileUtils.getDirSize(CacheManager.downloadDir);

		// Sums all byte counts, converts them to megabytes and rounds to one decimal. For example,
		// 5,767,168 bytes gives "5.5", and 1,100,000 bytes gives about 1.049, which rounds to
		// "1.0". The sum is held in a float, so very large totals lose low digits.
		tK = internalSize + externalSize + logSize + offlinSize + downSize;
		float tM = (float) (tK / 1024.0 / 1024.0);
		float total = (float) (Math.round(tM * 10) / 10.0);
		return "" + total;
	}

	public static void openCacheClearThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs for the life of the process, once a minute; an interrupt is only logged and
				// the loop continues. Each call starts another such thread.
				while (true) {
					try {
						Thread.sleep(1000 * 60);// 1分钟执行一次
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					CacheManager.clearNeedClearCache(2);
					CacheManager.clearUnUserFile();
				}
			}
		}).start();

	}

}
