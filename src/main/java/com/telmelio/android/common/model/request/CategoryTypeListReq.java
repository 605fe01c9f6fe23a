/*
 * Requests the category list with no parameters, so the URL is ? followed only by
 * MD5.signParamString output for the empty parameter text.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

public class CategoryTypeListReq extends RequestModel {

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		//签名参数
		String par = "?"+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

}
