/*
 * Authorized account on one open platform: its token, expiry, open id and profile fields. Only
 * code in this package constructs it or sets profile data. MFSnsUtil writes it to shared
 * preferences and reads it back.
 */
package com.velrelin.android.develop.sns;

/**
 * 已授权的开放平台用户。
 */
public class MFSnsUser {
	
	private String accessToken;
	private long expiresTime;	// 授权过期时刻（毫秒），0表示未知
	private String openId;
	private String nickname;
	private String brief;
	private String[] icons;		// 头像，{小图, 大图}
	
	MFSnsUser(String accessToken, long expiresTime, String openId) {
		this.accessToken = accessToken;
		this.expiresTime = expiresTime;
		this.openId = openId;
		// Profile fields start empty rather than null, so saveOpenUser can store them before any
		// profile is loaded.
		this.nickname = "";
		this.brief = "";
		this.icons = new String[] {"", ""};
	}

	public String getAccessToken() {
		return accessToken;
	}

	long getExpiresTime() {
		return expiresTime;
	}

	public String getOpenId() {
		return openId;
	}

	public String getNickname() {
		return nickname;
	}

	void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBrief() {
		return brief;
	}

	void setBrief(String brief) {
		this.brief = brief;
	}

	public String[] getIcons() {
		// Returns the internal array itself, so changing an element changes this user's icons.
		return icons;
	}

	void setIcons(String smallIcon, String largeIcon) {
		this.icons = new String[] {smallIcon, largeIcon};
	}
	
	@Override
	public String toString() {
		return "{openId=" + openId + ", nickname=" + nickname + ", expiresTime=" + expiresTime + "}";
	}
}
