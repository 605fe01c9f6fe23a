/*
 * Helpers for open-platform sharing. Authorized users live in shared preferences under keys ending
 * in the platform number. Send methods build parameter maps, post them through MFSnsHttpUtil and
 * turn the JSON reply into one of the MFSnsShareListener result strings, with IOException mapped
 * to the network-error result. The other methods count text length, scale images and download the
 * share image. The network methods block the calling thread until the reply is read.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 开放平台工具：授权用户的保存和读取、分享发送、图片处理。
 * 平台编号见{@link MFSnsService}（1新浪微博，2腾讯微博，3QQ空间，4人人）。
 */
public class MFSnsUtil {
	
	static final String FRIENDSHIPS_CREATE_URL_SINA = "https://api.weibo.com/2/friendships/create.json";//sina
	static final String API_URL_RENREN = "http://api.renren.com/restserver.do";//renren
	
	private static final String PREF_USER = "mf_sns_user";
	private static final String PREF_PLATFORM_STATE = "platform_state";
	
	/**
	 * 读取已保存的授权用户，没有时返回null。
	 */
	public static MFSnsUser getOpenUser(Context context, int platform) {
		SharedPreferences sp = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
		// Keys append the platform number: platform 2 keeps its token under access_token2. A
		// missing token means no saved user.
		String token = sp.getString("access_token" + platform, null);
		if (token == null) {
			return null;
		}
		MFSnsUser user = new MFSnsUser(token, sp.getLong("expires_time" + platform, 0), sp.getString("open_id" + platform, ""));
		user.setNickname(sp.getString("nickname" + platform, ""));
		user.setBrief(sp.getString("brief" + platform, ""));
		user.setIcons(sp.getString("icon_small" + platform, ""), sp.getString("icon_large" + platform, ""));
		return user;
	}
	
