/*
 * One feedback entry: its text, who wrote it and a timestamp in seconds kept as a string. userType
 * starts at 0 and timestamp at null until set. MFFeedbackService.save stores the current time when
 * the timestamp does not parse.
 */
package com.velrelin.android.basic.feedback;

/**
 * 一条反馈：用户的意见（userType 0）或开发者的回复（userType 1）。
 */
public class MFFeedback {
	
	private String feedback;	// 内容
	private int userType;		// 0 用户，1 开发者回复
	private String timestamp;	// 时间，秒
	
	public MFFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getFeedback() {
		return feedback;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	@Override
	public String toString() {
		return "{feedback=" + feedback + ", userType=" + userType + ", timestamp=" + timestamp + "}";
	}
}
