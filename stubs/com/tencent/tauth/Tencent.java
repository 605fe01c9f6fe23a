/*
 * Stand-in for the QQ sign-in SDK's entry class com.tencent.tauth.Tencent; plain stand-in
 * written from this project's calls (MFSnsSSOLogin, BindAccountActivity, OpenShareActivity,
 * MFSnsUploadNewActivity). No real authorisation: nothing leaves the device.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login grants at once: the session (openid and access_token derived from the app id and the
 * package, expires_in 90 days) is stored in SharedPreferences file "tencent_&lt;appId&gt;" and
 * handed to the listener on the main thread, as the real SDK does when its login screen
 * returns; {@link #onActivityResult} delivers a still pending result immediately. Logout
 * forgets the session. Shares complete with {@code {"ret":0}}; the last one shared is kept for
 * {@link #getLastSharedParams()}.
 */
public class Tencent {

	private static final long EXPIRES_IN_SECONDS = 90L * 24 * 60 * 60;

	private final String appId;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Runnable pendingResult;

	private static volatile Bundle lastSharedParams;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		if (appId == null || appId.length() == 0) {
			deliver(listener, null, new UiError(-1, "no app id"));
			return;
		}
		String openId = hex(appId + ":" + context.getPackageName()).toUpperCase();
		String accessToken = hex(appId + ":" + openId + ":" + scope).toUpperCase();
		JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", openId);
			values.put("access_token", accessToken);
			values.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		context.getSharedPreferences(prefsName(), Context.MODE_PRIVATE).edit()
				.putString("openid", openId)
				.putString("access_token", accessToken)
				.putLong("expires_at", System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000)
				.commit();
		deliver(listener, values, null);
	}

	/** Forgets the stored session. */
	public void logout(Context context) {
		context.getSharedPreferences(prefsName(), Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Completes a login whose result has not been delivered yet. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Runnable pending = pendingResult;
		if (pending != null) {
			mainHandler.removeCallbacks(pending);
			pending.run();
		}
	}

	/** The params of the last share to a QQ friend, or null. */
	public static Bundle getLastSharedParams() {
		return lastSharedParams;
	}

	/** Shares to a QQ friend; the listener gets {"ret":0} on the main thread. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (appId == null || appId.length() == 0) {
			deliver(listener, null, new UiError(-1, "no app id"));
			return;
		}
		lastSharedParams = new Bundle(params);
		JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		deliver(listener, values, null);
	}

	private void deliver(final IUiListener listener, final JSONObject values, final UiError error) {
		if (listener == null) {
			return;
		}
		pendingResult = new PendingResult(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onError(error);
				} else {
					listener.onComplete(values);
				}
			}
		});
		mainHandler.post(pendingResult);
	}

	/** A result waiting on the main thread; it runs once. */
	private class PendingResult implements Runnable {
		private final Runnable result;

		PendingResult(Runnable result) {
			this.result = result;
		}

		@Override
		public void run() {
			if (pendingResult == this) {
				pendingResult = null;
			}
			result.run();
		}
	}

	private String prefsName() {
		return "tencent_" + appId;
	}

	private static String hex(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