	static void saveOpenUser(Context context, int platform, MFSnsUser user) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).edit();
		editor.putString("access_token" + platform, user.getAccessToken());
		editor.putLong("expires_time" + platform, user.getExpiresTime());
		// A null open id is stored as an empty string, so getOpenUser never reads it back as null.
		editor.putString("open_id" + platform, user.getOpenId() == null ? "" : user.getOpenId());
		editor.putString("nickname" + platform, user.getNickname());
		editor.putString("brief" + platform, user.getBrief());
		editor.putString("icon_small" + platform, user.getIcons()[0]);
		editor.putString("icon_large" + platform, user.getIcons()[1]);
		// commit writes synchronously, so a following getOpenUser sees the new values.
		editor.commit();
	}
	
	/**
	 * 是否有未过期的授权。
	 */
	public static boolean isAuthorized(Context context, int platform) {
		MFSnsUser user = getOpenUser(context, platform);
		if (user == null || user.getAccessToken().length() == 0) {
			return false;
		}
		// An expiry of 0 counts as never expiring. Otherwise the stored millisecond time must
		// still be later than now.
		return user.getExpiresTime() == 0 || user.getExpiresTime() > System.currentTimeMillis();
	}
	
	/**
	 * 删除平台的授权用户。
	 */
	public static boolean loginOut(Context context, int platform) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).edit();
		// These are the same seven key names saveOpenUser writes, so every stored field of the
		// platform's user is removed.
		for (String key : new String[] {"access_token", "expires_time", "open_id", "nickname", "brief", "icon_small", "icon_large"}) {
			editor.remove(key + platform);
		}
		return editor.commit();
	}
	
	/**
	 * 保存分享页面中平台的选中状态。
	 * @param onOrOff "on"或"off"
	 */
	public static void savePlatformSelected(Context context, int platform, String onOrOff) {
		SharedPreferences sp = context.getSharedPreferences(PREF_PLATFORM_STATE, Context.MODE_PRIVATE);
		// The preference file and the key prefix share the name platform_state, giving keys such
		// as platform_state1.
		sp.edit().putString(PREF_PLATFORM_STATE + platform, onOrOff).commit();
	}
	
	/**
	 * 按微博规则计算的字数：全角字符算1，两个半角字符算1（向上取整）。
	 */
	public static int lengthOfQuanJiao(String text) {
		if (text == null) {
			return 0;
		}
		int halfCount = 0;
		for (int i = 0; i < text.length(); i++) {
			// Characters below 256 count as one half unit and all others as two. Example: "ab中" is
			// 1+1+2 = 4 half units, and (4+1)/2 = 2. A single "a" rounds up to 1.
			halfCount += text.charAt(i) < 256 ? 1 : 2;
		}
		return (halfCount + 1) / 2;
	}
	
	/**
	 * 读取图片文件并缩放为缩略图。
	 * @param crop true时缩放到覆盖height×width并居中裁剪，false时缩放到不超出height×width
	 * @return 缩略图，读取失败时为null
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass decodes only the dimensions. A file that is missing or not an image leaves
		// them non-positive, and the method returns null.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		
		double ratioX = options.outWidth * 1.0 / width;
		double ratioY = options.outHeight * 1.0 / height;
		// Cropping must cover both sides, so it samples by the smaller ratio; fitting must stay
		// inside both, so it uses the larger. Subsampling is only a coarse memory-saving step, and
		// the exact size comes from the scaling below.
		double ratio = crop ? Math.min(ratioX, ratioY) : Math.max(ratioX, ratioY);
		options.inSampleSize = ratio >= 2 ? (int) ratio : 1;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		
		double scaleX = width * 1.0 / bitmap.getWidth();
		double scaleY = height * 1.0 / bitmap.getHeight();
		// Example with crop, a target 200 wide by 100 high and a bitmap decoded at 250×200: scaleX
		// is 0.8 and scaleY 0.5. The larger, 0.8, gives 200×160, and cropping at offset (0, 30)
		// yields 200×100. Without crop the smaller factor is used, so the result fits inside the
		// target.
		double scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
		int newWidth = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
		int newHeight = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
		if (crop) {
			// Rounding can leave a side one pixel short of the target; raising it keeps the crop
			// rectangle inside the scaled bitmap.
			newWidth = Math.max(newWidth, width);
			newHeight = Math.max(newHeight, height);
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		// createScaledBitmap can return the source itself when the size is unchanged, so only a
		// distinct source is recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		if (!crop) {
			return scaled;
		}
		
		// The offsets center the crop; integer division leaves an odd leftover pixel on the right
		// or bottom.
		Bitmap cropped = Bitmap.createBitmap(scaled, (newWidth - width) / 2, (newHeight - height) / 2, width, height);
		if (cropped != scaled) {
			scaled.recycle();
		}
		return cropped;
	}
	
	/**
	 * 下载分享图片到应用目录cacheImg/shareImg.cache（分享页面从该文件读取图片）。
	 * @return 图片文件，下载失败时为null
	 */
	public static File saveImage(Context context, String url) {
		// The file name is fixed in the private cacheImg directory, so each download replaces the
		// previous share image.
		File file = new File(context.getDir("cacheImg", Context.MODE_PRIVATE), "shareImg.cache");
		try {
			if (MFSnsHttpUtil.download(url, file)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 发送文字。
	 * @return "mf_share_success"或MFSnsShareListener.SHARE_RESULT_*
	 */
	public static String upload(int platform, String text, String token, String openId) {
		try {
			// Any other platform number returns the failed result without sending anything.
			switch (platform) {
			case MFSnsService.PLATFORM_SINA_WEIBO:
				return sinaResult(MFSnsHttpUtil.post(MFSnsConfig.ADD_URL_SINA, sinaParams(text, token)));
			case MFSnsService.PLATFORM_QQ_WEIBO:
				return tencentResult(MFSnsHttpUtil.post(MFSnsConfig.ADD_URL_TECENT2, tencentWeiboParams(text, token, openId)));
			case MFSnsService.PLATFORM_QQ_QZONE:
				return tencentResult(MFSnsHttpUtil.post(MFSnsConfig.ADD_URL_QZONE, tencentWeiboParams(text, token, openId)));
			default:
				return MFSnsShareListener.SHARE_RESULT_FAILED;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		}
	}
	
	/**
	 * 发送文字和图片。
	 * @return "mf_share_success"或MFSnsShareListener.SHARE_RESULT_*
	 */
	public static String uploadWithPic(int platform, String text, String token, String openId, File image) {
		try {
			switch (platform) {
			case MFSnsService.PLATFORM_SINA_WEIBO:
				// The image goes out as the multipart part named pic, while text and token travel
				// as plain form parts.
				return sinaResult(MFSnsHttpUtil.postMultipart(MFSnsConfig.ADD_PIC_URL_SINA, sinaParams(text, token), "pic", image));
			case MFSnsService.PLATFORM_QQ_WEIBO:
				return tencentResult(MFSnsHttpUtil.postMultipart(MFSnsConfig.ADD_PIC_URL_TECENT2, tencentWeiboParams(text, token, openId), "pic", image));
			case MFSnsService.PLATFORM_QQ_QZONE:
				return tencentResult(MFSnsHttpUtil.postMultipart(MFSnsConfig.ADD_PIC_URL_QZONE, tencentWeiboParams(text, token, openId), "pic", image));
			default:
				return MFSnsShareListener.SHARE_RESULT_FAILED;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		}
	}
	
	/**
	 * 分享到QQ空间。
	 * @param text 评论（分享文字）
	 * @param summary 摘要
	 * @return "mf_share_success"或MFSnsShareListener.SHARE_RESULT_*
	 */
	public static String addShare(String text, String token, String openId, String imageUrl, String title, String url, String summary) {
		Map<String, String> params = tencentParams(token, openId);
		params.put("title", title);
		params.put("url", url);
		params.put("comment", text);
		params.put("summary", summary);
		// The image is passed as the imageUrl string; no file is uploaded in this call.
		params.put("images", imageUrl);
		try {
			return tencentResult(MFSnsHttpUtil.post(MFSnsConfig.ADD_SHARE_QZONE, params));
		} catch (IOException e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		}
	}
	
	/**
	 * 分享链接到人人网。
	 * @return "mf_share_success"或MFSnsShareListener.SHARE_RESULT_*
	 */
	public static String shareToRenRen(String token, String text, String url) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "share.share");
		params.put("access_token", token);
		params.put("type", "6");
		params.put("url", url);
		params.put("comment", text);
		try {
			String response = callRenRen(params);
			// An object with error_code is a failure. Any other non-blank reply, JSON object or
			// not, counts as success, and a blank reply counts as failure. A body starting with {
			// that fails to parse becomes a failure through the JSONException catch.
			if (response.trim().startsWith("{") && new JSONObject(response).has("error_code")) {
				return MFSnsShareListener.SHARE_RESULT_FAILED;
			}
			return response.trim().length() > 0 ? MFSnsShareListener.SHARE_RESULT_SUCCESS : MFSnsShareListener.SHARE_RESULT_FAILED;
		} catch (IOException e) {
			e.printStackTrace();
			return MFSnsShareListener.SHARE_RESULT_NET_ERROR;
		} catch (JSONException e) {
			return MFSnsShareListener.SHARE_RESULT_FAILED;
		}
	}
	
	/**
	 * 在新浪微博关注指定用户。
	 * @return 服务器返回的JSON（网络错误时为空字符串）
	 */
	public static String addAttentionSina(String token, String screenName) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", token);
		params.put("screen_name", screenName);
		try {
			return MFSnsHttpUtil.post(FRIENDSHIPS_CREATE_URL_SINA, params);
		} catch (IOException e) {
			e.printStackTrace();
			// An empty string stands for a network error, so callers cannot tell it apart from an
			// empty server reply.
			return "";
		}
	}
	
	/**
	 * 调用人人网接口（加上v、format和签名sig）。
	 */
	static String callRenRen(Map<String, String> params) throws IOException {
		// Changes the caller's map in place. v and format are added before sig, so the signature
		// covers them but not itself.
		params.put("v", "1.0");
		params.put("format", "JSON");
		params.put("sig", MFSnsConfig.getSignature(params));
		return MFSnsHttpUtil.post(API_URL_RENREN, params);
	}
	
	/**
	 * Base parameters shared by the weibo post, QZone post and QZone share calls; LinkedHashMap
	 * keeps them in this order in the encoded body.
	 */
	static Map<String, String> tencentParams(String token, String openId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", token);
		params.put("oauth_consumer_key", MFSnsConfig.CONSUMER_KEY_TECENT);
		params.put("openid", openId);
		params.put("format", "json");
		return params;
	}
	
	private static Map<String, String> tencentWeiboParams(String text, String token, String openId) {
		Map<String, String> params = tencentParams(token, openId);
		params.put("content", text);
		return params;
	}
	
	private static Map<String, String> sinaParams(String text, String token) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("access_token", token);
		params.put("status", text);
		return params;
	}
	
	/**
	 * 新浪微博返回：有id为成功，否则按error_code转换。
	 */
	private static String sinaResult(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// A non-empty id marks a created post. Without it, error_code defaults to 0 when
			// absent, which falls through to the failed result.
			if (json.optString("id").length() > 0) {
				return MFSnsShareListener.SHARE_RESULT_SUCCESS;
			}
			int errorCode = json.optInt("error_code");
			// Codes 21314 to 21332 inclusive all give the token-invalid result, checked before the
			// single-code cases.
			if (errorCode >= 21314 && errorCode <= 21332) {
				return MFSnsShareListener.SHARE_RESULT_TOKEN_INVALID;
			}
			switch (errorCode) {
			case 20019:
				return MFSnsShareListener.SHARE_RESULT_REPEAT;
			case 20012:
				return MFSnsShareListener.SHARE_RESULT_TEXT_TOO_LARGE;
			case 20016:
				return MFSnsShareListener.SHARE_RESULT_OUT_SEND_LIMIT;
			case 20006:
				return MFSnsShareListener.SHARE_RESULT_IMAGE_TOO_LARGE;
			case 20005:
				return MFSnsShareListener.SHARE_RESULT_IMAGE_TYPE_ERROR;
			default:
				return MFSnsShareListener.SHARE_RESULT_FAILED;
			}
		} catch (JSONException e) {
			return MFSnsShareListener.SHARE_RESULT_FAILED;
		}
	}
	
	/**
	 * 腾讯返回：ret为0成功，100014-100016为授权失效。
	 */
	private static String tencentResult(String response) {
		try {
			// A reply without ret reads as -1, so it becomes a plain failure rather than a
			// success.
			int ret = new JSONObject(response).optInt("ret", -1);
			if (ret == 0) {
				return MFSnsShareListener.SHARE_RESULT_SUCCESS;
			} else if (ret >= 100014 && ret <= 100016) {
				return MFSnsShareListener.SHARE_RESULT_TOKEN_INVALID;
			}
			return MFSnsShareListener.SHARE_RESULT_FAILED;
		} catch (JSONException e) {
			return MFSnsShareListener.SHARE_RESULT_FAILED;
		}
	}
}
