/*
 * Stores device, app and run-state values in one private SharedPreferences file, and turns changes
 * in them into events. init must run first: it opens the store and creates a random dev_id once.
 * updateAppAndDeviceInfo compares the stored app version and each DEVICE_KEYS value with the
 * current ones, adds install, upgrade or update events through MFStatEvent, then saves the new
 * values. The typed get and put helpers are also the store MFStatAccessPath uses.
 */
package com.velrelin.android.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 魔方设备和App信息，以及运行状态（暂停时间、使用时长、访问路径等），保存在SharedPreferences中。
 */
public class MFStatInfo {
	
	private static final String PREF_NAME = "mofang_stat_info";
	
	/** 设备信息中变化后需记录update事件的项 */
	private static final String[] DEVICE_KEYS = {"sdk_ver", "channel", "os_ver", "carrier", "resolution",
			"model", "timezone", "language", "country", "device_id", "mac_addr"};
	
	/**
	 * Null until init runs; every get and put helper here dereferences it, so any call before init
	 * throws.
	 */
	private static SharedPreferences preferences = null;
	
	/**
	 * 初始化存储；首次运行时生成并保存设备id（dev_id）。
	 */
	public static synchronized void init(Context context) {
		if (preferences == null) {
			preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		}
		// Only created when missing, so dev_id stays the same across launches until the app data
		// is cleared.
		if (preferences.getString("dev_id", null) == null) {
			// The MD5 of a random UUID, written as 32 lowercase hex characters.
			preferences.edit().putString("dev_id", md5(UUID.randomUUID().toString())).commit();
		}
	}
	
	/**
	 * 更新App版本和设备信息：首次运行记录install事件和安装日期，版本变化记录upgrade事件（值为原版本），
	 * 其它设备信息变化记录update事件（值为信息项名）。
	 * @param date 当前日期，yyyyMMdd
	 * @param hour 当前小时
	 */
	public static void updateAppAndDeviceInfo(MFDatabaseManager dbManager, Context context, int date, int hour) {
		String appVersion = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName == null ? "" : packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A missing app_ver marks the first run, which adds an install event and records the
		// install date.
		String oldVersion = getString("app_ver", null);
		if (oldVersion == null) {
			MFStatEvent.addEvent(dbManager, "install", date, hour, appVersion);
			putInt("install_date", date);
		} else if (!oldVersion.equals(appVersion)) {
			MFStatEvent.addEvent(dbManager, "upgrade", date, hour, oldVersion);
		}
		// Saved after the comparison, so the next launch compares against this version.
		putString("app_ver", appVersion);
		
		String[] values = getDeviceInfo(context);
		for (int i = 0; i < DEVICE_KEYS.length; i++) {
			String key = DEVICE_KEYS[i];
			// getAll reads the stored value whatever its type, because timezone is stored as an
			// int and the rest as strings; String.valueOf of a stored 8 gives "8", which matches
			// the current string.
			String old = preferences.contains(key) ? String.valueOf(preferences.getAll().get(key)) : null;
			// A key with nothing stored yet, such as on first run, adds no update event and is
			// only saved.
			if (old != null && !old.equals(values[i])) {
				MFStatEvent.addEvent(dbManager, "update", date, hour, key);
			}
			if ("timezone".equals(key)) {
				// Stored as an int; parseInt cannot fail here because getDeviceInfo builds this
				// value with Integer.toString.
				putInt(key, Integer.parseInt(values[i]));
			} else {
				putString(key, values[i]);
			}
		}
	}
	
	/**
	 * 取得与DEVICE_KEYS对应的设备信息。
	 */
	private static String[] getDeviceInfo(Context context) {
		String channel = "default";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.get("MOFANG_CHANNEL") != null) {
				channel = String.valueOf(appInfo.metaData.get("MOFANG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String carrier = "";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null && telephonyManager.getNetworkOperatorName() != null) {
			carrier = telephonyManager.getNetworkOperatorName();
		}
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String resolution = dm.widthPixels + "x" + dm.heightPixels;
		
		// Whole hours only, truncated toward zero and ignoring daylight saving; for example +5:30
		// is 19800000 ms, which divided by 3600000 gives 5.
		int timezone = TimeZone.getDefault().getRawOffset() / 3600000;
		Locale locale = Locale.getDefault();
		
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		String mac = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
			if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
				mac = wifiInfo.getMacAddress();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		// Elements must stay in the same order as DEVICE_KEYS; null values become "" where
		// checked, so equals comparisons work.
		return new String[] {Mofang.SDK_VERSION, channel, Build.VERSION.RELEASE, carrier, resolution,
				Build.MODEL, Integer.toString(timezone), locale.getLanguage(), locale.getCountry(),
				deviceId == null ? "" : deviceId, mac};
	}
	
	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
			StringBuilder buf = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF keeps bytes positive: byte -1 gives "ff", and byte 10 gives
				// "a", which is padded to "0a" below.
				String hex = Integer.toHexString(b & 0xFF);
				if (hex.length() == 1) {
					buf.append('0');
				}
				buf.append(hex);
			}
			return buf.toString();
		} catch (Exception e) {
			// If hashing fails, the UUID with its dashes removed is used instead, which is still
			// 32 hex characters.
			return text.replace("-", "");
		}
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously before returning; every put helper here does the same.
		preferences.edit().putString(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
