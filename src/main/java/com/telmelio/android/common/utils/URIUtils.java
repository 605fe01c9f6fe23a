package com.telmelio.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.jpush.PushWebViewActivity;
import com.telmelio.android.gift.GiftJpushTagUtils;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;
import com.telmelio.android.information.InformationArticleActivity;
import com.telmelio.android.recommened.special.SpecialTopicTerminalActivity;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class URIUtils {

	private static Map<String, URIInfo> uriMap;

	public static final String PROTOCOL_APP_TERMINAL = "app-terminal";
	public static final String PROTOCOL_ARTICLE_TERMIANL = "article-terminal";
	public static final String PROTOCOL_GIFT_TERMINAL = "gift-terminal";
	public static final String PROTOCOL_TOPIC_TERMINAL = "topic-terminal";
	public static final String PROTOCOL_WEBVIEW_URL = "webview-url";

	/**
	 * Debug helper that rebuilds the map through init and logs each key with its target class
	 * under the tag uri_debug.
	 */
	public static void testGetUriMapContent() {
		init();
		Set<?> mapSet = uriMap.entrySet();
		Iterator<?> itera = mapSet.iterator();
		if (itera != null) {
			while (itera.hasNext()) {
				Map.Entry<String, URIInfo> entry = (Map.Entry<String, URIInfo>) itera
						.next();
				if (entry != null) {
					Log.i("uri_debug",
							"key = "
									+ entry.getKey()
									+ "---"
									+ entry.getValue()
											.getTargetActivity());
				}

			}
		}
	}

	/**
	 * Each call builds a new map, with keys taken from Env.schema as it is at call time.
	 */
	public static void init() {
		uriMap = new HashMap<String, URIInfo>();
		uriMap.put(Env.schema + "://article-terminal/", new URIInfo("文章终端",
				InformationArticleActivity.class));
		uriMap.put(Env.schema + "://app-terminal/", new URIInfo("app终端",
				GameTerminalActivity.class));
		uriMap.put(Env.schema + "://gift-terminal/", new URIInfo("礼包终端",
				GiftTerminalActivity.class));
		uriMap.put(Env.schema + "://topic-terminal/", new URIInfo("专题终端",
				SpecialTopicTerminalActivity.class));
		uriMap.put(Env.schema + "://webview-url/", new URIInfo("网页终端",
				PushWebViewActivity.class));
	}

	public static boolean dispatchByUrl(Activity activity, WebView mWebView,
			String urlStr) {
		return true;
	}

	/**
	 * False when init has never been called.
	 */
	public static boolean hasURI(String uri) {
		return uriMap != null ? uriMap.containsKey(parseURIKey(uri)) : false;
	}

	public static String getURIName(String uri) {
		if (uriMap != null && !TextUtils.isEmpty(uri)) {
			URIInfo info = uriMap.get(parseURIKey(uri));
			if (info != null) {
				return info.getName();
			}
		}
		return null;
	}

	public static String getProtocolName(String uri) {
		String uriKey = "";
		if (!TextUtils.isEmpty(uri)) {
			uriKey = parseURIKey(uri);
			return uriKey.substring(uriKey.indexOf("//") + 2,
					uriKey.lastIndexOf("/"));
		}
		return null;
	}

	private static String parseURIKey(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			// 处理网页url
			if (uri.contains(Env.schema + "://webview-url/")) {
				return Env.schema + "://webview-url/";
			}
			return uri.substring(0, uri.lastIndexOf("/") + 1);
		}
		return "";
	}

	public static Intent getIntent(String uri, Context ctx) {
		if (uriMap != null && !TextUtils.isEmpty(uri)) {
			Intent i = new Intent();
			// Gift URIs are detected by substring anywhere in the URI; the tag id is the text
			// after the last slash.
			if (uri.contains(PROTOCOL_GIFT_TERMINAL)) {
				GiftJpushTagUtils.cancelTag(ctx, getUriId(uri));
			}
			i.setClass(ctx, uriMap.get(parseURIKey(uri)).getTargetActivity());
			return i;
		}
		return null;
	}

	/**
	 * Decodes percent-encoded UTF-8 into the key_url extra and marks the intent with
	 * pushMessage=true; an empty URL yields null.
	 */
	public static Intent getWebviewIntent(String url, Context ctx) {
		if (!TextUtils.isEmpty(url)) {
			Intent i = new Intent();
			i.setClass(ctx, PushWebViewActivity.class);
			if (!TextUtils.isEmpty(url)) {
				try {
					i.putExtra("key_url", URLDecoder.decode(url, "UTF-8"));
					i.putExtra("pushMessage", true);
					return i;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		return null;
	}

	public static String getUriId(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			return uri.substring(uri.lastIndexOf("/") + 1);
		}
		return null;
	}
	
	/**
	 * For "a?pkg=com.x&v=2" the text from '?' to '&' is "?pkg=com.x", and the part after '=' is
	 * "com.x". Without '&', everything after the first '=' following '?' is returned. A null path,
	 * a missing '?' or an '&' before '?' throws, which is logged, and "" is returned.
	 */
	public static  String getApkPackage(String path) {
		String packageName = "";
		try {
			if (path.indexOf("&") == -1) {
				packageName = path.substring(path.indexOf("?"));
				packageName = packageName.substring(packageName.indexOf("=") + 1);		
			} else {
				packageName = path.substring(path.indexOf("?"),
						path.indexOf("&"));
				packageName = packageName.substring(packageName.indexOf("=") + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Pairs a display name with the activity class an Intent is aimed at.
	 */
	public static class URIInfo {
		private String name;
		private Class targetActivity;

		public URIInfo(String name, Class targetActivity) {
			super();
			this.name = name;
			this.targetActivity = targetActivity;
		}

		public String getName() {
			return name;
		}

		public Class getTargetActivity() {
			return targetActivity;
		}
	}

}
