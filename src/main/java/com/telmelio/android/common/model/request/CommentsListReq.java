package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Paged comment list of one page (an article or a game), which is named by its url.
 */
public class CommentsListReq extends RequestModel {

	/**
	 * 评论对象的地址
	 */
	private String url;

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

	/**
	 * The url is sent UTF-8 encoded; the signature covers the text as sent.
	 */
	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		String encodedUrl = url;
		try {
			encodedUrl = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		buffer.append("url=" + encodedUrl)
	      .append("&reverse=" + reverse)
	      .append("&pageSize=" + pageSize)
	      .append("&pageNo=" + pageNo);
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setReverse(int reverse) {
		this.reverse = reverse;
	}

}
