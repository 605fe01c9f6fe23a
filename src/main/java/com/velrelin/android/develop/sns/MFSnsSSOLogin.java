/*
 * Runs single sign-on through the Tencent or Sina SDK, then fetches the user's info on a
 * background thread and reports the outcome to an MFSnsAuthListener on the Handler's thread.
 * SSOLogin stores the context, platform and listener in fields that the SDK callbacks,
 * GetUserInforTask and doResultHandler all read later, so each instance serves one login at a
 * time. The context must be an Activity, since both SDKs get it by cast. The host Activity has to
 * forward its onActivityResult here for the SDK reply to arrive.
 */
package com.velrelin.android.develop.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MFSnsSSOLogin {
	private Context context;
	private MFSnsAuthListener authListener;
	private int platform;
	private Tencent mTencent;
	/**
	 * Comma-separated permissions requested from the Tencent login.
	 */
	private static final String SCOPE =
			"get_user_info,"
					+ "get_simple_userinfo,"
					+ "get_user_profile,"
					+ "get_app_friends,"
					+ "add_share,"
					+ "add_topic,"
					+ "list_album,"
					+ "upload_pic,"
					+ "add_album,"
					+ "set_user_face,"
					+ "get_vip_info,"
					+ "get_vip_rich_info,"
					+ "get_intimate_friends_weibo,"
					+ "match_nick_tips_weibo";

	/**
	 * Any platform other than the three handled does nothing, and the listener is never called.
	 */
	public void SSOLogin(Context context, int platform, MFSnsAuthListener authListener) {
		this.context = context;
		this.platform = platform;
		this.authListener = authListener;
		if (platform == MFSnsService.PLATFORM_QQ_WEIBO || platform == MFSnsService.PLATFORM_QQ_QZONE) {
			tencentSSOLogin();
		} else if (platform == MFSnsService.PLATFORM_SINA_WEIBO) {
			sinaSSOLogin();
		}
	}

	private void tencentSSOLogin() {
		mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, context);
		// The cast to Activity throws ClassCastException if a plain Context was passed to
		// SSOLogin.
		mTencent.login((Activity) context, SCOPE, new IUiListener() {
			public void onComplete(JSONObject values) {
				// optString turns a missing key into an empty string, and the user lookup runs off
				// the calling thread because it does network work.
				new Thread(new GetUserInforTask(values.optString("access_token"),
						values.optString("expires_in"), values.optString("openid"))).start();
			}

			@Override
			public void onError(UiError error) {
				if (authListener != null && error != null) {
					authListener.onFail(context, error.errorMessage);
				}
			}

			// Cancelling reports neither success nor failure to the listener.
			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Only the Tencent SDK is asked to log out; the Sina objects are left as they are.
	 */
	public void loginout(Context context) {
		mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, context);
		mTencent.logout((Activity) context);
	}

	/**
	 * Kept in fields so onActivityResult can hand the SSO reply to the same handler that started
	 * it.
	 */
	public SsoHandler mSsoHandler;
	public Weibo mWeibo;

	private void sinaSSOLogin() {
		mWeibo = Weibo.getInstance(MFSnsConfig.CONSUMER_KEY_SINA, MFSnsConfig.CONSUMER_REDIRECT_URL_SINA);
		mSsoHandler = new SsoHandler((Activity) context, mWeibo);
		mSsoHandler.authorize(new WeiboAuthListener() {

			public void onComplete(Bundle values) {
				// Sina gives the user id under "uid", which fills the open_id slot of the task.
				new Thread(new GetUserInforTask(values.getString("access_token"), values.getString("expires_in"),
						values.getString("uid"))).start();
			}

			public void onWeiboException(WeiboException e) {
				if (authListener != null && e != null) {
					authListener.onFail(context, e.getMessage());
				}
			}

			public void onError(WeiboDialogError e) {
				if (authListener != null && e != null) {
					authListener.onFail(context, e.getMessage());
				}
			}

			public void onCancel() {
			}
		});
	}

	/**
	 * Success goes to the listener from MFSnsUtil.getOpenUser; a null string posted in msg.obj
	 * (no user read) goes to onFail.
	 */
	class GetUserInforTask implements Runnable {
		String access_token;
		String expires_in;
		String open_id;

		public GetUserInforTask(String access_token, String expires_in, String open_id) {
			this.access_token = access_token;
			this.expires_in = expires_in;
			this.open_id = open_id;
		}

		@Override
		public void run() {
			// Starts as an empty string, so an unmatched platform still posts a non-null object
			// and the handler reports success.
			String linkStr = "";
			if (platform == MFSnsService.PLATFORM_QQ_WEIBO || platform == MFSnsService.PLATFORM_QQ_QZONE) {
				TencentOauth image = new TencentOauth(context);
				// Only whether doResult returns null matters, because the handler never reads the
				// string's content.
				linkStr = image.doResult(access_token, expires_in, open_id);
			} else if (platform == MFSnsService.PLATFORM_SINA_WEIBO) {
				SinaOauth image = new SinaOauth(context);
				linkStr = image.doResult(access_token, expires_in, open_id);
			}
			Message msg = new Message();
			msg.obj = linkStr;
			// Posting through the Handler moves the listener call onto the thread that owns
			// doResultHandler's looper.
			doResultHandler.sendMessage(msg);
		}

	}

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that creates this
	 * object, which must therefore have one, normally the main thread.
	 */
	Handler doResultHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (authListener != null) {
				if (msg.obj == null) {
					authListener.onFail(context, "获取用户信息失败");
				} else {
					// The user is read back through MFSnsUtil for the platform rather than from
					// msg.obj.
					MFSnsUser velrelinUser = MFSnsUtil.getOpenUser(context, platform);
					authListener.onSucceeded(context, velrelinUser);
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Before any login both SDK objects are null and this does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

}
