/*
 * Sends one channels parameter after ?, then MD5.signParamString output over that text. For
 * example, INFORMATION + "," + RECOMMENED gives channels=information,recommened.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

/**
 * 首页请求
 */
public class FocusMapsReq extends RequestModel {
	
	public static final String INFORMATION = "information";
	
	public static final String RECOMMENED = "recommened";
	
	/**
	 * 频道支持多选，用“,”分割<br>
	 * @see #INFORMATION INFORMATION
	 * @see #RECOMMENED RECOMMENED
	 */
	private String channels;

	public String getChannels() {
		return channels;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		// An unset channels value is sent as the text null.
		buffer.append("channels=" + channels);
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

}
