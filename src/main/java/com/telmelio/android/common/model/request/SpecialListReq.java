/*
 * Builds the signed query string for one page of the special topic list; set pageNo and pageSize,
 * then call toUrlString.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

/**
 * Paged list of special topics.
 */
public class SpecialListReq extends RequestModel {

	/**
	 * 页码
	 */
	private int pageNo;

	/**
	 * 每页的记录数量
	 */
	private int pageSize;

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		// pageNo is 0 unless set, and the sign appended after the two parameters covers exactly
		// this text, e.g. "?pageNo=2&pageSize=10&sign=...".
		buffer.append("pageNo=" + pageNo)
	      .append("&pageSize=" + pageSize);
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
