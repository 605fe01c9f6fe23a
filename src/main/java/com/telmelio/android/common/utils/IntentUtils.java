package com.telmelio.android.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmelio.android.common.R;

/**
 * Starts screens. A Bundle becomes the new screen's intent extras. New screens slide in from the
 * right, the opposite of BaseActivity.finishActivity.
 */
public class IntentUtils {

	/**
	 * 打开应用: opens the first real screen (guide or main) and closes the calling start screen, so
	 * back does not return to it.
	 */
	public static void startOpeanAppActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		activity.finish();
	}

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_fade_in, 0);
	}

	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(activity, intent);
	}

	/**
	 * Opens a screen that may be of the caller's own class (a game page opened from a game page).
	 * In that case the caller is closed, so such pages replace each other instead of piling up.
	 */
	public static void startSameActivity(Activity activity, Class<?> cls, Bundle bundle) {
		startActivity(activity, cls, bundle);
		if (activity.getClass().equals(cls)) {
			activity.finish();
		}
	}

	/**
	 * Starts cls with the extras already put in intent.
	 */
	public static void startActivityWithIntent(Activity activity, Class<?> cls, Intent intent) {
		intent.setClass(activity, cls);
		startActivity(activity, intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle,
			int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.right_fade_in, 0);
	}

}
