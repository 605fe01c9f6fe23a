/*
 * Stand-in for the maker's framework class cn.com.pcgroup.common.android.utils.AppUtils;
 * written from this project's calls (LauncherActivity).
 */
package cn.com.pcgroup.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application-level helpers.
 */
public class AppUtils {

	private static final String PREFS_NAME = "app_utils";
	private static final String KEY_FIRST_IN = "first_in_done";

	/**
	 * True only on the very first call for this installation; the answer is kept in
	 * SharedPreferences, so every later call (and every later start) returns false.
	 */
	public static synchronized boolean isFirstIn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_FIRST_IN, false)) {
			return false;
		}
		prefs.edit().putBoolean(KEY_FIRST_IN, true).commit();
		return true;
	}
}
