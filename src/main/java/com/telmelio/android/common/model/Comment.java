package com.telmelio.android.common.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A comment with the comment it replies to (replyRef), which may itself reply to another.
 * Serializable so the write-comment screen can receive the comment being answered.
 */
public class Comment implements BeanInterface, Serializable {

	private String id;

	/**
	 * 内容 (HTML)
	 */
	private String content;

	/**
	 * 楼层
	 */
	private int floor;

	private String nickName;

	private String createTime;

	/**
	 * 支持数
	 */
	private String support;

	/**
	 * 被回复的评论, null when this comment replies to none
	 */
	private Comment replyRef;

	/**
	 * Whether all floors of the reply chain are shown; set by the list, not by the server.
	 */
	private boolean expandFloor;

	/**
	 * Builds a comment and, from the nested "replyRef" object, the chain it replies to. Returns null
	 * for a null object.
	 */
	public static Comment parse(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}
		Comment item = new Comment();
		item.id = jobj.optString("id");
		item.content = jobj.optString("content");
		item.floor = jobj.optInt("floor");
		item.nickName = jobj.optString("nickName");
		item.createTime = jobj.optString("createTime");
		item.support = jobj.optString("support");
		item.replyRef = parse(jobj.optJSONObject("replyRef"));
		return item;
	}

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		return parse(jsonObject);
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public int getFloor() {
		return floor;
	}

	public String getNickName() {
		return nickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public Comment getReplyRef() {
		return replyRef;
	}

	public boolean isExpandFloor() {
		return expandFloor;
	}

	public void setExpandFloor(boolean expandFloor) {
		this.expandFloor = expandFloor;
	}

}
