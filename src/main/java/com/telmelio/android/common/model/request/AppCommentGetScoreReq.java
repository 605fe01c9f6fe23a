/*
 * Builds the query for a game's comment score: gameId, accountId and the device id from
 * Env.mofangDevId, followed by the output of MD5.signParamString over the same text.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.utils.MD5;

public class AppCommentGetScoreReq extends RequestModel {

	private String gameId;
	
	/**
	 * Starts empty, so an unset account sends accountId= instead of accountId=null.
	 */
	private String accountId = "";
	
	private String macCode;
	
	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("gameId=" + gameId)
	      .append("&accountId=" + accountId)
	      .append("&macCode=" + Env.mofangDevId);
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

}
