/*
 * Builds an unsigned query from cid plus fixed v=1 and version=2; an unset cid is sent as
 * cid=null.
 */
package com.telmelio.android.common.model.request;

/**
 * 评论支持接口
 */
public class SupportCommentReq extends RequestModel {

	private String cid;

	@Override
	public String toUrlString() {
		return "?cid=" + cid + "&v=1" + "&version=2";
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

}
