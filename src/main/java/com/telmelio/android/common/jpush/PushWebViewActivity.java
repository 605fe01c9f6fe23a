/*
 * Shows one web page in a screen with a top banner whose left side acts as back and whose text
 * shows the page title. Links are routed by URIUtils.hasURI through the web client set in
 * onCreate. The pushMessage flag is read once in onCreate and only picks the page name reported to
 * Mofang on resume, which is paired with onPause.
 */
package com.telmelio.android.common.jpush;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.JumpProtocol;
import com.telmelio.android.common.utils.URIUtils;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebView;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebViewLayout;

/**
 * 网页终端: shows the page "key_url". "pushMessage" tells that it was opened from a push message.
 * App links in the page open their own screens; other links load in place, and back steps back
 * through them first.
 */
public class PushWebViewActivity extends BaseActivity {

	private PcGroupWebView webView;
	private TextView tvTitle;
	private boolean pushMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_activity);
		String url = getIntent().getStringExtra("key_url");
		// Defaults to false when the extra is missing, so a plain launch reports as "网页终端".
		pushMessage = getIntent().getBooleanExtra("pushMessage", false);

		View topBanner = findViewById(R.id.app_top_banner_layout);
		topBanner.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
		SkinUtils.setSkin(this, topBanner, "app_top_banner_layout_bg.png");
		tvTitle = (TextView) topBanner.findViewById(R.id.app_top_banner_left_text);
		topBanner.findViewById(R.id.app_top_banner_left_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		PcGroupWebViewLayout webViewLayout = (PcGroupWebViewLayout) findViewById(R.id.push_activity_webview_layout);
		webView = webViewLayout.getWebView();
		webView.setPcGroupWebClient(new PcGroupWebView.PcGroupWebClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// App URIs go to JumpProtocol, and returning true stops the WebView from loading
				// them itself.
				if (URIUtils.hasURI(url)) {
					JumpProtocol.onJump(PushWebViewActivity.this, url);
					return true;
				}
				// Returning false lets the WebView load the link in place, which adds it to the
				// history that onBackPressed walks.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A page with no title leaves the banner text as it was.
				if (!TextUtils.isEmpty(view.getTitle())) {
					tvTitle.setText(view.getTitle());
				}
			}
		});
		// A null or empty address goes to loadUrlError instead of loadUrl.
		if (TextUtils.isEmpty(url)) {
			webView.loadUrlError(url);
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation leaves the screen only when the WebView has no earlier page; a click on
		// the banner's back area takes the same path.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, pushMessage ? "推送网页" : "网页终端");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
