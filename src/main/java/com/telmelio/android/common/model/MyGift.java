/*
 * Describes one gift package from the server and the state it is in for the user. Integer status
 * codes 0 to 7 cover the actions still offered and those already done, and parseStatusString turns
 * a code into its display label. The one-argument parse checks for null, then fills a new gift
 * through the protected generic parse. A subclass can reuse that generic parse to fill the shared
 * fields of its own type. isShow is never set by parse.
 */
package com.telmelio.android.common.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MyGift implements BeanInterface,Serializable {
	
	/**
	 * Codes 1 to 4 name an action offered on the gift and 5 to 7 the done states of book, obtain
	 * and renew; 0 has no action. A missing status key parses as 0 because optInt defaults to 0.
	 */
	public static final int STATUS_IN_AVAILABLE = 0; //不可使用
	public static final int STATUS_BOOK = 1;         //下单预定
	public static final int STATUS_OBTAIN = 2;	     //下单领取
	public static final int STATUS_LOTTERY = 3;      //淘号
	public static final int STATUS_RENEW = 4;        //续订
	
	public static final int STATUS_HAVE_BOOK = 5;    //已预定
	public static final int STATUS_HAVE_OBTAIN = 6;  //已领取
	public static final int STATUS_HAVE_RENEW = 7;   //已续订
	
	/**
	 * 礼包ID
	 */
	private String id;
	/**
	 * 图片
	 */
	private String image;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 礼包分类id
	 */
	private int typeId;
	/**
	 * 礼包分类名字
	 */
	private String typeName;
	/**
	 * 有效时间
	 */
	private String timeRange;
	/**
	 * 是否过期
	 */
	private int expired;
	/**
	 * 礼包状态
	 */
	private int status;
	/**
	 * 礼包卡密
	 */
	private String cardCode;
	/**
	 * 预定、领取、淘号等后返回ID,如此ID则表示领取成功，可上传该礼包对应的游戏已领
	 */
	private String recordBookId;
	/**
	 * 礼包对应的游戏ID,recordBookId不为空将此值一起传至上传接口
	 */
	private String gameBookId;
	/**
	 * 剩余数量(百分比 0-100)
	 */
	private int number;
	/**
	 * 列表中是否展开
	 */
	public boolean isShow;
	

	public String getId() {
		return id;
	}

	
	public void setId(String id) {
		this.id = id;
	}

	
	public String getImage() {
		return image;
	}

	
	public void setImage(String image) {
		this.image = image;
	}

	
	public String getTitle() {
		return title;
	}

	
	public void setTitle(String title) {
		this.title = title;
	}

	
	public int getTypeId() {
		return typeId;
	}

	
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	
	public String getTypeName() {
		return typeName;
	}

	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	
	public String getTimeRange() {
		return timeRange;
	}

	
	public void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}

	
	public int getExpired() {
		return expired;
	}

	
	public void setExpired(int expired) {
		this.expired = expired;
	}

	
	public int getStatus() {
		return status;
	}

	
	public void setStatus(int status) {
		this.status = status;
	}

	
	public String getCardCode() {
		return cardCode;
	}

	
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}


	public String getRecordBookId() {
		return recordBookId;
	}


	public void setRecordBookId(String recordBookId) {
		this.recordBookId = recordBookId;
	}


	public String getGameBookId() {
		return gameBookId;
	}


	public void setGameBookId(String gameBookId) {
		this.gameBookId = gameBookId;
	}


	public int getNumber() {
		return number;
	}


	public void setNumber(int number) {
		this.number = number;
	}


	public static MyGift parse(JSONObject jobj){
		// The generic parse below has no null check, so callers whose JSON may be null should come
		// through here.
		if (null==jobj) {
			return null;
		}
		return parse(new MyGift(), jobj);
	}

	/**
	 * Fills the gift's fields of item from one server JSON object; GiftTerminal reads the same keys.
	 */
	protected static <T extends MyGift> T parse(T item, JSONObject jobj){
		// jobj must not be null here. optInt gives 0 for a missing or non-numeric typeId, expired,
		// status or number, and optString gives an empty string for missing text.
		item.setId(jobj.optString("id"));
		item.setImage(jobj.optString("image"));
		item.setTitle(jobj.optString("title"));
		item.setTypeId(jobj.optInt("typeId"));
		item.setTypeName(jobj.optString("typeName"));
		item.setTimeRange(jobj.optString("timeRange"));
		item.setExpired(jobj.optInt("expired"));
		item.setStatus(jobj.optInt("status"));
		item.setCardCode(jobj.optString("cardCode"));
		item.setRecordBookId(jobj.optString("recordBookId"));
		item.setGameBookId(jobj.optString("gameBookId"));
		item.setNumber(jobj.optInt("number"));
		// Returns the same item that was passed in, typed as the caller's subclass, so the result
		// keeps its subtype.
		return item;
	}
	
	
	public static String parseStatusString(int status){
		// Codes 1 to 7 map to labels. STATUS_IN_AVAILABLE and any unknown code fall to default and
		// keep the empty string, so parseStatusString(0) and parseStatusString(9) both give "".
		String temp = "";
		switch (status) {
		case STATUS_BOOK:
			temp = "预定";
			break;
		case STATUS_OBTAIN:
			temp = "领取";
			break;
		case STATUS_LOTTERY:
			temp = "淘号";
			break;
		case STATUS_RENEW:
			temp = "续订";
			break;
		case STATUS_HAVE_BOOK:
			temp = "已预定";
			break;
		case STATUS_HAVE_OBTAIN:
			temp = "已领取";
			break;
		case STATUS_HAVE_RENEW:
			temp = "已续订";
			break;

		default:
			break;
		}
		return temp;
	}


	/**
	 * Delegates to parse, so a null object yields null and this instance's fields are not read.
	 */
	@Override
	public Object getItemBean(JSONObject jsonObject) {
		return MyGift.parse(jsonObject);
	}

}
