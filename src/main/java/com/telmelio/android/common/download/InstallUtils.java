/*
 * Keeps DownloadParams.appInfoList in step with installed non-system apps. initAppInfoList fills
 * it from PackageManager, and addAppInfo and removeAppInfo patch it one package at a time.
 * addAppInfo first loads the whole list if it is still null. The class also opens the system
 * install and uninstall screens and checks for a su binary.
 */
package com.telmelio.android.common.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 已安装应用列表（DownloadParams.appInfoList）的维护，以及安装、卸载
 */
public class InstallUtils {

	/**
	 * 读取已安装的应用填入DownloadParams.appInfoList
	 */
	public static void initAppInfoList(Context context) {
		DownloadParams.appInfoList = getAppInfo(context);
	}

	/**
	 * 已安装的非系统应用
	 */
	public static List<AppInfo> getAppInfo(Context context) {
		List<AppInfo> list = new ArrayList<AppInfo>();
		if (context == null) {
			return list;
		}
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo info : packages) {
			ApplicationInfo app = info.applicationInfo;
			// Apps flagged FLAG_SYSTEM are skipped. A package with no ApplicationInfo is kept and
			// named by its package name.
			if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppInfo appInfo = new AppInfo();
			appInfo.setAppName(app == null ? info.packageName : app.loadLabel(pm).toString());
			appInfo.setPackageName(info.packageName);
			appInfo.setVersionCode(info.versionCode);
			appInfo.setVersionName(info.versionName);
			list.add(appInfo);
		}
		return list;
	}

	/**
	 * 新安装的应用加入列表（同包名的旧记录先移除）
	 */
	public static void addAppInfo(Context context, AppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		// A freshly loaded list may already include the new app, so the remove below keeps one
		// entry per package.
		if (DownloadParams.appInfoList == null) {
			initAppInfoList(context);
		}
		removeAppInfo(context, appInfo.getPackageName());
		DownloadParams.appInfoList.add(appInfo);
	}

	/**
	 * 从列表中移除该包名的应用
	 */
	public static void removeAppInfo(Context context, String packageName) {
		if (DownloadParams.appInfoList == null || TextUtils.isEmpty(packageName)) {
			return;
		}
		// An iterator lets matching entries be removed during the loop without a
		// ConcurrentModificationException, and every duplicate of the package is dropped.
		Iterator<AppInfo> it = DownloadParams.appInfoList.iterator();
		while (it.hasNext()) {
			if (packageName.equals(it.next().getPackageName())) {
				it.remove();
			}
		}
	}

	/**
	 * 设备上是否有su（已root）
	 */
	public static boolean isRoot() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开系统卸载界面，成功发出返回1，否则返回0
	 */
	public static int uninstall(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return 0;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Returns 1 once the uninstall screen is launched, not when the app is actually
			// removed.
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 打开系统安装界面安装该apk
	 */
	public static void install(Context context, String path) {
		// A missing file or an empty path returns silently, so callers get no error for a deleted
		// download.
		if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
