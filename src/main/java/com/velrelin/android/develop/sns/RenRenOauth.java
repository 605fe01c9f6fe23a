/*
 * Renren login asks for a token with publish_share scope in the touch display. On a result it
 * saves the token first, then calls users.getInfo and saves the user again with name and two
 * avatar addresses.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import com.velrelin.android.basic.Mofang;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 人人网授权。
 */
public class RenRenOauth extends OauthBuilder {

	public RenRenOauth(Context context) {
		super(context);
	}

	@Override
	public String getRedirectUrl() {
		return MFSnsConfig.CONSUMER_REDIRECT_URL_RENREN;
	}

	@Override
	public String getRequestUrl() {
		return Mofang.getServerUrl(MFSnsConfig.AUTHORIZE_URL_RENREN + "?client_id=" + encode(MFSnsConfig.CONSUMER_KEY_RENREN)
				+ "&redirect_uri=" + encode(getRedirectUrl()) + "&response_type=token&display=touch&scope=publish_share");
	}

	/**
	 * 用户信息由users.getInfo取得，openId为空时取其中的uid。
	 * @return users.getInfo的响应，失败时为null
	 */
	@Override
	public String doResult(String token, String expiresIn, String openId) {
		// Saved before the network call, so a failed profile request still leaves the token
		// stored.
		MFSnsUser user = new MFSnsUser(token, expiresTime(expiresIn), openId);
		MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_RENREN, user);
		
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "users.getInfo");
		params.put("access_token", token);
		params.put("fields", "name,tinyurl,headurl");
		String response = null;
		try {
			response = MFSnsUtil.callRenRen(params);
			JSONArray array = new JSONArray(response);
			// An empty array counts as failure and falls through to null, while the token-only
			// user saved earlier remains.
			if (array.length() > 0) {
				JSONObject json = array.getJSONObject(0);
				// A fresh user is built rather than the saved one being changed. The reply's uid
				// is used only when openId is null or empty.
				user = new MFSnsUser(token, user.getExpiresTime(),
						openId == null || openId.length() == 0 ? json.optString("uid") : openId);
				user.setNickname(json.optString("name"));
				user.setIcons(json.optString("tinyurl"), json.optString("headurl"));
				MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_RENREN, user);
				return response;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
