/*
 * Builds the followed-games query. phoneId is always sent, and gameIds is added as a comma-joined
 * list only when the list is non-empty. MD5.signParamString output over the parameter text
 * follows.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

import java.util.List;

public class MyFocusReq extends RequestModel {

	private String phoneId;
	
	private List<String> gameIdList;
	
	public List<String> getGameIdList() {
		return gameIdList;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setGameIdList(List<String> gameIdList) {
		this.gameIdList = gameIdList;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
			buffer.append("phoneId=" + phoneId);
		if(gameIdList != null && (!gameIdList.isEmpty())){
			StringBuffer sb = new StringBuffer(); 
			for (String gameId : gameIdList) {
				sb.append(gameId + ",");
			}
			String temp = sb.toString();
			// Removes the trailing comma, so [7, 9] becomes gameIds=7,9; the parameter name here
			// is gameIds, not gameId.
			temp = temp.substring(0, temp.length()-1);
			buffer.append("&gameIds=" + temp);
		}
		//签名参数
		String param = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return param;
	}

}
