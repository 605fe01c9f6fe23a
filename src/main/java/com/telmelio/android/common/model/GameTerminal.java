/*
 * Holds a game's detail page and is built only by the static parse, which getItemBean also calls,
 * so list and direct callers get the same result. Each text field comes from optString and is ""
 * rather than null when its key is missing. Two values are normalised: androidVersionCode, where
 * empty becomes "0", and starCode, where non-numeric becomes 0. The class has no setters, so an
 * instance is fixed once parse returns.
 */
package com.telmelio.android.common.model;

import com.telmelio.android.common.utils.NumberUtils;

import org.json.JSONObject;

/**
 * A game's detail page: the game list fields plus banner, intro, update time and minimum system
 * version.
 */
public class GameTerminal implements BeanInterface {

	private String id;

	private String name;

	private String banner;

	private String intro;

	private String androidIcon;

	private String androidApk;

	private String androidSize;

	private String downCount;

	private String gameTypeName;

	private String gameTypeId;

	private String androidVersion;

	private String androidVersionCode;

	private String androidPakageName;

	/**
	 * 更新时间 "yyyy-MM-dd hh:mm"
	 */
	private String updateAt;

	private String commentCount;

	private float starCode;

	private String starName;

	/**
	 * 最低系统版本
	 */
	private String minVersion;

	private String runStatusCode;

	private String runStatusName;

	private String company;

	private String ename;

	/**
	 * Builds the detail from one JSON object; keys as in DownloadFile.parse plus banner, intro,
	 * updateAt and minVersion. Returns null for a null object.
	 */
	public static GameTerminal parse(JSONObject jobj) {
		// A null object returns null, and PageBean then skips the entry.
		if (jobj == null) {
			return null;
		}
		GameTerminal item = new GameTerminal();
		item.id = jobj.optString("id");
		item.name = jobj.optString("name");
		item.banner = jobj.optString("banner");
		item.intro = jobj.optString("intro");
		item.androidIcon = jobj.optString("androidIcon");
		item.androidApk = jobj.optString("androidApk");
		item.androidSize = jobj.optString("androidSize");
		item.downCount = jobj.optString("downCount");
		item.gameTypeName = jobj.optString("gameTypeName");
		item.gameTypeId = jobj.optString("gameTypeId");
		item.androidVersion = jobj.optString("androidVersion");
		// The code is read into a local first so the empty case can be swapped before it is
		// stored.
		String code = jobj.optString("androidVersionCode");
		// As in DownloadFile.parse, an empty code reads as "0" so it compares as a number.
		item.androidVersionCode = code.length() == 0 ? "0" : code;
		// The key is read as the server spells it, "androidPakageName".
		item.androidPakageName = jobj.optString("androidPakageName");
		// Kept as the server's text and not parsed into a date, so its format is not checked here.
		item.updateAt = jobj.optString("updateAt");
		item.commentCount = jobj.optString("commentCount");
		// Read as text and checked before parsing. For example, "4.5" gives 4.5f, while "" or
		// "abc" fall back to 0 when NumberUtils.isNumber rejects them.
		String star = jobj.optString("starCode");
		// The fallback value 0 cannot be told apart from a real zero score.
		item.starCode = NumberUtils.isNumber(star) ? Float.parseFloat(star) : 0;
		item.starName = jobj.optString("starName");
		item.minVersion = jobj.optString("minVersion");
		item.runStatusCode = jobj.optString("runStatusCode");
		item.runStatusName = jobj.optString("runStatusName");
		item.company = jobj.optString("company");
		item.ename = jobj.optString("ename");
		return item;
	}

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		// Delegates so that list pages built by PageBean use exactly the same field rules as
		// direct callers.
		return parse(jsonObject);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBanner() {
		return banner;
	}

	public String getIntro() {
		return intro;
	}

	public String getAndroidIcon() {
		return androidIcon;
	}

	public String getAndroidApk() {
		return androidApk;
	}

	public String getAndroidSize() {
		return androidSize;
	}

	public String getDownCount() {
		return downCount;
	}

	public String getGameTypeName() {
		return gameTypeName;
	}

	public String getGameTypeId() {
		return gameTypeId;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	/**
	 * Never empty after parse; an empty server value comes back as "0".
	 */
	public String getAndroidVersionCode() {
		return androidVersionCode;
	}

	public String getAndroidPakageName() {
		return androidPakageName;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public float getStarCode() {
		return starCode;
	}

	public String getStarName() {
		return starName;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public String getRunStatusCode() {
		return runStatusCode;
	}

	public String getRunStatusName() {
		return runStatusName;
	}

	public String getCompany() {
		return company;
	}

	public String getEname() {
		return ename;
	}

}
