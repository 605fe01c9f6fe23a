/*
 * Wraps the shared AsyncHttpClient so callers receive GET results through two handler types:
 * AsyncHttpHandler for raw text and JsonHttpHandler for parsed JSON or text. On either path,
 * failures go to exceptionHandler unless the handler overrides onFailure; exceptionHandler picks a
 * toast from the exception type.
 */
package com.telmelio.android.common.utils;

import android.content.Context;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.android.framework.http.client.JsonHttpResponseHandler;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AsyncDownloadUtils {
	/**
	 * A null handler is allowed; both success and failure results are then dropped.
	 */
	public static void getString(final Context context, String url, CacheParams cacheParams, final AsyncHttpHandler handler) {
		AsyncHttpClient.getHttpClientInstance().get(context, url, cacheParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (handler != null) {
					handler.onSuccess(statusCode, content);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if (handler != null) {
					handler.onFailure(context, error, content);
				}
			}
		});
	}

	public static abstract class AsyncHttpHandler {

		/**
		 * The only method a subclass must supply; failure handling falls back to the toast
		 * mapping.
		 */
		public abstract void onSuccess(int statusCode, String content);

		public void onFailure(Context context, Throwable e, String content) {
			exceptionHandler(context, e);
		}
	}

	public static void getJson(final Context context, String url, CacheParams cacheParams, final JsonHttpHandler handler) {
		// Passing a null session id means no Cookie header is sent.
		getJson(context, url, null, cacheParams, handler);
	}
	
	public static void getJson(final Context context, String url, String sessionId,CacheParams cacheParams, final JsonHttpHandler handler) {
		Map<String, String> headers = new HashMap<String, String>();
		// Only a non-empty id adds a header: for example, "abc" becomes Cookie:
		// common_session_id=abc. Otherwise the header map is sent empty.
		if(sessionId != null && sessionId.length() > 0){
			headers.put("Cookie", "common_session_id=" + sessionId);
		}
		AsyncHttpClient.getHttpClientInstance().get(context, url,headers,null, cacheParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Unlike onFailure, the success paths call the handler without a null check, so a
				// handler must be passed.
				handler.onSuccess(statusCode, response);
			}

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				handler.onSuccess(statusCode, response);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				handler.onSuccess(statusCode, content);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				if (handler != null) {
					handler.onFailure(context, error, content);
				}
			}
		});
	}

	/**
	 * Every method has a default, so callers override only the response shapes they expect.
	 */
	public static class JsonHttpHandler {

		public void onSuccess(int statusCode, JSONObject jsonObject) {
		}

		public void onSuccess(int statusCode, JSONArray jsonArray) {
		}
		
		public void onSuccess(int statusCode, String content) {
			
		}

		public void onFailure(Context context, Throwable error, String content) {
			exceptionHandler(context, error);
		}
	}

	/**
	 * JSON errors and any unlisted type show the load-failure toast, and a NullPointerException
	 * shows the data-failure toast. Unknown hosts and socket errors both show the network toast.
	 */
	public static void exceptionHandler(final Context context, Throwable e) {
		if (e instanceof JSONException) {
			ToastUtils.showLoadFailure(context);
		} else if (e instanceof NullPointerException) {
			ToastUtils.getDataFailure(context);
		} else if (e instanceof UnknownHostException) {
			ToastUtils.showNetworkException(context);
		} else if (e instanceof SocketException) {
			ToastUtils.showNetworkException(context);
		} else {
			ToastUtils.showLoadFailure(context);
		}
	}
}
