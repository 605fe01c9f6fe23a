/*
 * A mutable bean for the signed-in user with no logic of its own. Fields start as null or 0 until
 * their setters are called, and no value is checked or normalised here. Every field has a getter
 * and a setter, except loginTime, which can only be set from outside this class.
 */
package com.telmelio.android.common.model;

/**
 * The signed-in user, stored as JSON by AccountUtils.
 */
public class Account {

	private String sessionId;

	private String userId;

	private String username;

	private String password;

	private String displayName;

	private String photoUrl;

	private String description;

	/**
	 * 账号类型 (AccountUtils: own account or a bound SNS account)
	 */
	private int type;

	/**
	 * Has no getter in this class, so it is only read by code that reads the field itself.
	 */
	private long loginTime;

	private int defaults;

	private String level;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public int getDefaults() {
		return defaults;
	}

	public void setDefaults(int defaults) {
		this.defaults = defaults;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

}
