/*
 * Shows one article a page at a time inside pull-to-refresh web views placed in addLayout. Pulling
 * up or down on the current view builds a new PullWebView, inserts it at index 1 and loads the
 * previous or next page into it. The shared web client then drives the state. When a page starts
 * loading, the first call parses the article from webView1's content and takes pageCount from it.
 * When a page finishes without an error view, loadingPageNo becomes currentPageNo, and the views
 * are passed to the service. The activity also sends a signed page-view count on creation and,
 * until it is tapped, shows a full-screen guide image over the layout.
 */
package com.telmelio.android.information;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.pcgroup.common.android.utils.MetadataUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.model.Article;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.GetViewParamsUtils;
import com.telmelio.android.common.utils.MD5;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebView;
import com.telmelio.android.common.widget.pullwebview.PullView;
import com.telmelio.android.common.widget.pullwebview.PullWebView;

public class InformationArticleActivity extends BaseActivity {

	/**
	 * Pages are numbered from 1; getUrl sends this number to the server as is.
	 */
	private int currentPageNo = 1;
	/** The page being loaded; it becomes currentPageNo once its view shows it. */
	private int loadingPageNo = 1;
	/**
	 * Stays 0 until the article is parsed, so every loadNext returns early before that; for
	 * example currentPageNo 1 >= 0.
	 */
	private int pageCount;
	private RelativeLayout layout_2;
	private Article article;
	private InformationService service;
	private String id_2;// 文章ID
	private PcGroupWebView webView1, webView2;
	private PullWebView pullWebView1, pullWebView2;
	private LinearLayout addLayout;
	private LinearLayout.LayoutParams addLp;
	/**
	 * Example: with a 1920 px screen, a 75 px status bar and a 150 px banner, each page view is
	 * 1920 - 75 - 150 = 1695 px high.
	 */
	private int conetntHeight;// 网页内容高度
	private static final String GUIDE_NAME = InformationArticleActivity.class.getName();
	private static final String GUIDE_KEY = "first_in";
	/**
	 * Keeps onStart from adding a second guide image each time the activity becomes visible again.
	 */
	private boolean guideAdded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new InformationService(this, imageFetcher, InformationArticleActivity.class.getName());
		id_2 = service.getArticleId(getIntent());
		// The same layout params object is reused for every inserted page view.
		addLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		setContentView(R.layout.information_article_activity);
		SkinUtils.setSkin(getApplicationContext(), findViewById(R.id.app_top_banner_layout), "app_top_banner_layout_bg.png");
		init();
		// Counted once per creation, while onResume counts again on every resume.
		CountUtils.incCouterWeb(getApplication(), getWebCountUrl());
	}

	private String getWebCountUrl() {
		final String appkey = "YOUR_APP_KEY";
		// The signature returned by MD5.signParamString is appended right after these params, with
		// no separator added here.
		String params = "id=" + id_2 + "&channel=1&macCode=" + Env.mofangDevId;
		String sign = MD5.signParamString(appkey, params);
		return Interface.WEB_COUNT_ARTICLE + "?" + params + sign;
	}

	private void init() {
		layout_2 = (RelativeLayout) findViewById(R.id.information_article);
		service.setTopRight1((LinearLayout) findViewById(R.id.app_top_banner_right_layout1));
		service.setTopRight2((LinearLayout) findViewById(R.id.app_top_banner_right_layout2));
		findViewById(R.id.app_top_banner_left_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		addLayout = (LinearLayout) findViewById(R.id.information_article_layout);
		pullWebView1 = (PullWebView) findViewById(R.id.information_article_pullwebview);
		pullWebView1.setHeaderViewContent(null, "已经是第一页了", null, true);
		pullWebView1.setLoadListener(pullViewListener1);
		conetntHeight = Env.screenHeight - Env.statusBarHeight - GetViewParamsUtils.getViewWidthOrHeight(
				findViewById(R.id.app_top_banner_layout), false);
		pullWebView1.setPullWebViewH(conetntHeight);
		pullWebView1.setPullListener(pullListener);
		webView1 = pullWebView1.getWebView();
		// Without an article id nothing is loaded and the client is not attached, so none of the
		// page callbacks run.
		if (!TextUtils.isEmpty(id_2)) {
			webView1.setPcGroupWebClient(webViewClient);
			webView1.loadcomplexUrl(getUrl(currentPageNo));
		}
	}

	public String getUrl(int pageNo) {
		String url = Interface.INFORMATION_ARTICLE + id_2 + "?articleTemplate=3.4.0&pageNo=" + pageNo;
		return url;
	}

	private PullView.PullViewLoadListener pullViewListener1 = new PullView.PullViewLoadListener() {

		@Override
		public void loadPrevious() {
			if (webView1 == null || pullWebView1 == null || currentPageNo <= 1)
				return;
			// A new view is built on every pull and inserted at index 1 of addLayout. The page
			// number changes only once that view has shown the page.
			initPullWebView2();
			if (webView2 == null)
				return;
			// Example: at page 3, a pull down loads page 2; currentPageNo stays 3 until onFinished
			// sees the page shown.
			loadingPageNo = currentPageNo - 1;
			webView2.loadcomplexUrl(getUrl(loadingPageNo));
		}

		@Override
		public void loadNext() {
			if (webView1 == null || pullWebView1 == null || currentPageNo >= pageCount)
				return;
			initPullWebView2();
			if (webView2 == null)
				return;
			// Example: with pageCount 3 and currentPageNo 2 this loads page 3; after it finishes,
			// a further loadNext returns because 3 >= 3.
			loadingPageNo = currentPageNo + 1;
			webView2.loadcomplexUrl(getUrl(loadingPageNo));
		}
	};

	/**
	 * The listener for views built by initPullWebView2 builds the next view through
	 * initPullWebView1, so the two builders take turns. Its guards read webView1 and pullWebView1,
	 * which always hold the most recent view from initPullWebView1.
	 */
	private PullView.PullViewLoadListener pullViewListener2 = new PullView.PullViewLoadListener() {

		@Override
		public void loadPrevious() {
			if (webView1 == null || pullWebView1 == null || currentPageNo <= 1)
				return;
			initPullWebView1();
			if (webView1 == null)
				return;
			loadingPageNo = currentPageNo - 1;
			webView1.loadcomplexUrl(getUrl(loadingPageNo));
		}

		@Override
		public void loadNext() {
			if (webView1 == null || pullWebView1 == null || currentPageNo >= pageCount)
				return;
			initPullWebView1();
			if (webView1 == null)
				return;
			loadingPageNo = currentPageNo + 1;
			webView1.loadcomplexUrl(getUrl(loadingPageNo));
		}
	};

	/**
	 * Each call replaces pullWebView1 and webView1 with a new view inserted at index 1 of
	 * addLayout; the view they pointed to before stays in the layout for the service to handle.
	 */
	private void initPullWebView1() {
		pullWebView1 = new PullWebView(this);
		webView1 = pullWebView1.getWebView();
		pullWebView1.setLoadListener(pullViewListener1);
		pullWebView1.setPullListener(pullListener);
		pullWebView1.setPullWebViewH(conetntHeight);
		addLayout.addView(pullWebView1, 1, addLp);
		if (webView1 != null) {
			webView1.setPcGroupWebClient(webViewClient);
		}
	}

	private void initPullWebView2() {
		pullWebView2 = new PullWebView(this);
		webView2 = pullWebView2.getWebView();
		pullWebView2.setLoadListener(pullViewListener2);
		pullWebView2.setPullListener(pullListener);
		pullWebView2.setPullWebViewH(conetntHeight);
		addLayout.addView(pullWebView2, 1, addLp);
		if (webView2 != null) {
			webView2.setPcGroupWebClient(webViewClient);
		}
	}

	private PcGroupWebView.PcGroupWebClient webViewClient = new PcGroupWebView.PcGroupWebClient() {

		// Returning true tells WebView that the host handles the URL. Nothing is done with it
		// here, so links tapped in the page do not navigate.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			onStarted();
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onFinished(view);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			onErroe(view);
		};
	};

	private PullView.PullViewPullListener pullListener = new PullView.PullViewPullListener() {

		@Override
		public void pullDowning() {

		}

		@Override
		public void pullUping() {
			if (service != null) {
				service.gameViewOut();
			}
		}

		@Override
		public void pullDowned() {

		}

		@Override
		public void pullUped() {
			if (service != null) {
				service.gameViewIn();
			}
		}
	};

	private void onStarted() {
		// The article is parsed only once. Later page starts keep the first result, so pageCount
		// never changes after that.
		if (article == null) {
			if (webView1 != null) {
				// 获取跟新文章对象
				article = Article.parse(MetadataUtils.praseHtml(webView1.getContent()));
				if (article != null) {
					article.setWapUrl(getUrl(currentPageNo));
					pageCount = article.getPageCount();
					if (service != null) {
						service.onGame(layout_2, article);
					}
				}
			}
		}
	}

	private void onFinished(WebView view) {
		// If the web view shows its error view, the page number stays as it was, and the next pull
		// targets the same page again.
		if (!((PcGroupWebView) view).getExceptionVisible()) {
			currentPageNo = loadingPageNo;
		}
		if (service != null) {
			// Runs on both success and error-view finishes; the service receives both view pairs
			// and the current page number.
			service.loadSuccessed(view, pullWebView1, pullWebView2, webView1, webView2, article, currentPageNo, addLayout);
		}
	}

	private void onErroe(WebView view) {
		if (service != null) {
			service.loadFailured(view, pullWebView1, pullWebView2, webView1, webView2);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CountUtils.incCounterAsyn(Config.COUNT_ARTICL_TERMINAL);
		Mofang.onResume(this, "文章终端");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The stored flag is set only when the guide is tapped, so the guide shows again on each
		// new launch until the user taps it.
		if (!guideAdded && !getisGuided(this)) {
			addGuideImage();
		}
	}

	private void addGuideImage() {
		View view = getWindow().getDecorView().findViewById(R.id.information_article);
		if (view != null) {
			ViewParent viewParent = view.getParent();
			// The guide is added only when the article layout's parent is a FrameLayout. Otherwise
			// nothing is shown and guideAdded stays false, so each later onStart tries again.
			if (viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				final ImageView guideImage = new ImageView(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				guideImage.setLayoutParams(params);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				guideImage.setImageResource(R.drawable.article_first_guid_bg);
				guideImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping removes the overlay and stores the flag, so later starts skip
						// the guide.
						frameLayout.removeView(guideImage);
						setIsGuided(InformationArticleActivity.this);
					}
				});
				frameLayout.addView(guideImage);
				guideAdded = true;
			}
		}
	}

	private boolean getisGuided(Context context) {
		SharedPreferences sp = context.getSharedPreferences(GUIDE_NAME, MODE_PRIVATE);
		// Defaults to false, so a first run shows the guide.
		return sp.getBoolean(GUIDE_KEY, false);
	}

	private void setIsGuided(Context context) {
		SharedPreferences sp = context.getSharedPreferences(GUIDE_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(GUIDE_KEY, true);
		// commit writes synchronously; its success result is not checked.
		editor.commit();
	}
}
