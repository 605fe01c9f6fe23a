package com.telmelio.android.common.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telmelio.android.common.jpush.PushWebViewActivity;
import com.telmelio.android.common.model.FocusMap;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.URIUtils;

/**
 * 跳转协议: opens what a link names. App links "<schema>://<protocol>/<id>" (see URIUtils) open
 * the game, gift, article or topic page with key_id = id, "<schema>://webview-url/<encoded url>"
 * and plain http(s) links open the web page screen.
 */
public class JumpProtocol {

    /**
     * 焦点图点击
     */
    public static void onJump(Activity activity, FocusMap focusMap) {
        if (focusMap != null) {
            onJump(activity, focusMap.getUrl());
        }
    }

    /**
     * @return false when the text is no link this app opens
     */
    public static boolean onJump(Activity activity, String url) {
        if (activity == null) {
            return false;
        }
        Intent intent = getIntent(activity, url);
        if (intent == null) {
            return false;
        }
        IntentUtils.startActivity(activity, intent);
        return true;
    }

    /**
     * @return the screen the link opens, null when the text is no link this app opens
     */
    public static Intent getIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        Intent intent = null;
        if (URIUtils.hasURI(url)) {
            String protocol = URIUtils.getProtocolName(url);
            if (URIUtils.PROTOCOL_WEBVIEW_URL.equals(protocol)) {
                String webUrl = url.substring(url.indexOf(URIUtils.PROTOCOL_WEBVIEW_URL)
                        + URIUtils.PROTOCOL_WEBVIEW_URL.length() + 1);
                intent = URIUtils.getWebviewIntent(webUrl, context);
                if (intent != null) {
                    intent.putExtra("pushMessage", false);
                }
            } else {
                intent = URIUtils.getIntent(url, context);
                if (intent != null) {
                    intent.putExtra("key_id", URIUtils.getUriId(url));
                }
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(context, PushWebViewActivity.class);
            intent.putExtra("key_url", url);
            intent.putExtra("pushMessage", false);
        }
        return intent;
    }
}
