/*
 * Stand-in for the Weibo sign-in SDK's error com.weibo.sdk.android.WeiboDialogError; plain
 * stand-in written from this project's calls (getMessage is read).
 */
package com.weibo.sdk.android;

/**
 * An error of the Weibo authorisation page.
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
