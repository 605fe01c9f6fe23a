/*
 * A topic list item holding id, title and listPic; a missing key gives "", and a null object gives
 * null.
 */
package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * A special topic in the topic list.
 */
public class SpecialTopic implements BeanInterface {

	private String id;

	private String title;

	/**
	 * 列表图片
	 */
	private String listPic;

	public static SpecialTopic parse(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}
		SpecialTopic item = new SpecialTopic();
		item.id = jobj.optString("id");
		item.title = jobj.optString("title");
		item.listPic = jobj.optString("listPic");
		return item;
	}

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		// Delegates to parse, so PageBean and direct callers build topics the same way.
		return parse(jsonObject);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getListPic() {
		return listPic;
	}

}
