/*
 * Sina Weibo login asks for a token in the mobile display. On a result it stores the token,
 * fetches the profile by token and uid, and stores the user again with nickname, description and
 * two avatar addresses.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

import com.velrelin.android.basic.Mofang;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 新浪微博授权。
 */
public class SinaOauth extends OauthBuilder {

	public SinaOauth(Context context) {
		super(context);
	}

	@Override
	public String getRedirectUrl() {
		return MFSnsConfig.CONSUMER_REDIRECT_URL_SINA;
	}

	@Override
	public String getRequestUrl() {
		return Mofang.getServerUrl(MFSnsConfig.AUTHORIZE_URL_SINA + "?client_id=" + encode(MFSnsConfig.CONSUMER_KEY_SINA)
				+ "&redirect_uri=" + encode(getRedirectUrl()) + "&response_type=token&display=mobile");
	}

	@Override
	public String doResult(String token, String expiresIn, String openId) {
		// Saved first, so a failed profile request still leaves the token stored.
		MFSnsUser user = new MFSnsUser(token, expiresTime(expiresIn), openId);
		MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_SINA_WEIBO, user);
		
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", token);
		// openId goes in as uid unchanged, and there is no fallback when it is empty.
		params.put("uid", openId);
		String response = null;
		try {
			response = MFSnsHttpUtil.get(MFSnsConfig.USER_INFO_URL_SINA, params);
			JSONObject json = new JSONObject(response);
			// A reply without screen_name, such as an error object, counts as failure. It returns
			// null and skips the second save.
			if (json.has("screen_name")) {
				user.setNickname(json.optString("screen_name"));
				user.setBrief(json.optString("description"));
				user.setIcons(json.optString("profile_image_url"), json.optString("avatar_large"));
				MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_SINA_WEIBO, user);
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
