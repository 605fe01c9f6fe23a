/*
 * Stores a few boolean user settings in the preference file named by SETTING_MSG and mirrors each
 * write into a matching static field on Env. Each setter assigns the Env field before its
 * null-context check, so the in-memory flag changes even when nothing can be persisted. Getters
 * read the stored value with a default (false for the no-wifi prompt, true for the rest) and
 * return that same default when the context is null. The push setter also switches the JPush
 * service on or off, and the two cache methods pass through to CacheUtils.
 */
package com.telmelio.android.common.utils;

import android.content.Context;
import android.os.Handler;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.common.android.utils.PreferencesUtils;
import cn.jpush.android.api.JPushInterface;

import com.telmelio.android.common.config.Env;

public class SettingUtils {
	
	public static final String SETTING_MSG = "setting_msg";
	private static final String SETTING_NO_WIFI_DOWNLOAD_PROMPT_KEY = "no_wifi_download_prompt";
	private static final String SETTING_AUTO_DELETE_APK_KEY = "auto_delete_apk";
	private static final String SETTING_AUTO_INSTALL_APK_KEY = "auto_install_apk";
	/**
	 * The key string is stored exactly as written, so changing its spelling would orphan values
	 * already saved under it.
	 */
	private static final String SETTING_OPEN_ARTICLE_GESTURE_KET = "open_articlr_gesture";
	private static final String SETTING_OPEN_PUSH_MSG_KEY = "open_push_msg";

	public static void setNoWifiDownLoad(Context ctx, boolean isNoWifiDownLoad) {
		// Env is updated first so the running app sees the new value even if the context is null
		// and the preference write is skipped.
		Env.isNoWifiDownload = isNoWifiDownLoad;
		if (ctx == null) {
			return;
		}
		PreferencesUtils.setPreferences(ctx, SETTING_MSG, SETTING_NO_WIFI_DOWNLOAD_PROMPT_KEY, isNoWifiDownLoad);
	}
	
	/**
	 * Returns false both for a null context and when the key was never stored.
	 */
	public static boolean isNoWifiDownLoad(Context ctx) {
		if (ctx == null) {
			return false;
		}
		return PreferencesUtils.getPreference(ctx, SETTING_MSG, SETTING_NO_WIFI_DOWNLOAD_PROMPT_KEY,false);
	}
	
	public static void setAutoDeleteApk(Context ctx, boolean isAutoDelete) {
		Env.isAutoDeleteApk = isAutoDelete;
		if (ctx == null) {
			return;
		}
		PreferencesUtils.setPreferences(ctx, SETTING_MSG, SETTING_AUTO_DELETE_APK_KEY, isAutoDelete);
	}
	
	/**
	 * Defaults to true, so auto-delete is on until the user turns it off.
	 */
	public static boolean isAutoDeleteApk(Context ctx) {
		if (ctx == null) {
			return true;
		}
		return PreferencesUtils.getPreference(ctx, SETTING_MSG, SETTING_AUTO_DELETE_APK_KEY,true);
	}
	
	public static void setAutoInstallApk(Context ctx, boolean isAutoInstall) {
		Env.isAutoInstallApk = isAutoInstall;
		if (ctx == null) {
			return;
		}
		PreferencesUtils.setPreferences(ctx, SETTING_MSG, SETTING_AUTO_INSTALL_APK_KEY, isAutoInstall);
	}
	
	public static boolean isAutoInstallApk(Context ctx) {
		if (ctx == null) {
			return true;
		}
		
		return PreferencesUtils.getPreference(ctx, SETTING_MSG, SETTING_AUTO_INSTALL_APK_KEY,true);
	}
	
	public static void setOpenArticleGesture(Context ctx, boolean isOpenArticleGesture) {
		Env.isOpenArticleGesture = isOpenArticleGesture;
		if (ctx == null) {
			return;
		}
		PreferencesUtils.setPreferences(ctx, SETTING_MSG, SETTING_OPEN_ARTICLE_GESTURE_KET, isOpenArticleGesture);
	}
	
	public static boolean isOpenArticleGesture(Context ctx) {
		if (ctx == null) {
			return true;
		}
		return PreferencesUtils.getPreference(ctx, SETTING_MSG, SETTING_OPEN_ARTICLE_GESTURE_KET,true);
	}
	
	public static void setOpenPushMsg(Context ctx, boolean isOpenPushMsg) {
		Env.isOpenPushMsg = isOpenPushMsg;
		if (ctx == null) {
			return;
		}
		// The push service is resumed or stopped before the preference is written; with a null
		// context neither happens and only Env changes.
		if (isOpenPushMsg) {
			JPushInterface.resumePush(ctx);
		} else {
			JPushInterface.stopPush(ctx);
		}
		PreferencesUtils.setPreferences(ctx, SETTING_MSG, SETTING_OPEN_PUSH_MSG_KEY, isOpenPushMsg);
	}
	
	public static boolean isOpenPushMsg(Context ctx) {
		if (ctx == null) {
			return true;
		}
		return PreferencesUtils.getPreference(ctx, SETTING_MSG, SETTING_OPEN_PUSH_MSG_KEY,true);
	}
	
	/**
	 * Returns null for a null context, otherwise whatever size string CacheUtils reports.
	 */
	public static String getCacheSize(Context ctx) {
		if (ctx == null) {
			return null;
		}
		return CacheUtils.getAllCacheSize(ctx);
	}
	
	/**
	 * Does nothing unless all three arguments are non-null.
	 */
	public static void cleanCache(Context ctx, ImageFetcher imageFetcher, Handler handler) {
		if (ctx == null || imageFetcher == null || handler == null) {
			return;
		}
		CacheUtils.clearAllCache(ctx, imageFetcher, handler);
	}
	

}
