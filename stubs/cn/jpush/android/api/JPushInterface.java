/*
 * Stand-in for the push SDK's entry class cn.jpush.android.api.JPushInterface; plain stand-in
 * written from this project's calls (InitUtils, SettingUtils, BaseActivity, MainActivity,
 * GiftJpushTagUtils, PushReceiver). No push service is contacted: deliver stands in for it.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the push state the app sets, in SharedPreferences file "jpush": "initialized"
 * (boolean), "stopped" (boolean), "alias" (String), "tags" (String set), "last_opened" (the
 * last notification id reported opened) and "resumed_activity" (class name of the activity in
 * front). In debug mode every call is logged (tag "JPush").
 */
public class JPushInterface {

	/** Sent to the app when the user opens a push message; extras EXTRA_ID and EXTRA_MESSAGE. */
	public static final String ACTION_OPENED = "cn.jpush.android.api.OPENED";
	/** The message id, as reportNotificationOpened takes it. */
	public static final String EXTRA_ID = "id";
	/** The message as its sender wrote it. */
	public static final String EXTRA_MESSAGE = "message";

	private static final String PREFS_NAME = "jpush";
	private static final String TAG = "JPush";

	private static volatile boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
		log("debug mode " + debug);
	}

	/** Marks the push service as set up and running. */
	public static void init(Context context) {
		prefs(context).edit().putBoolean("initialized", true).putBoolean("stopped", false).commit();
		log("init");
	}

	/**
	 * Stores the alias the device is known by; the callback (may be null) is told on the main
	 * thread.
	 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		prefs(context).edit().putString("alias", alias).commit();
		log("alias " + alias);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	/**
	 * Replaces the device's push tags with tags; the callback (may be null) is told on the main
	 * thread.
	 */
	public static void setTags(Context context, final Set<String> tags, final TagAliasCallback callback) {
		prefs(context).edit().putStringSet("tags", new HashSet<String>(tags)).commit();
		log("tags " + tags);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, null, tags);
				}
			});
		}
	}

	/** Push messages stop arriving until resumePush. */
	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).commit();
		log("stopped");
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).commit();
		log("resumed");
	}

	/**
	 * Stands in for the push service delivering a message that the user then opens from the
	 * notification bar: unless push is stopped, ACTION_OPENED goes to the app's receivers.
	 * @return whether the message was delivered
	 */
	public static boolean deliver(Context context, String id, String message) {
		if (prefs(context).getBoolean("stopped", false)) {
			log("stopped, not delivered " + id);
			return false;
		}
		Intent intent = new Intent(ACTION_OPENED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
		log("delivered " + id);
		return true;
	}

	/** Records that the notification with this message id was opened. */
	public static void reportNotificationOpened(Context context, String msgId) {
		prefs(context).edit().putString("last_opened", msgId).commit();
		log("opened " + msgId);
	}

	/** Records the activity in front, for the session statistics. */
	public static void onResume(Activity activity) {
		String name = activity.getClass().getName();
		prefs(activity).edit().putString("resumed_activity", name).commit();
		log("resume " + name);
	}

	/** Clears the activity in front when it is this one. */
	public static void onPause(Activity activity) {
		String name = activity.getClass().getName();
		SharedPreferences prefs = prefs(activity);
		if (name.equals(prefs.getString("resumed_activity", null))) {
			prefs.edit().remove("resumed_activity").commit();
		}
		log("pause " + name);
	}

	private static void log(String message) {
		if (debugMode) {
			Log.d(TAG, message);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
