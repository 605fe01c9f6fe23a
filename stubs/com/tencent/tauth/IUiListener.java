/*
 * Stand-in for the QQ sign-in SDK's callback com.tencent.tauth.IUiListener; plain stand-in
 * written from this project's calls (MFSnsSSOLogin, BindAccountActivity, OpenShareActivity,
 * MFSnsUploadNewActivity).
 */
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Outcome of a {@link Tencent} login or share.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
