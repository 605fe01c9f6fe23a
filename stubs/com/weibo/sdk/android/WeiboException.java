/*
 * Stand-in for the Weibo sign-in SDK's exception com.weibo.sdk.android.WeiboException; plain
 * stand-in written from this project's calls (getMessage is read).
 */
package com.weibo.sdk.android;

/**
 * A Weibo authorisation that could not be carried out.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
