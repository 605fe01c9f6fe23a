/*
 * Checks an update server on a background thread for a version newer than the installed one, then
 * shows a confirm dialog on the main thread. Confirming starts a second thread that downloads the
 * APK into the app's files or cache directory. Back on the main thread, it then opens the package
 * installer or shows a failure toast. Both network steps go through the private get helper. A
 * static flag shared by all callers picks the dialog style.
 */
package com.velrelin.android.basic.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velrelin.android.basic.Mofang;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自动更新：后台检查更新服务，有新版本时弹出对话框，确认后下载APK并启动安装。
 */
public class MFUpdateService {
	
	private static final String UPDATE_URL = "https://update.example/update/";
	
	/** true：使用默认样式的对话框；false：对话框以App名称和图标为标题 */
	private static boolean defaultUpdateDialog = true;
	
	/**
	 * Takes effect for dialogs shown after the call, since showUpdateDialog reads the flag each
	 * time it builds a dialog.
	 */
	public static void setDefaultUpdateDialpg(boolean isDefault) {
		defaultUpdateDialog = isDefault;
	}
	
	/**
	 * 检查更新。
	 * @param appNameRes App名称的字符串资源
	 * @param iconRes App图标资源
	 */
	public static void autoUpdate(final Activity activity, final int appNameRes, final int iconRes) {
		final Context appContext = activity.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		int versionCode = 0;
		try {
			// If the package lookup fails, the current version stays 0, so any server version
			// above 0 is offered.
			versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final int currentVersionCode = versionCode;
		final String url = Mofang.getServerUrl(UPDATE_URL + Mofang.getAppKey(appContext) + "?versionCode=" + currentVersionCode);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream response = new ByteArrayOutputStream();
					get(url, response);
					final JSONObject json = new JSONObject(response.toString("utf-8"));
					// Example: with 12 installed, a server answer of 13 with a non-empty url shows
					// the dialog. An answer of 12, or 13 without a url, returns silently.
					if (json.optInt("versionCode", 0) <= currentVersionCode || json.optString("url").length() == 0) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The result arrives after a network delay; when the activity is
							// already finishing, no dialog is shown and nothing is offered until
							// the next autoUpdate.
							if (!activity.isFinishing()) {
								showUpdateDialog(activity, appNameRes, iconRes, json);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private static void showUpdateDialog(final Activity activity, int appNameRes, int iconRes, JSONObject json) {
		final String versionName = json.optString("versionName");
		final String apkUrl = json.optString("url");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (defaultUpdateDialog) {
			builder.setTitle("发现新版本");
		} else {
			builder.setTitle(activity.getString(appNameRes) + " 新版本");
			builder.setIcon(iconRes);
		}
		builder.setMessage("版本：" + versionName + "\n\n" + json.optString("log"));
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the application context is passed on, so the download and install steps
				// hold no reference to the activity.
				download(activity.getApplicationContext(), apkUrl, versionName);
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.show();
	}
	
	/**
	 * 后台下载APK到App的外部文件目录（不可用时为缓存目录），完成后启动安装。
	 */
	private static void download(final Context context, final String apkUrl, final String versionName) {
		final Handler handler = new Handler(Looper.getMainLooper());
		Toast.makeText(context, "正在下载新版本…", Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getExternalFilesDir returns null when shared storage is unavailable, hence the
				// fallback to the internal cache directory.
				File dir = context.getExternalFilesDir(null);
				if (dir == null) {
					dir = context.getCacheDir();
				}
				// The name combines the package and versionName, so downloading the same version
				// again overwrites the earlier file.
				final File apk = new File(dir, context.getPackageName() + "-" + versionName + ".apk");
				boolean success = false;
				try {
					OutputStream out = new FileOutputStream(apk);
					try {
						get(Mofang.getServerUrl(apkUrl), out);
					} finally {
						out.close();
					}
					// Made readable by all so the installer, running as another app, can open the
					// file, which matters most when it sits in the internal cache directory.
					apk.setReadable(true, false);
					success = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				final boolean downloaded = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!downloaded) {
							Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}).start();
	}
	
	/**
	 * GET url，把HTTP 200的响应内容写入out。
	 */
	private static void get(String url, OutputStream out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20 * 1000);
		connection.setReadTimeout(60 * 1000);
		try {
			// Any final status other than 200 throws, so the caller's catch treats it as a failed
			// check or download.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks; the caller owns out and closes it.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
		} finally {
			connection.disconnect();
		}
	}
}
