/*
 * Builds the paged comment-list query with reverse, pageSize and pageNo in that order, prefixed
 * with ? and followed by MD5.signParamString output over the joined parameters.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

public class AppCommentsListReq extends RequestModel {
	
	/**
	 * 升序
	 */
	public static final int REVERSE_ASC = 1;
	
	/**
	 * 降序
	 */
	public static final int REVERSE_DESC = 0;
	
	/**
	 * 1正序  0倒序
	 */
	private int reverse;
	
	/**
	 * 每页大小
	 */
	private int pageSize;
	
	/**
	 * 页码
	 */
	private int pageNo = 1;

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		// With default values the text is reverse=0&pageSize=0&pageNo=1, meaning descending order
		// and page 1; pageSize stays 0 until it is set.
		buffer.append("reverse=" + reverse)
	      .append("&pageSize=" + pageSize)
	      .append("&pageNo=" + pageNo);
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getReverse() {
		return reverse;
	}

	public void setReverse(int reverse) {
		this.reverse = reverse;
	}

}
