package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * One slide of a focus-map carousel: its image and the link it jumps to when tapped.
 */
public class FocusMap implements BeanInterface {

	/**
	 * 图片地址
	 */
	private String pic;

	/**
	 * 跳转地址: an app URI such as "<schema>://app-terminal/<id>" (see URIUtils) or a web page URL
	 */
	private String url;

	public static FocusMap parse(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}
		FocusMap item = new FocusMap();
		item.pic = jobj.optString("pic");
		item.url = jobj.optString("url");
		return item;
	}

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		return parse(jsonObject);
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

}
