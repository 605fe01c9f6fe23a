package com.telmelio.android.gift;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * 礼包推送标签: a booked gift's tag (the "tag" of the booking reply) is added to the device's push
 * tags so the "可以领取了" message reaches it; opening that gift's push link takes the tag off
 * again. Push tags replace each other as a whole, so the current set is kept in the
 * SharedPreferences file "GiftJpushTagUtils", key "tags".
 */
public class GiftJpushTagUtils {

	private static final String PREFS_NAME = GiftJpushTagUtils.class.getSimpleName();
	private static final String KEY_TAGS = "tags";

	public static void setTag(Context context, String tag) {
		if (context == null || TextUtils.isEmpty(tag)) {
			return;
		}
		Set<String> tags = getTags(context);
		if (tags.add(tag)) {
			saveTags(context, tags);
		}
	}

	public static void cancelTag(Context context, String tag) {
		if (context == null || TextUtils.isEmpty(tag)) {
			return;
		}
		Set<String> tags = getTags(context);
		if (tags.remove(tag)) {
			saveTags(context, tags);
		}
	}

	private static Set<String> getTags(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return new HashSet<String>(sp.getStringSet(KEY_TAGS, new HashSet<String>()));
	}

	private static void saveTags(Context context, Set<String> tags) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putStringSet(KEY_TAGS, tags);
		editor.commit();
		JPushInterface.setTags(context, tags, null);
	}
}
