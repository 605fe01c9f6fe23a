package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * A gift's detail page: the list fields of MyGift plus its game, intro and usage notes.
 */
public class GiftTerminal extends MyGift {

	/**
	 * 礼包对应的游戏ID
	 */
	private String gameId;

	/**
	 * 礼包内容 (HTML)
	 */
	private String intro;

	/**
	 * 使用说明 (HTML)
	 */
	private String explains;

	/**
	 * Reads the keys of MyGift.parse plus number, gameId, intro and explains from the reply object.
	 * Returns null for a null object or a reply that holds no gift (no id).
	 */
	public static GiftTerminal parse(JSONObject jobj) {
		if (null == jobj || !jobj.has("id")) {
			return null;
		}
		GiftTerminal item = parse(new GiftTerminal(), jobj);
		item.gameId = jobj.optString("gameId");
		item.intro = jobj.optString("intro");
		item.explains = jobj.optString("explains");
		return item;
	}

	public String getGameId() {
		return gameId;
	}

	public String getIntro() {
		return intro;
	}

	public String getExplains() {
		return explains;
	}

}
