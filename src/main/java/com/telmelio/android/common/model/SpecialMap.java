package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * A special topic as shown in the home page strip: its id and picture.
 */
public class SpecialMap implements BeanInterface {

	private String id;

	private String pic;

	public static SpecialMap parse(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}
		SpecialMap item = new SpecialMap();
		item.id = jobj.optString("id");
		item.pic = jobj.optString("pic");
		return item;
	}

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		return parse(jsonObject);
	}

	public String getId() {
		return id;
	}

	public String getPic() {
		return pic;
	}

}
