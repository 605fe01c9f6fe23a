package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * A bean that PageBean can build from one item of a JSON list.
 */
public interface BeanInterface {

	/**
	 * Builds a new bean from one JSON object of the list.
	 */
	public Object getItemBean(JSONObject jsonObject);

}
