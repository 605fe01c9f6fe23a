/*
 * Stand-in for the maker's framework class
 * cn.com.pcgroup.android.framework.http.client.JsonHttpResponseHandler; written from this
 * project's calls (AsyncDownloadUtils, AccountUtils).
 */
package cn.com.pcgroup.android.framework.http.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handler that parses the successful body: an object goes to
 * {@link #onSuccess(int, JSONObject)}, an array to {@link #onSuccess(int, JSONArray)}, text that
 * is neither (e.g. empty) to {@link #onSuccess(int, String)}, and malformed JSON to
 * {@link #onFailure(Throwable, String)} with the JSONException.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONArray response) {
	}

	@Override
	void sendSuccess(int statusCode, String content) {
		String text = content == null ? "" : content.trim();
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1).trim();
		}
		Object parsed;
		try {
			if (text.startsWith("{")) {
				parsed = new JSONObject(text);
			} else if (text.startsWith("[")) {
				parsed = new JSONArray(text);
			} else {
				parsed = null;
			}
		} catch (JSONException e) {
			onFailure(e, content);
			return;
		}
		if (parsed instanceof JSONObject) {
			onSuccess(statusCode, (JSONObject) parsed);
		} else if (parsed instanceof JSONArray) {
			onSuccess(statusCode, (JSONArray) parsed);
		} else {
			onSuccess(statusCode, content);
		}
	}
}
