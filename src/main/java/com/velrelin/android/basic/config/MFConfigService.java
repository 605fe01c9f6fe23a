/*
 * Fetches the online parameters for the app key on a new thread, flattens the top-level JSON
 * object into a string map and posts the result to the main thread. There the raw JSON goes to the
 * optional OnReceiveJson hook and is saved in shared preferences. The listener then gets the full
 * map, plus the added or changed entries when a previous copy existed and differs. The singleton
 * holds only the raw-JSON hook, which every later update shares.
 */
package com.velrelin.android.basic.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.velrelin.android.basic.Mofang;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 在线参数服务：后台取得本App Key的在线参数（平铺的JSON对象），在主线程中回调。
 */
public class MFConfigService {
	
	private static final String CONFIG_URL = "http://config.example/config/";
	private static final String PREF_NAME = "mofang_config";
	private static final String PREF_KEY_LAST = "last_config";
	
	private static MFConfigService instance = null;
	
	private OnReceiveJson onReceiveJson;
	
	private MFConfigService() {
	}
	
	public static synchronized MFConfigService getInstance() {
		if (instance == null) {
			instance = new MFConfigService();
		}
		return instance;
	}
	
	/**
	 * 设置原始JSON回调（在onReceived之前调用）。
	 */
	public void setOnReceiveJSON(OnReceiveJson onReceiveJson) {
		// The field is read on the main thread when a result is posted, so a hook set after
		// updateConfig but before its result arrives still gets that result.
		this.onReceiveJson = onReceiveJson;
	}
	
	/**
	 * 后台请求在线参数。成功时依次回调OnReceiveJson.onReceive、onReceived，与上次不同时再回调onChanged；失败回调onFailed。
	 */
	public void updateConfig(final Context context, final MFConfigListener listener) {
		final Context appContext = context.getApplicationContext();
		// Bound to the main looper, so the callbacks run on the main thread whichever thread
		// called updateConfig.
		final Handler handler = new Handler(Looper.getMainLooper());
		final String appKey = Mofang.getAppKey(appContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = null;
				Map<String, String> map = null;
				try {
					// A network failure or a body that is not a JSON object leaves map null, and
					// the posted task reports that through onFailed.
					json = Mofang.request(Mofang.getServerUrl(CONFIG_URL + appKey), null);
					map = toMap(new JSONObject(json));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				final String receivedJson = json;
				final Map<String, String> receivedMap = map;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (receivedMap == null) {
							if (listener != null) {
								listener.onFailed(context);
							}
							return;
						}
						if (onReceiveJson != null) {
							onReceiveJson.onReceive(receivedJson);
						}
						
						// 与上次取得的参数比较（首次取得时没有上次的参数，不算改变）
						SharedPreferences sp = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
						Map<String, String> lastMap = null;
						// With no saved copy, lastMap stays null and no onChanged follows. A saved
						// copy that no longer parses becomes an empty map, so every received key
						// then counts as changed.
						if (sp.contains(PREF_KEY_LAST)) {
							try {
								lastMap = toMap(new JSONObject(sp.getString(PREF_KEY_LAST, "{}")));
							} catch (JSONException e) {
								lastMap = new HashMap<String, String>();
							}
						}
						// Saved before the listener runs, and even when there is no listener, so
						// the next update compares against this result.
						sp.edit().putString(PREF_KEY_LAST, receivedJson).commit();
						
						if (listener != null) {
							listener.onReceived(context, receivedMap);
							// Example: last {a:1, b:2} and now {a:1, b:3, c:4} gives changedMap
							// {b:3, c:4}. If a key was only removed, the maps differ but
							// changedMap is empty, and onChanged still runs.
							if (lastMap != null && !lastMap.equals(receivedMap)) {
								Map<String, String> changedMap = new HashMap<String, String>();
								for (Map.Entry<String, String> entry : receivedMap.entrySet()) {
									if (!entry.getValue().equals(lastMap.get(entry.getKey()))) {
										changedMap.put(entry.getKey(), entry.getValue());
									}
								}
								listener.onChanged(context, changedMap);
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Values come from optString, so a nested object turns into its JSON text and a number into
	 * its decimal string.
	 */
	private static Map<String, String> toMap(JSONObject object) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.optString(key));
		}
		return map;
	}
	
	/**
	 * 原始JSON回调
	 */
	public interface OnReceiveJson {
		void onReceive(String json);
	}
}
