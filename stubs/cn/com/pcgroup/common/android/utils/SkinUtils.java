/*
 * Stand-in for the maker's framework class cn.com.pcgroup.common.android.utils.SkinUtils;
 * written from this project's calls (setSkin/setSkin4Src on many screens, downLoadNewSkins in
 * MainActivity).
 */
package cn.com.pcgroup.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloadable skins: image files kept in the app's private "skin" directory, shown in place of
 * the built-in images when present.
 * <p>
 * The skin config ({@link #downLoadNewSkins}) is fetched as
 * {@code GET <url>?version=<app versionName>} and answers
 * {@code {"skinVersion":"<id>","skins":[{"name":"app_launcher.jpg","url":"http://..."}, ...]}}.
 */
public class SkinUtils {

	private static final String TAG = "SkinUtils";
	private static final String SKIN_DIR = "skin";
	private static final String PREFS_NAME = "skin";
	private static final String KEY_SKIN_VERSION = "skin_version";
	private static final int TIMEOUT = 15000;

	/**
	 * Shows the downloaded skin file named skinName as the view's image; without such a file the
	 * view keeps what it shows.
	 */
	public static void setSkin4Src(Context context, ImageView imageView, String skinName) {
		Bitmap bitmap = loadSkin(context, skinName);
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Shows the downloaded skin file named skinName as the view's background; without such a
	 * file the view keeps its background.
	 */
	public static void setSkin(Context context, View view, String skinName) {
		Bitmap bitmap = loadSkin(context, skinName);
		if (view != null && bitmap != null) {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/**
	 * Blocking: fetches the skin config for this app version and, when its skinVersion differs
	 * from the installed one, downloads every named skin file into the skin directory and
	 * removes skin files the config no longer names. The new skinVersion is remembered only when
	 * every file arrived, so a failed run is retried next time. Call it off the main thread.
	 */
	public static synchronized void downLoadNewSkins(Context context, String url, String version) {
		if (context == null || url == null || url.length() == 0) {
			return;
		}
		try {
			String configUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + "version="
					+ URLEncoder.encode(version == null ? "" : version, "UTF-8");
			JSONObject config = new JSONObject(FileUtils.readTextInputStream(open(configUrl)));
			String skinVersion = config.optString("skinVersion", "");
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			if (skinVersion.equals(prefs.getString(KEY_SKIN_VERSION, null))) {
				return;
			}
			File dir = getSkinDir(context);
			dir.mkdirs();
			JSONArray skins = config.optJSONArray("skins");
			Set<String> names = new HashSet<String>();
			boolean complete = true;
			for (int i = 0; skins != null && i < skins.length(); i++) {
				JSONObject skin = skins.optJSONObject(i);
				String name = skin == null ? null : skin.optString("name", null);
				String fileUrl = skin == null ? null : skin.optString("url", null);
				if (!isPlainName(name) || fileUrl == null) {
					continue;
				}
				names.add(name);
				try {
					download(fileUrl, new File(dir, name));
				} catch (IOException e) {
					complete = false;
					Log.w(TAG, "skin " + name + " not downloaded: " + e);
				}
			}
			if (complete) {
				File[] files = dir.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					if (!names.contains(files[i].getName())) {
						files[i].delete();
					}
				}
				prefs.edit().putString(KEY_SKIN_VERSION, skinVersion).commit();
			}
		} catch (IOException e) {
			Log.w(TAG, "skin config not loaded: " + e);
		} catch (JSONException e) {
			Log.w(TAG, "skin config not readable: " + e);
		}
	}

	private static Bitmap loadSkin(Context context, String skinName) {
		if (context == null || !isPlainName(skinName)) {
			return null;
		}
		File file = new File(getSkinDir(context), skinName);
		if (!file.isFile()) {
			return null;
		}
		try {
			byte[] data = FileUtils.readBytes(new FileInputStream(file));
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			return null;
		}
	}

	private static File getSkinDir(Context context) {
		return new File(context.getFilesDir(), SKIN_DIR);
	}

	/** A skin name must be a bare file name, so it stays inside the skin directory. */
	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return conn.getInputStream();
	}

	/** Downloads into a temporary file first, so a broken transfer never replaces a skin. */
	private static void download(String url, File target) throws IOException {
		File tmp = new File(target.getPath() + ".tmp");
		InputStream in = open(url);
		OutputStream out = new FileOutputStream(tmp);
		try {
			FileUtils.copy(in, out);
		} finally {
			out.close();
			in.close();
		}
		if (!tmp.renameTo(target)) {
			tmp.delete();
			throw new IOException("cannot write " + target);
		}
	}
}
