/*
 * Stand-in for the WeChat SDK's factory com.tencent.mm.sdk.openapi.WXAPIFactory; plain stand-in
 * written from this project's calls (OpenShareActivity, MFSnsUploadNewActivity). No WeChat app
 * is contacted.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Creates {@link IWXAPI} objects. A request is accepted once the app id is registered and the
 * request carries a message; the last accepted request is kept for
 * {@link #getLastSentReq()}.
 */
public class WXAPIFactory {

	private static volatile SendMessageToWX.Req lastSentReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(appId);
	}

	/** The last request any IWXAPI accepted, or null. */
	public static SendMessageToWX.Req getLastSentReq() {
		return lastSentReq;
	}

	private static class Api implements IWXAPI {
		private final String appId;
		private boolean registered;

		Api(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			registered = id != null && id.length() > 0 && (appId == null || appId.equals(id));
			return registered;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (!registered || req == null || req.message == null) {
				return false;
			}
			lastSentReq = req;
			return true;
		}
	}
}
