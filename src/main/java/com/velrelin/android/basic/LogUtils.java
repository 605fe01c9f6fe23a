/*
 * Writes debug-level log lines under one fixed tag, only while the SDK debug flag is on.
 */
package com.velrelin.android.basic;

import android.util.Log;

/**
 * 魔方调试日志，只在{@link Mofang#DEBUG}打开时输出。
 */
public class LogUtils {
	
	private static final String LOG_TAG = "Mofang_Log";

	public static void writeLog(String message) {
		if (Mofang.DEBUG) {
			Log.d(LOG_TAG, message);
		}
	}
}
