/*
 * Holds one followed game from the server and turns its JSON into a downloadable item. parse
 * copies each key with optString and maps the server's card, kaifu and serverName keys onto the
 * gift and open-test fields. It also fills the download fields inherited from DownloadFile. When
 * the APK URL is non-empty, it derives the file name and a save path under
 * DownloadParams.DOWN_PATH.
 */
package com.telmelio.android.common.model;

import android.text.TextUtils;

import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadParams;

import java.io.File;

import org.json.JSONObject;

public class MyFocusGame extends DownloadFile implements BeanInterface{
	
	//关注游戏的游戏ID
	private String id;
	//游戏名
	private String name;
	//游戏类型名
	private String gameTypeName;
	//游戏ICON
	private String androidIcon;
	//游戏包
	private String androidApk;
	//游戏版本号
	private String androidVersion;
	//礼包ID，id为空则表示该游戏没有礼包
	private String giftId;
	//礼包名称
	private String giftName;
	//开测ID，id为空则表示该游戏没有开测
	private String openTestId;
	//获取开测服务器名
	private String getOpenTestServerName;
	//游戏包大小
	private String androidSize;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}


	@Override
	public String getGameTypeName() {
		return gameTypeName;
	}

	
	@Override
	public String getAndroidIcon() {
		return androidIcon;
	}

	
	@Override
	public String getAndroidApk() {
		return androidApk;
	}

	
	@Override
	public String getAndroidVersion() {
		return androidVersion;
	}

	
	public String getGiftId() {
		return giftId;
	}

	
	public String getGiftName() {
		return giftName;
	}

	
	public String getOpenTestId() {
		return openTestId;
	}

	
	public String getGetOpenTestServerName() {
		return getOpenTestServerName;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}


	@Override
	public void setName(String name) {
		this.name = name;
	}


	@Override
	public void setGameTypeName(String gameTypeName) {
		this.gameTypeName = gameTypeName;
	}


	@Override
	public void setAndroidIcon(String androidIcon) {
		this.androidIcon = androidIcon;
	}


	@Override
	public void setAndroidApk(String androidApk) {
		this.androidApk = androidApk;
	}


	@Override
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}


	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}


	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}


	public void setOpenTestId(String openTestId) {
		this.openTestId = openTestId;
	}


	public void setGetOpenTestServerName(String getOpenTestServerName) {
		this.getOpenTestServerName = getOpenTestServerName;
	}
	
	
	@Override
	public String getAndroidSize() {
		return androidSize;
	}

	@Override
	public void setAndroidSize(String androidSize) {
		this.androidSize = androidSize;
	}

	public static MyFocusGame parse(JSONObject jobj){
		// Null input returns null; otherwise a new item is always built, and because optString
		// yields an empty string for a missing key, absent fields become "" rather than null.
		if (null==jobj) {
			return null;
		}
		MyFocusGame item = new MyFocusGame();
		item.setId(jobj.optString("id"));
		item.setName(jobj.optString("name"));
		item.setGameTypeName(jobj.optString("gameTypeName"));
		item.setAndroidIcon(jobj.optString("androidIcon"));
		item.setAndroidApk(jobj.optString("androidApk"));
		item.setAndroidVersion(jobj.optString("androidVersion"));
		// Server key names differ from the field names here: cardId fills giftId, cardTitle fills
		// giftName, kaifuId fills openTestId and serverName fills getOpenTestServerName.
		item.setGiftId(jobj.optString("cardId"));
		item.setGiftName(jobj.optString("cardTitle"));
		item.setOpenTestId(jobj.optString("kaifuId"));
		item.setGetOpenTestServerName(jobj.optString("serverName"));
		item.setAndroidSize(jobj.optString("androidSize"));
		// These setters are inherited, so the same JSON also describes the installable package and
		// its run status.
		item.setAndroidVersionCode(jobj.optString("androidVersionCode"));
		item.setAndroidPackageName(jobj.optString("androidPakageName"));
		item.setRunStatusCode(jobj.optString("runStatusCode"));
		item.setRunStatusName(jobj.optString("runStatusName"));
		String url = jobj.optString("androidApk");
		item.setAndroidApk(url);
		if (!TextUtils.isEmpty(url)) {
			String apkName = getFileNameFromUrl(url);
			item.setApkName(apkName);
			item.setSavePath(DownloadParams.DOWN_PATH+File.separator+apkName);
		}
		return item;
	}

	private static String getFileNameFromUrl(String downLoadUrl) {
		// Returns null for an empty URL or one without a slash; otherwise it returns the text
		// after the last slash, so "a/b/c.apk?v=2" gives "c.apk?v=2" and a URL ending in a slash
		// gives an empty string.
		if (TextUtils.isEmpty(downLoadUrl) || -1 == downLoadUrl.lastIndexOf("/")) {
			return null;
		}
		// substring keeps the last slash itself and replace strips it; no other slash can follow
		// the last one.
		return downLoadUrl.substring(downLoadUrl.lastIndexOf("/")).replace("/", "");
	}

	/**
	 * Builds a fresh object from the JSON without reading this instance's fields, so any instance
	 * can serve as the factory.
	 */
	@Override
	public Object getItemBean(JSONObject jsonObject) {
		return MyFocusGame.parse(jsonObject);
	}

}
