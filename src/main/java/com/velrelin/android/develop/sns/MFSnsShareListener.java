/*
 * Abstract callback base for share outcomes, pairing string result codes with hooks for lifecycle,
 * generic success, success on each network and failure with a message. None of the methods has a
 * default body, so a subclass must implement every hook, including those for networks it never
 * uses.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

public abstract class MFSnsShareListener {

	/**
	 * Result codes are plain strings, and nothing in this class maps them to any callback.
	 */
	public static final String SHARE_RESULT_SUCCESS = "mf_share_success";

	public static final String SHARE_RESULT_FAILED = "mf_share_failed";

	public static final String SHARE_RESULT_NET_ERROR = "mf_share_net_error";

	public static final String SHARE_RESULT_OUT_SEND_LIMIT = "mf_share_out_send_limit";

	public static final String SHARE_RESULT_TOKEN_INVALID = "mf_share_token_invalid";

	public static final String SHARE_RESULT_REPEAT = "mf_share_repeat";

	public static final String SHARE_RESULT_TEXT_TOO_LARGE = "mf_share_text_too_large";

	public static final String SHARE_RESULT_IMAGE_TOO_LARGE = "mf_share_image_too_large";

	public static final String SHARE_RESULT_IMAGE_TYPE_ERROR = "mf_share_image_type_error";

	public abstract void onResume(Context context);

	public abstract void onPause(Context context);

	/**
	 * Generic success sits alongside the per-network hooks below, and this class does not say
	 * which of them a sharer calls.
	 */
	public abstract void onSucceeded(Context context);

	public abstract void onWeiXinSucceeded(Context context);// 微信分享成功

	public abstract void onWeiXinFriendsSucceeded(Context context);// 微信朋友圈分享成功

	public abstract void onSinaSucceeded(Context context);// sina分享成功

	public abstract void onTencentQQSucceeded(Context context);// qq分享成功

	public abstract void onTencentWeiBoSucceeded(Context context);// 腾讯分享成功

	public abstract void onTencentQzoneSucceeded(Context context);// qzone分享成功

	public abstract void onRenrenSucceeded(Context context);// Renren分享成功

	/**
	 * The message is free text; nothing here limits it to the result codes above.
	 */
	public abstract void onFailed(Context context, String message);

}
