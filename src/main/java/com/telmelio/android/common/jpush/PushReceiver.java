package com.telmelio.android.common.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telmelio.android.common.config.JumpProtocol;

/**
 * 推送消息: an opened push message carries a link, which opens its page as JumpProtocol maps it
 * (app links through URIUtils, web links in PushWebViewActivity as a push page). The page gets
 * key_boolean and jpush_id, so BaseActivity reports the opening.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent page = JumpProtocol.getIntent(context, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		if (page == null) {
			return;
		}
		page.putExtra("pushMessage", true);
		page.putExtra("key_boolean", true);
		page.putExtra("jpush_id", intent.getStringExtra(JPushInterface.EXTRA_ID));
		page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(page);
	}
}
