/*
 * A hot search word read from the single key "name"; a missing key gives "", and a null item gives
 * null.
 */
package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * 热门搜索词
 */
public class SearchHot implements BeanInterface {

	private String name;

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		SearchHot item = new SearchHot();
		item.name = jsonObject.optString("name");
		return item;
	}

	public String getName() {
		return name;
	}

}
