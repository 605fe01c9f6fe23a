package com.telmelio.android.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page reply, one object per requested channel:
 * [{"focusMap":[FocusMap…], "specialMap":[SpecialMap…]}, …]. The lists of all channels are joined.
 */
public class FocusAndSpecial {

	private List<FocusMap> focusMap;

	private List<SpecialMap> specialMaps;

	/**
	 * Returns null for a null array. A channel without one of the lists adds nothing to it.
	 */
	public static FocusAndSpecial parse(JSONArray array) {
		if (array == null) {
			return null;
		}
		FocusAndSpecial fas = new FocusAndSpecial();
		fas.focusMap = new ArrayList<FocusMap>();
		fas.specialMaps = new ArrayList<SpecialMap>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject channel = array.optJSONObject(i);
			if (channel == null) {
				continue;
			}
			JSONArray focus = channel.optJSONArray("focusMap");
			if (focus != null) {
				for (int j = 0; j < focus.length(); j++) {
					FocusMap f = FocusMap.parse(focus.optJSONObject(j));
					if (f != null) {
						fas.focusMap.add(f);
					}
				}
			}
			JSONArray special = channel.optJSONArray("specialMap");
			if (special != null) {
				for (int j = 0; j < special.length(); j++) {
					SpecialMap s = SpecialMap.parse(special.optJSONObject(j));
					if (s != null) {
						fas.specialMaps.add(s);
					}
				}
			}
		}
		return fas;
	}

	public List<FocusMap> getFocusMap() {
		return focusMap;
	}

	public List<SpecialMap> getSpecialMaps() {
		return specialMaps;
	}

}
