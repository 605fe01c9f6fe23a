package com.telmelio.android.common.model;

import com.telmelio.android.common.download.DownloadFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A special topic's page: banner, title, HTML intro and its games.
 */
public class SpecialTopicTerminal implements BeanInterface {

	private String banner;

	private String title;

	/**
	 * 专题简介 (HTML)
	 */
	private String intro;

	private List<DownloadFile> games;

	/**
	 * The games are read from the "games" array with DownloadFile.parse. Returns null for a null
	 * object.
	 */
	public static SpecialTopicTerminal parse(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}
		SpecialTopicTerminal item = new SpecialTopicTerminal();
		item.banner = jobj.optString("banner");
		item.title = jobj.optString("title");
		item.intro = jobj.optString("intro");
		item.games = new ArrayList<DownloadFile>();
		JSONArray array = jobj.optJSONArray("games");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				DownloadFile game = DownloadFile.parse(array.optJSONObject(i));
				if (game != null) {
					item.games.add(game);
				}
			}
		}
		return item;
	}

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		return parse(jsonObject);
	}

	public String getBanner() {
		return banner;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public List<DownloadFile> getGames() {
		return games;
	}

}
