/*
 * Builds the gift-list query without calling MD5.signParamString, starting every query with the
 * device id from Env.mofangDevId. A non-empty gameIdList replaces all other filters with one
 * comma-joined gameId value. Otherwise paging, card type, encoded keywords and the single gameId
 * are sent.
 */
package com.telmelio.android.common.model.request;

import android.net.Uri;

import com.telmelio.android.common.config.Env;

import java.util.List;

public class GiftListReq extends RequestModel {
	
	/**
	 * 全部
	 */
	public final static int ALL = 0;
	/**
	 * 激活
	 */
	public final static int ACTIVATION = 1;
	/**
	 * CD_KEY
	 */
	public final static int CD_KEY = 2;
	/**
	 * 特权
	 */
	public final static int PRIVILEGE = 3;
	
	/**
	 * 礼包类型，0全部，1激活，2CDKEY，3特权
	 */
	private int cardType;
	
	/**
	 * 游戏ID(gameIdList 不为空，该字段无效)
	 */
	private String gameId = "";
	
	/**
	 * 分页
	 */
	private int pageNo = 1;
	
	/**
	 * 每页记录数
	 */
	private int pageSize = 20;
	
	/**
	 * 关键字搜索，不填为空
	 */
	private String keywords = "";
	
	private List<String> gameIdList;
	
	private String phoneId;

	@Override
	public String toUrlString() {
		StringBuffer buffer = new StringBuffer();
		//手机唯一标识
		buffer.append("?phoneId="+Env.mofangDevId);
		// With a list, pageSize, pageNo, cardType and keywords are left out, so [12, 34] gives
		// ?phoneId=...&gameId=12,34.
		if(gameIdList != null && (!gameIdList.isEmpty())){
			StringBuffer sb = new StringBuffer(); 
			for (String gameId : gameIdList) {
				sb.append(gameId + ",");
			}
			String temp = sb.toString();
			// Strips the trailing comma left by the loop; the list is non-empty, so temp has at
			// least one character.
			temp = temp.substring(0, temp.length()-1);
			buffer.append("&gameId=" + temp);
		}else{
			// Only keywords goes through Uri.encode, so spaces and symbols become percent escapes.
			// With default values this part reads
			// &pageSize=20&pageNo=1&cardType=0&keywords=&gameId=.
			buffer.append("&pageSize=" + pageSize)
		      .append("&pageNo=" + pageNo)
		      .append("&cardType=" + cardType)
		      .append("&keywords=" + Uri.encode(keywords))
		      .append("&gameId=" + gameId);
		}
		return buffer.toString();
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

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public List<String> getGameIdList() {
		return gameIdList;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public void setGameIdList(List<String> gameIdList) {
		this.gameIdList = gameIdList;
	}

}
