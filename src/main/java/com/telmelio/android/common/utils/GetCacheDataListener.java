/*
 * Callback base for cached results; every method is an empty default, so subclasses override only
 * the object, array, string, onDeal or onFailure cases they need.
 */
package com.telmelio.android.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取缓存的抽象回调
 */
public abstract class GetCacheDataListener {
	/** onSuccess(获取JsonObject缓存)。可重载 **/
	public void onSuccess(JSONObject responseJsonObject) {
	}

	/** onSuccess(获取JsonArray缓存)。可重载 **/
	public void onSuccess(JSONArray responseJsonArray) {
	}

	/** onSuccess(获取String缓存)。可重载 **/
	public void onSuccess(String responseString) {
	}

	public void onDeal() {
	}

	public void onFailure() {
	}
}
