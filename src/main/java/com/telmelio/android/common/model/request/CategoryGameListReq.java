/*
 * Builds the query for game lists by channel: channels, pageNo and pageSize, followed by
 * MD5.signParamString output over that text.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

public class CategoryGameListReq extends RequestModel {
	
	/**
	 * 国内热门
	 */
	public static final String INTERNAL_HOT = "internalhot";
	
	/**
	 * 国外热门
	 */
	public static final String FOREIGN_HOT = "foreignhot";
	
	/**
	 * 周最热
	 */
	public static final String WEEK_HOT = "weekhot";
	
	/**
	 * 周最精品
	 */
	public static final String WEEK_PERFECT = "weekperfect";
	
	/**
	 * 频道支持多选，用“,”分割
	 */
	private String channels;
	
	/**
	 * 分页，0为第一页
	 */
	private int pageNo;
	
	/**
	 * 每页的记录数量
	 */
	private int pageSize;

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		// channels is sent as given, commas included and without encoding. For example,
		// INTERNAL_HOT + "," + WEEK_HOT with page 0 and size 10 gives
		// channels=internalhot,weekhot&pageNo=0&pageSize=10.
		buffer.append("channels=" + channels)
	      .append("&pageNo=" + pageNo)
	      .append("&pageSize=" + pageSize);
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getChannels() {
		return channels;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

}
