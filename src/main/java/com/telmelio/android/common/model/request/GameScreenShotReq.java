/*
 * Builds the query for a game's screenshots: gameId=<id> after ?, then MD5.signParamString output
 * over that text. An unset id sends gameId=null.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

public class GameScreenShotReq extends RequestModel {
	
	private String gameId;

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("gameId=" + gameId);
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
	
}
