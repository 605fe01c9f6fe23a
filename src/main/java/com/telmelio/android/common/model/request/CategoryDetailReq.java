/*
 * Builds the query for one category's game list. typeId, sortType, pageNo and pageSize are always
 * sent, followed by MD5.signParamString output over them.
 */
package com.telmelio.android.common.model.request;

import com.telmelio.android.common.utils.MD5;

public class CategoryDetailReq extends RequestModel {

	/**
	 * 人气最高
	 */
	public static final String POPULARITY = "1";
	
	/**
	 * 周最热
	 */
	public static final String WEEK = "2";
	
	/**
	 * 分类id
	 */	
	private String typeId;
	
	/**
	 * 1: 人气最高 没有该字段为默认按人气排序
	 * 2：周最热 
	 */
	private String sortType;
	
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
		// Unset string fields appear as the text null, so leaving sortType unset gives
		// sortType=null. Pass POPULARITY or WEEK as sortType; pageNo starts at 0.
		buffer.append("typeId=" + typeId)
	      .append("&sortType=" + sortType)
	      .append("&pageNo=" + pageNo)
	      .append("&pageSize=" + pageSize);
		//签名参数
		String par = "?"+buffer.toString()+MD5.signParamString("YOUR_SIGN_KEY", buffer.toString());
		return par;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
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

}
