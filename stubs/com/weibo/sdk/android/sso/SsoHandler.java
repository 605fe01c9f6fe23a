/*
 * Stand-in for the Weibo sign-in SDK's class com.weibo.sdk.android.sso.SsoHandler; plain
 * stand-in written from this project's calls (MFSnsSSOLogin). No real authorisation: nothing
 * leaves the device.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboException;

import java.security.MessageDigest;

/**
 * Authorisation grants at once: a token and uid derived from the app key and the package
 * (expires_in 30 days) are stored in SharedPreferences file "weibo_&lt;appKey&gt;" and handed to
 * the listener on the main thread, as the real SDK does when its login screen returns;
 * {@link #authorizeCallBack} delivers a still pending result immediately. Without an app key
 * the listener gets onWeiboException.
 */
public class SsoHandler {

	private static final long EXPIRES_IN_SECONDS = 30L * 24 * 60 * 60;

	private final Activity activity;
	private final Weibo weibo;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Runnable pendingResult;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(final WeiboAuthListener listener) {
		final String appKey = weibo.getAppKey();
		if (appKey == null || appKey.length() == 0) {
			deliver(new Runnable() {
				@Override
				public void run() {
					listener.onWeiboException(new WeiboException("no app key"));
				}
			});
			return;
		}
		String uid = String.valueOf(Long.parseLong(hex(appKey + ":" + activity.getPackageName()).substring(0, 12), 16));
		String token = "2.00" + hex(appKey + ":" + uid + ":" + weibo.getRedirectUrl());
		final Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		values.putString("uid", uid);
		activity.getSharedPreferences("weibo_" + appKey, Context.MODE_PRIVATE).edit()
				.putString("uid", uid)
				.putString("access_token", token)
				.putLong("expires_at", System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000)
				.commit();
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** Completes an authorisation whose result has not been delivered yet. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Runnable pending = pendingResult;
		if (pending != null) {
			mainHandler.removeCallbacks(pending);
			pending.run();
		}
	}

	private void deliver(Runnable result) {
		pendingResult = new PendingResult(result);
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
