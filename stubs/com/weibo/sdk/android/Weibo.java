/*
 * Stand-in for the Weibo sign-in SDK's class com.weibo.sdk.android.Weibo; plain stand-in
 * written from this project's calls (MFSnsSSOLogin).
 */
package com.weibo.sdk.android;

/**
 * The app's Weibo registration: app key and redirect URL.
 */
public class Weibo {

	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	private Weibo() {
	}

	/** The one Weibo object, now carrying this key and redirect URL. */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
