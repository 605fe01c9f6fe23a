/*
 * Parses one news list item for PageBean. Each field is read with optString as a String, so a
 * missing key gives "" and the count and date are neither parsed nor checked. A null item gives
 * null, which PageBean leaves out.
 */
package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * An article in the news list.
 */
public class Information implements BeanInterface {

	private String articleId;

	private String pic;

	private String title;

	private String publishDate;

	/**
	 * 评论数
	 */
	private String commitCount;

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		// A fresh bean is returned each time, so the instance PageBean builds by reflection is
		// only used as a factory.
		Information item = new Information();
		item.articleId = jsonObject.optString("articleId");
		item.pic = jsonObject.optString("pic");
		item.title = jsonObject.optString("title");
		item.publishDate = jsonObject.optString("publishDate");
		// The key is spelled "commitCount", as the field is.
		item.commitCount = jsonObject.optString("commitCount");
		return item;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getCommitCount() {
		return commitCount;
	}

}
