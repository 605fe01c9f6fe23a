/*
 * Base for each platform's login: a subclass gives the authorization page and redirect addresses,
 * then turns the returned token into a saved user. The Context kept here is the one subclasses
 * pass when saving that user.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 开放平台授权构造器：给出授权页面地址和重定向地址，并处理授权结果（保存授权、取得用户信息）。
 */
public abstract class OauthBuilder {
	
	protected Context context;
	
	public OauthBuilder(Context context) {
		this.context = context;
	}

	/**
	 * 授权完成后的重定向地址。
	 */
	public abstract String getRedirectUrl();

	/**
	 * 授权页面地址。
	 */
	public abstract String getRequestUrl();

	/**
	 * 保存授权并取得用户信息（网络请求，须在后台线程调用），用户可由{@link MFSnsUtil#getOpenUser(Context, int)}取得。
	 * @param expiresIn 授权有效秒数
	 * @param openId 平台用户id
	 * @return 用户信息接口的响应，未取得用户信息时为null
	 */
	public abstract String doResult(String token, String expiresIn, String openId);
	
	/**
	 * 有效秒数换算为过期时刻（毫秒），无法解析时为0。
	 */
	protected static long expiresTime(String expiresIn) {
		try {
			// Seconds are scaled to milliseconds and added to now, so "7200" gives now +
			// 7,200,000. Null, blank or non-numeric input falls into the catch and yields 0.
			return System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000;
		} catch (Exception e) {
			return 0;
		}
	}
	
	protected static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
