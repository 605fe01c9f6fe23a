/*
 * Logs in with a password or through a Sina or Tencent social account against remote endpoints,
 * then keeps the result through AccountOperator. For a password, login posts the credentials and,
 * on status 0, builds an Account and calls getUserInfo, which fetches the nickname, saves the
 * account and calls LoginResult.onSuccess. For a social account, checkBind posts the open id:
 * status 0 goes straight to getUserInfo, and any other status goes to quickBind. quickBind builds
 * the account, uploads the avatar through upLoadHead, and calls getUserInfo once the upload ends,
 * whether or not it worked. getLoginAccount, isLogin and logOut read or delete the stored record.
 */
package com.telmelio.android.common.utils.account;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.pcgroup.android.framework.http.client.RequestParams;

import com.velrelin.android.develop.sns.MFSnsUser;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.utils.AsyncDownloadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {

	public static final String COOKIE_EXPIRED = "10000";

	/**
	 * These type codes are stored in Account.type, and checkBind and quickBind use SINA and
	 * TENCENT to choose the type prefix.
	 */
	public static final int PASSPORT = 1;

	public static final int SINA = 2;

	public static final int TENCENT = 3;

	private static String login_url = Interface.PERSONAL_ACCOUNT_LOGIN;

	private static String get_user_photo = Interface.PERSONAL_ACCOUNT_GET_USER_PHOTO;

	private static String get_user_nick_name = Interface.PERSONAL_ACCOUNT_GET_USER_NICK_NAME;

	private static String check_bind_url = Interface.PERSONAL_ACCOUNT_CHECK_BIND;

	private static String quick_bind_url = Interface.PERSONAL_ACCOUNT_QUICK_BIND;

	private static String upload_head_url = Interface.PERSONAL_ACCOUNT_UPLOAD_HEAD;

	public static void login(final Activity context, final String username,
			final String password, final LoginResult loginResult) {
		AsyncHttpResponseHandler loginHandler = new AsyncHttpResponseHandler() {

			// Both callbacks set these fields before passing them to loginResult.onFailure.
			int errorCode;

			String errorMessage;

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Across this class, code 5 means a network or parse failure, 6 means the user
				// info fetch failed, and 4 in quickBind means the bind failed.
				errorCode = 5;
				errorMessage = "网络错误,登录失败";
				loginResult.onFailure(errorCode, errorMessage);
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObj = new JSONObject(content);
					errorCode = jsonObj.optInt("status");
					// On status 0 the return skips the onFailure call at the end, because
					// getUserInfo reports the outcome instead.
					if (errorCode == 0) {
						Account account = new Account();
						account.setSessionId(jsonObj.optString("session"));
						account.setUserId(jsonObj.optString("userId"));
						account.setUsername(username);
						account.setPassword(password);
						account.setType(PASSPORT);
						account.setLoginTime(System.currentTimeMillis());
						getUserInfo(context, account, loginResult);
						return;
					} else if (errorCode == 2) {
						// errorCode keeps the server status, so the caller gets 2, 3, 4 or any
						// other status code along with the matching message.
						errorMessage = "用户不存在,登录失败";
					} else if (errorCode == 3) {
						errorMessage = "密码错,登录失败";
					} else if (errorCode == 4) {
						errorMessage = "失败超过3次,登录失败";
					} else {
						errorMessage = "获取错误数据,登录失败";
					}
				} catch (JSONException e) {
					errorCode = 5;
					errorMessage = "获取错误数据,登录失败";
					e.printStackTrace();
				}
				loginResult.onFailure(errorCode, errorMessage);
			}
		};
		RequestParams rp = new RequestParams();
		rp.put("username", username);
		rp.put("password", password);
		rp.put("auto_login", COOKIE_EXPIRED);
		AsyncHttpClient.getHttpClientInstance().post(context, login_url, rp,
				loginHandler);
	}

	public static void checkBind(final Context context, final MFSnsUser user,
			final int type, final LoginResult loginResult) {
		// For example, TENCENT gives "qzone_games_miniu", SINA gives "sina_games_miniu", and any
		// other type keeps "games_miniu"; this string is both the URL type parameter and the
		// prefix of the token parameter name.
		String onType = "games_miniu";
		if (type == TENCENT) {
			onType = "qzone_" + onType;
		} else if (type == SINA) {
			onType = "sina_" + onType;
		}
		String InfoURL = check_bind_url + "?type=" + onType + "&resp_enc=utf-8";
		AsyncHttpResponseHandler checkHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Account account = null;
				try {
					Log.d("yanshi", "检查绑定json：" + content.length());
					JSONObject object = new JSONObject(content.trim());
					int code = object.optInt("status");
					// Status 0 means the open id is already bound. createAndSaveAccount only
					// builds the Account, and getUserInfo saves it later.
					if (code == 0) {
						String id = object.optString("accountId");
						String sessionId = object.optString("session");
						String cmu = object.optString("cmu");
						account = createAndSaveAccount(context, user, id,
								sessionId, cmu, type);
						getUserInfo(context, account, loginResult);
					} else {
						quickBind(context, user, type, loginResult);
					}
				} catch (JSONException e) {
					loginResult.onFailure(5, "登录失败！");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loginResult.onFailure(5, "登录失败！");
			}
		};
		RequestParams rp = new RequestParams();
		rp.put("open_account_id", user.getOpenId());
		rp.put("auto_login", "365");
		// The token value joins the social access token and the open id in query-string form.
		String Cookie = "oauth_token=" + user.getAccessToken()
				+ "&oauth_token_secret=" + "aaa" + "&user_id="
				+ user.getOpenId();
		// For SINA the parameter is named "sina_games_miniu.access_token".
		rp.put(onType + ".access_token", Cookie);
		AsyncHttpClient.getHttpClientInstance().post(context, InfoURL, rp,
				checkHandler);

	}

	private static void getUserInfo(final Context context,
			final Account account, final LoginResult loginResult) {
		CacheParams cp = new CacheParams(1, true);
		String InfoURL = get_user_nick_name + "?common_session_id="
				+ account.getSessionId() + "&resp_enc=utf-8";
		// For example, a userId of "12345" gives base + "/12/34/5/12345_100x100".
		final String photoUrl = face(account.getUserId(), get_user_photo)
				+ "_100x100";
		AsyncDownloadUtils.getJson(context, InfoURL, account.getSessionId(),
				cp, new AsyncDownloadUtils.JsonHttpHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jo) {
						// Only password accounts take their photo and nickname from the server,
						// while social accounts keep the values createAndSaveAccount copied from
						// the social profile.
						if (account.getType() == AccountUtils.PASSPORT) {
							account.setPhotoUrl(photoUrl);
							account.setDisplayName(jo.optString("nickName"));
						}
						// Saving before onSuccess lets the caller read the new account with
						// getLoginAccount right away.
						saveAccount(context, account);
						loginResult.onSuccess(account);
					}

					@Override
					public void onFailure(Context context, Throwable error, String content) {
						loginResult.onFailure(6, "获取用户信息失败");
					}
				});
	}

	/**
	 * Splits id into two-character segments as path levels. For example, with id "12345" (s=5),
	 * i=0 gives "12", i=2 gives "34", and at i=4 j would be 6, which exceeds 5, so j=5 gives "5";
	 * the result is second argument + "/12/34/5/12345". An empty id yields just the second
	 * argument plus "/".
	 */
	public static String face(String id, String session) {
		String url = session + "/";
		int s = id.length();
		// i advances by two on each pass.
		for (int i = 0, j; i < s; i++, i++) {
			j = (i + 2) <= s ? (i + 2) : (i + 1);
			String sub = id.substring(i, j);
			url += sub + "/";
		}
		url += id;
		return url;
	}

	private static void saveAccount(Context context, Account account) {
		// Password is not written, so getLoginAccount later reads it as an empty string, and
		// loginTime is replaced with the current time.
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", account.getType());
			jo.put("username", account.getUsername());
			jo.put("sessionId", account.getSessionId());
			jo.put("displayName", account.getDisplayName());
			jo.put("userId", account.getUserId());
			jo.put("photoUrl", account.getPhotoUrl());
			jo.put("description", account.getDescription());
			jo.put("loginTime", System.currentTimeMillis());
			jo.put("defaults", account.getDefaults());
			jo.put("level", account.getLevel());
			// insertAccount deletes any earlier record, so this replaces the saved account.
			AccountOperator operator = new AccountOperator(context);
			operator.insertAccount(jo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static Account createAndSaveAccount(Context context,
			MFSnsUser user, String id, String sessionId, String cmu, int type) {
		Account account = new Account();
		account.setSessionId(sessionId);
		account.setUserId(id);
		account.setUsername(cmu);
		account.setDisplayName(user.getNickname());
		account.setDescription(user.getBrief());
		// Takes the second icon entry, so an icons array shorter than two throws
		// ArrayIndexOutOfBoundsException.
		account.setPhotoUrl(user.getIcons()[1]);
		account.setPassword("");
		account.setType(type);
		account.setLoginTime(System.currentTimeMillis());
		return account;
	}

	public static void quickBind(final Context context, final MFSnsUser user,
			final int type, final LoginResult loginResult) {
		String onType = "games_miniu";
		if (type == TENCENT) {
			onType = "qzone_" + onType;
		} else if (type == SINA) {
			onType = "sina_" + onType;
		}
		// Unlike checkBind, this request adds json=1.
		String InfoURL = quick_bind_url + "?json=1&type=" + onType
				+ "&resp_enc=utf-8";
		AsyncHttpResponseHandler InfoHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					Log.d("yanshi", "绑定json：" + content.length());
					JSONObject object = new JSONObject(content.trim());
					int code = object.optInt("status");
					if (code == 0) {
						String id = object.optString("accountId");
						String sessionId = object.optString("session");
						String name = object.optString("cmu");
						final Account account = createAndSaveAccount(context, user, id,
								sessionId, name, type);
						// The avatar upload uses the new session, and getUserInfo runs only after
						// it finishes.
						upLoadHead(context, account.getSessionId(), user
								.getIcons()[1], new UploadHeadResult() {
							@Override
							public void done() {
								getUserInfo(context, account, loginResult);
							}
						});
					} else {
						Log.d("yanshi", "绑定失败");
						// The caller receives code 4 with the server's desc text.
						loginResult.onFailure(4, object.optString("desc"));
					}
				} catch (JSONException e) {
					loginResult.onFailure(5, "登录失败！");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				loginResult.onFailure(5, "登录失败！");
			}
		};
		RequestParams rp = new RequestParams();
		rp.put("open_account_id", user.getOpenId());
		rp.put("screen_name", user.getNickname());
		String Cookie = "oauth_token=" + user.getAccessToken()
				+ "&oauth_token_secret=" + "aaa" + "&user_id="
				+ user.getOpenId();
		rp.put(onType + ".access_token", Cookie);
		AsyncHttpClient.getHttpClientInstance().post(context, InfoURL, rp,
				InfoHandler);
	}

	private static void upLoadHead(final Context context,
			String commenSessionId, String photoUrl,
			final UploadHeadResult uploadResult) {
		AsyncHttpClient client = AsyncHttpClient.getHttpClientInstance();
		// The 20-second timeout is set on the instance from getHttpClientInstance, which login,
		// checkBind and quickBind also post through.
		client.setTimeout(20000);

		Map<String, String> headers = new HashMap<String, String>();
		// Here the session goes in a Cookie header, while getUserInfo passes it as a query
		// parameter.
		headers.put("Cookie", "common_session_id=" + commenSessionId);

		RequestParams rp = new RequestParams();
		rp.put("srcURL", photoUrl);

		client.post(upload_head_url, headers, rp, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Both outcomes call done, so login continues even when the upload fails.
						uploadResult.done();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						uploadResult.done();
					}
				});

	}

	/**
	 * 
	 * @Description 退出登录，删除保存的账号
	 */
	public static boolean logOut(Context context) {
		// Deletes the record only when it exists and parses; the method returns true in every
		// case.
		Account account = getLoginAccount(context);
		if (account != null) {
			account.setSessionId("");
			AccountOperator operator = new AccountOperator(context);
			operator.deleteAccount();
		}
		return true;
	}

	/**
	 * Returns null when context is null, when nothing is stored, or when the stored text is not
	 * valid JSON.
	 */
	public static Account getLoginAccount(final Context context) {
		Account account = null;
		if (context == null) {
			return account;
		}
		AccountOperator operator = new AccountOperator(context);
		String jsonMsg = operator.readAccount();
		if (jsonMsg == null || "".equals(jsonMsg)) {
			return account;
		}
		account = new Account();
		try {
			JSONObject jo = new JSONObject(jsonMsg);
			account.setType(jo.optInt("type"));
			account.setUsername(jo.optString("username"));
			account.setPassword(jo.optString("password"));
			account.setSessionId(jo.optString("sessionId"));
			// An empty or missing displayName falls back to the username.
			if (jo.optString("displayName").equals("")) {
				account.setDisplayName(jo.optString("username"));
			} else {
				account.setDisplayName(jo.optString("displayName"));
			}
			account.setUserId(jo.optString("userId"));
			account.setPhotoUrl(jo.optString("photoUrl"));
			account.setDescription(jo.optString("description"));
			account.setLoginTime(jo.optLong("loginTime"));
			account.setDefaults(jo.optInt("defaults"));
			account.setLevel(jo.optString("level"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return account;
	}

	public static boolean isLogin(final Context context) {
		Account account = getLoginAccount(context);
		// Logged in means a record exists and its session is non-empty, and optString never yields
		// null here.
		return account != null && !account.getSessionId().equals("");

	}

	/**
	 * Failure codes are the login status codes (2, 3, 4 or other), 4 for a bind failure, 5 for a
	 * network or parse failure, and 6 for a user info failure.
	 */
	public static interface LoginResult {

		void onSuccess(Account account);

		void onFailure(int errorCode, String messgae);
	}

	/**
	 * Called once the upload finishes, whether it succeeded or failed.
	 */
	public static interface UploadHeadResult {

		void done();
	}
}
