/*
 * Builds a query keyed by typeId and gameId; paging is fixed to page 1 with 20 items, and the
 * whole parameter text is passed to MD5.signParamString.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

public class AppGuessReq extends RequestModel {

	private String typeId;
	
	private String gameId;
	
	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		// An unset id is sent as the text null.
		buffer.append("typeId=" + typeId)
	      .append("&gameId=" + gameId)
	      .append("&pageNo=1")
	      .append("&pageSize=20");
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

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

}
