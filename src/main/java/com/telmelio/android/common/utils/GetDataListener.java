package com.telmelio.android.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取数据的抽象回调
 */
public abstract class GetDataListener {
	/** onSuccess(获取JsonObject)。可重载 **/
	public void onSuccess(JSONObject responseJsonObject) {
	}

	/** onSuccess(获取JsonArray)。可重载 **/
	public void onSuccess(JSONArray responseJsonArray) {
	}

	/** onSuccess(获取String)。可重载 **/
	public void onSuccess(String responseString) {
	}

	/** Failure失败。可重载 **/
	public void onFailure(Exception e, String error) {
	}
}
