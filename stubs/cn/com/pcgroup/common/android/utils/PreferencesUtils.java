/*
 * Stand-in for the maker's framework class cn.com.pcgroup.common.android.utils.PreferencesUtils;
 * written from this project's calls (SettingUtils, DownloadUtils, the pull-to-refresh views).
 */
package cn.com.pcgroup.common.android.utils;

import android.content.Context;

/**
 * Reads and writes single values in a named SharedPreferences file.
 */
public class PreferencesUtils {

	public static void setPreferences(Context context, String fileName, String key, boolean value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void setPreferences(Context context, String fileName, String key, long value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	public static boolean getPreference(Context context, String fileName, String key, boolean defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static long getPreference(Context context, String fileName, String key, long defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defValue);
	}
}
