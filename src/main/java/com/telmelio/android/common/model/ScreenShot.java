package com.telmelio.android.common.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A game screenshot shown in the photo viewer. Serializable because the list is passed to the
 * viewer in an intent.
 */
public class ScreenShot implements BeanInterface, Serializable {

	private String name;

	/**
	 * 大图地址
	 */
	private String bigImage;

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ScreenShot item = new ScreenShot();
		item.name = jsonObject.optString("name");
		item.bigImage = jsonObject.optString("bigImage");
		return item;
	}

	public String getName() {
		return name;
	}

	public String getBigImage() {
		return bigImage;
	}

}
