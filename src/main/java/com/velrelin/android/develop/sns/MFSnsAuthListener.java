/*
 * Callback for SNS authorization outcomes: subclasses must implement the success case and may
 * override the failure case, which otherwise only logs.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.util.Log;

/**
 * 授权结果监听器。
 */
public abstract class MFSnsAuthListener {

	/**
	 * 授权成功。
	 * @param user 已保存的授权用户
	 */
	public abstract void onSucceeded(Context context, MFSnsUser user);

	/**
	 * 授权失败，默认只记录日志。
	 */
	public void onFail(Context context, String message) {
		// String concatenation turns a null message into the text "null", so this call cannot fail
		// on a null message.
		Log.w("MFSnsAuthListener", "auth failed: " + message);
	}
}
