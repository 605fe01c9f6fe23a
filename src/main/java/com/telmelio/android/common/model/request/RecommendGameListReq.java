package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

/**
 * Recommended game list of one kind, e.g. code "recomendgame" or "perfectgame".
 */
public class RecommendGameListReq extends RequestModel {

	/**
	 * 列表类型
	 */
	private String code;

	/**
	 * 每页的记录数量
	 */
	private int pageSize;

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("code=" + code)
	      .append("&pageSize=" + pageSize);
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
