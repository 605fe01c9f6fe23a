package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * The score this user or device already gave a game.
 */
public class AppCommentScore implements BeanInterface {

	/**
	 * 评分, a numeric string such as "4"
	 */
	private String grade;

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		AppCommentScore item = new AppCommentScore();
		item.grade = jsonObject.optString("grade");
		return item;
	}

	public String getGrade() {
		return grade;
	}

}
