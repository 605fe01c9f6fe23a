package com.telmelio.android.common.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.telmelio.android.common.utils.URIUtils;

/**
 * 推送消息: an opened push message carries a link. App links (see URIUtils) open their page with
 * key_id, "webview-url" links and plain http(s) links open PushWebViewActivity. The page gets
 * key_boolean and jpush_id, so BaseActivity reports the opening.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String link = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		if (TextUtils.isEmpty(link)) {
			return;
		}
		link = link.trim();
		Intent page = null;
		if (URIUtils.hasURI(link)) {
			if (URIUtils.PROTOCOL_WEBVIEW_URL.equals(URIUtils.getProtocolName(link))) {
				page = URIUtils.getWebviewIntent(link.substring(link.indexOf(URIUtils.PROTOCOL_WEBVIEW_URL)
						+ URIUtils.PROTOCOL_WEBVIEW_URL.length() + 1), context);
			} else {
				page = URIUtils.getIntent(link, context);
				page.putExtra("key_id", URIUtils.getUriId(link));
			}
		} else if (link.startsWith("http://") || link.startsWith("https://")) {
			page = new Intent(context, PushWebViewActivity.class);
			page.putExtra("key_url", link);
			page.putExtra("pushMessage", true);
		}
		if (page == null) {
			return;
		}
		page.putExtra("key_boolean", true);
		page.putExtra("jpush_id", intent.getStringExtra(JPushInterface.EXTRA_ID));
		page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(page);
	}
}
