/*
 * Stand-in for the Weibo sign-in SDK's callback com.weibo.sdk.android.WeiboAuthListener; plain
 * stand-in written from this project's calls (MFSnsSSOLogin).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * Outcome of a Weibo authorisation; onComplete's bundle holds access_token, expires_in and uid.
 */
public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
