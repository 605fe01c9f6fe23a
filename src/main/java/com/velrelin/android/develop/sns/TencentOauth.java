/*
 * One Tencent token serves both QQ Zone and Tencent Weibo. doResult first looks up a missing
 * openId, then saves a token-only user for each platform. It then fills each user from its own
 * profile request, so one failing does not stop the other. Only the QQ Zone reply is returned.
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
 * 腾讯授权，一次授权同时用于QQ空间（平台3）和腾讯微博（平台2）。
 */
public class TencentOauth extends OauthBuilder {
	
	/**
	 * The scope holds commas, so it is URL-encoded like the other query values.
	 */
	private static final String SCOPE = "get_user_info,get_simple_userinfo,add_share,add_t,add_pic_t";

	public TencentOauth(Context context) {
		super(context);
	}

	@Override
	public String getRedirectUrl() {
		return MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT;
	}

	@Override
	public String getRequestUrl() {
		return Mofang.getServerUrl(MFSnsConfig.AUTHORIZE_URL_QZONE + "?response_type=token&client_id=" + encode(MFSnsConfig.CONSUMER_KEY_TECENT)
				+ "&redirect_uri=" + encode(getRedirectUrl()) + "&scope=" + encode(SCOPE) + "&display=mobile");
	}

	/**
	 * 没有openId时先由oauth2.0/me取得；用户信息分别取QQ空间（get_simple_userinfo）和腾讯微博（get_info）的。
	 * @return QQ空间用户信息接口的响应，失败时为null
	 */
	@Override
	public String doResult(String token, String expiresIn, String openId) {
		// Computed once, so both saved users share the same expiry.
		long expiresTime = expiresTime(expiresIn);
		try {
			if (openId == null || openId.length() == 0) {
				Map<String, String> params = new LinkedHashMap<String, String>();
				params.put("access_token", token);
				String response = MFSnsHttpUtil.get(MFSnsConfig.GET_OPENID_URL, params);
				// 返回格式：callback( {"client_id":"..","openid":".."} );
				int start = response.indexOf('{');
				int end = response.lastIndexOf('}');
				// Without a brace pair, openId keeps its null or empty value and is saved as it
				// is.
				if (start >= 0 && end > start) {
					openId = new JSONObject(response.substring(start, end + 1)).optString("openid");
				}
			}
		} catch (IOException e) {
			// A failed openId lookup returns null before either user is saved.
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		// Two separate objects, so each platform's profile fills in without touching the other's.
		MFSnsUser qzoneUser = new MFSnsUser(token, expiresTime, openId);
		MFSnsUser weiboUser = new MFSnsUser(token, expiresTime, openId);
		MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_QQ_QZONE, qzoneUser);
		MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_QQ_WEIBO, weiboUser);
		
		String result = null;
		try {
			String response = MFSnsHttpUtil.get(MFSnsConfig.USER_INFO_URL_QZONE, MFSnsUtil.tencentParams(token, openId));
			JSONObject json = new JSONObject(response);
			// ret defaults to -1 when absent, so only an explicit 0 counts. Otherwise result stays
			// null.
			if (json.optInt("ret", -1) == 0) {
				qzoneUser.setNickname(json.optString("nickname"));
				qzoneUser.setIcons(json.optString("figureurl_qq_1"), json.optString("figureurl_qq_2"));
				MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_QQ_QZONE, qzoneUser);
				result = response;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			JSONObject json = new JSONObject(MFSnsHttpUtil.get(MFSnsConfig.USER_INFO_URL_TECENT2, MFSnsUtil.tencentParams(token, openId)));
			JSONObject data = json.optJSONObject("data");
			if (json.optInt("ret", -1) == 0 && data != null) {
				weiboUser.setNickname(data.optString("nick"));
				weiboUser.setBrief(data.optString("introduction"));
				String head = data.optString("head");
				// Sizes come from suffixes on the head base: "h" gives "h/50" and "h/100". An
				// empty head leaves the icons unset.
				if (head.length() > 0) {
					weiboUser.setIcons(head + "/50", head + "/100");
				}
				MFSnsUtil.saveOpenUser(context, MFSnsService.PLATFORM_QQ_WEIBO, weiboUser);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
