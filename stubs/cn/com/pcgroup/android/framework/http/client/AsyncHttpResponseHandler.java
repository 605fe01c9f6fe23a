/*
 * Stand-in for the maker's framework class
 * cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler; written from this
 * project's calls (AsyncDownloadUtils, AccountUtils, CountUtils, CommentsUtil, GiftUtils,
 * InternalConfigUtils, HttpPostMethod).
 */
package cn.com.pcgroup.android.framework.http.client;

import android.util.Log;

/**
 * Receives the outcome of an {@link AsyncHttpClient} request on the main thread. A success
 * arrives at {@link #onSuccess(int, String)}, which passes the body on to
 * {@link #onSuccess(String)}; a network error or a non-2xx status arrives at
 * {@link #onFailure(Throwable, String)} (content is the error body, or null).
 */
public class AsyncHttpResponseHandler {

	private static final String TAG = "AsyncHttpResponse";

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
		Log.w(TAG, "request failed: " + error);
	}

	/** Entry point used by the client for a successful body; subclasses may parse it first. */
	void sendSuccess(int statusCode, String content) {
		onSuccess(statusCode, content);
	}
}
