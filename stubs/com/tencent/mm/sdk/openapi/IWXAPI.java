/*
 * Stand-in for the WeChat SDK's interface com.tencent.mm.sdk.openapi.IWXAPI; plain stand-in
 * written from this project's calls (OpenShareActivity, MFSnsUploadNewActivity).
 */
package com.tencent.mm.sdk.openapi;

/**
 * The app's link to WeChat; see {@link WXAPIFactory}.
 */
public interface IWXAPI {

	/** Registers the app id; true when it is usable (non-empty). */
	boolean registerApp(String appId);

	/** Hands a share request to WeChat; true when it was accepted. */
	boolean sendReq(SendMessageToWX.Req req);
}
