/*
 * Builds a query with a single id parameter after ?, then MD5.signParamString output over id=<id>;
 * an unset id sends id=null.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

public class SpecialTerminalReq extends RequestModel {

	private String id;
	
	
	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("id=" + id);
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
