/*
 * Starts the authorization and sharing screens for a platform. The platform id and share content
 * go as Intent extras, and listeners reach the target activities through their static setters. The
 * platform-specific share checks authorization first; if it is missing, it runs auth with a
 * listener that finishes the auth screen and then opens the share screen with the original
 * content.
 */
package com.velrelin.android.develop.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velrelin.android.develop.sns.activity.MFSnsOAuthActivity;
import com.velrelin.android.develop.sns.activity.MFSnsUploadNewActivity;

public class MFSnsService {

	/**
	 * Platform ids used across the package as Intent extras and switch cases.
	 */
	public static final int PLATFORM_SINA_WEIBO = 1;
	public static final int PLATFORM_QQ_WEIBO = 2;
	public static final int PLATFORM_QQ_QZONE = 3;
	public static final int PLATFORM_RENREN = 4;

	public static void auth(Context context, int mfplatform, MFSnsAuthListener authListener) {
		Intent intent = new Intent(context, MFSnsOAuthActivity.class);
		intent.putExtra("platform", mfplatform);
		// The listener goes through a static setter, not the Intent; only the platform id travels
		// as an extra.
		MFSnsOAuthActivity.setAuthListener(authListener);
		context.startActivity(intent);
	}

	public static void share(Context context, int mfplatform, MFSnsShareContent sharecontent, MFSnsShareListener shareListener) {
		if (MFSnsUtil.isAuthorized(context, mfplatform)) {
			Intent intent = new Intent(context, MFSnsUploadNewActivity.class);
			intent.putExtra("platform", mfplatform);
			intent.putExtra("content", sharecontent);
			MFSnsUploadNewActivity.setShareListener(shareListener);
			context.startActivity(intent);
		} else {
			// Final copies let the anonymous listener capture the arguments.
			final int platf = mfplatform;
			final MFSnsShareContent cont = sharecontent;
			final MFSnsShareListener listener = shareListener;
			MFSnsAuthListener authListener = new MFSnsAuthListener() {

				@Override
				public void onSucceeded(Context context, MFSnsUser user) {
					((Activity) context).finish();
					Intent intent = new Intent(context, MFSnsUploadNewActivity.class);
					intent.putExtra("platform", platf);
					intent.putExtra("content", cont);
					MFSnsUploadNewActivity.setShareListener(listener);
					context.startActivity(intent);
				}

				// An auth failure ends the flow quietly: the share listener is never told.
				@Override
				public void onFail(Context context, String message) {

				}
			};
			auth(context, mfplatform, authListener);
		}
	}

	/**
	 * Opens the share screen without a platform extra and picks the transition animations from the
	 * app's resources by name; a missing anim gives id 0.
	 */
	public static void share(Context context, MFSnsShareContent sharecontent, MFSnsShareListener shareListener) {
		Intent intent = new Intent(context, MFSnsUploadNewActivity.class);
		intent.putExtra("content", sharecontent);
		MFSnsUploadNewActivity.setShareListener(shareListener);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				MFSnsConfig.getIdByReflection(context, "anim", "velrelin_top_fade_in"),
				MFSnsConfig.getIdByReflection(context, "anim", "velrelin_current_out"));
	}

}
