/*
 * Answers two checks on the device's currently active network, asked before a download starts.
 * isNetwork needs any connected active network, and isWifiNetwork also needs that network to be
 * WiFi, so WiFi that is up but not the active network reads as false.
 */
package com.telmelio.android.common.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 下载前的网络判断
 */
public class NetworkUtils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为WiFi
	 */
	public static boolean isWifiNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& ConnectivityManager.TYPE_WIFI == info.getType();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service there is no network info, and both checks then return
		// false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
