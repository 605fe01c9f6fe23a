/*
 * A WebView subclass that applies fixed settings when constructed and forwards page callbacks to
 * an optional PcGroupWebClient. It also holds a progress bar and an error view, whose visibility
 * it switches. A page loads in one of two ways: directly with extra headers through loadUrl, or by
 * fetching the HTML through AsyncDownloadUtils and rendering it as data through loadcomplexUrl.
 * loadModel records which path ran so that reLoadData can repeat it. Errors from either path go
 * through loadUrlError, which can blank the page and shows the error view, and scroll changes keep
 * isTop and isBottom current.
 */
package com.telmelio.android.common.widget.pcwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.GestureUtils;
import com.telmelio.android.common.utils.SettingUtils;

public class PcGroupWebView extends WebView {

	/**
	 * Taken from getSettings in initPlugin. setStorageEnable does nothing while it is null.
	 */
	private WebSettings mWebSettings;
	private ProgressBar mProgressBar;
	private View mExceptionView;
	/**
	 * Last value passed to setExceptionViewVisible, recorded even when there is no exception view.
	 */
	private boolean mExceptionVisible;
	private GestureDetector gestureDetector;
	/**
	 * Optional delegate. While it is null, every forwarded callback falls back to WebViewClient's
	 * own behaviour.
	 */
	private PcGroupWebClient mWebClient;
	// 是否显示错误空白页
	private boolean displayBlank = true;
	/**
	 * Also cast to Activity for fling handling, so gestures need an Activity context.
	 */
	private Context mContext;
	/**
	 * content holds the HTML from the last successful complex load. url is the last requested
	 * address, and getUrl returns it in place of the page's own address.
	 */
	private String content, url;
	private final int LOAD_COMPLEX_URL = 1;
	private final int LOAD_URL = 2;
	/**
	 * Zero until a load runs; reLoadData reloads nothing while it is zero.
	 */
	private int loadModel;
	/**
	 * Starts true because a new view is not scrolled.
	 */
	private boolean isTop = true;
	/**
	 * Stays false until the first scroll change computes it.
	 */
	private boolean isBottom;

	public PcGroupWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackColor(context);
		init(context);
	}

	public PcGroupWebView(Context context) {
		super(context);
		setBackColor(context);
		init(context);
	}

	private void setBackColor(Context context) {
		if (context != null) {
			setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
	}

	/**
	 * mContext is assigned first because setProgressBar and setExceptionView inflate their default
	 * views from it.
	 */
	private void init(Context context) {
		mContext = context;

		gestureDetector = new GestureDetector(mContext, mGestureListener);

		initPlugin(context);

		setProgressBar(null);
		setExceptionView(null);
		// Installs the forwarding client right away, so progress hiding and error handling work
		// even before any PcGroupWebClient is set.
		setWebViewClientEnable(true);

		openDisplayHistory(onKeyListener);
	}

	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		// Of all the gestures, only a fling can be consumed. It is passed to GestureUtils when the
		// article-gesture setting is on, and that result tells the detector whether the fling was
		// used.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean flag = false;
			if (mContext != null && SettingUtils.isOpenArticleGesture(mContext)) {
				// Requires an Activity context; this cast fails for any other Context.
				flag = GestureUtils.onFling((Activity) mContext, e1, e2, velocityX, velocityY);
			}
			return flag;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	// Back key walks back through the page history
	private OnKeyListener onKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consumes the back key only when there is history to go back to. Otherwise it returns
			// false so the key reaches other handlers.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
				if (canGoBack()) {
					goBack();
					return true;
				}
			}
			return false;
		}
	};

	public void openDisplayHistory(OnKeyListener listener) {
		setOnKeyListener(listener);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Passing null installs a listener that feeds touches to the gesture detector. So
		// setOnTouchListener(null) turns fling handling on rather than clearing the listener.
		OnTouchListener listener = l == null ? new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				return gestureDetector.onTouchEvent(ev);
			}

		} : l;
		super.setOnTouchListener(listener);
	}

	@Override
	public String getUrl() {
		// Links followed inside the page never change this value; only the two load methods set
		// url.
		return url;
	}

	@Override
	public void loadUrl(String url) {
		// loadModel is set even for a null url, which is otherwise ignored and leaves the stored
		// url unchanged. The two-argument overload sends Env.additionalHttpHeaders with the
		// request.
		loadModel = LOAD_URL;
		if (url != null) {
			loadUrl(url, Env.additionalHttpHeaders);
			this.url = url;
		}
	}

	/**
	 * Fetches the HTML asynchronously, then renders it with loadDataWithBaseURL so that relative
	 * links resolve against url. The progress bar is hidden as soon as the HTML arrives.
	 */
	public void loadcomplexUrl(final String url) {
		this.url = url;
		loadModel = LOAD_COMPLEX_URL;
		if (mContext != null && url != null) {
			CacheParams cacheParams = new CacheParams(2, false);
			AsyncDownloadUtils.getString(mContext, url, cacheParams, new AsyncDownloadUtils.AsyncHttpHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					PcGroupWebView.this.content = content;
					setProgressBarVisible(false);
					loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
				}

				@Override
				public void onFailure(Context context, Throwable e, String content) {
					// A download failure ends here, and a missing context or url ends in the same
					// loadUrlError below.
					super.onFailure(context, e, content);
					loadUrlError(url);
				}

			});
			// Skips the synchronous error path, which only runs when the request could not be
			// started.
			return;
		}
		loadUrlError(url);
	}

	/**
	 * Shows the progress bar, then repeats whichever load method last ran, using the stored url.
	 */
	public void reLoadData() {
		setProgressBarVisible(true);
		if (url != null) {
			if (loadModel == LOAD_COMPLEX_URL) {
				loadcomplexUrl(url);

			} else if (loadModel == LOAD_URL) {
				loadUrl(url);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initPlugin(Context context) {
		// WebView settings
		mWebSettings = getSettings();
		// 禁用缩放
		mWebSettings.setSupportZoom(false);
		// 允许JS执行
		mWebSettings.setJavaScriptEnabled(true);
		// 禁用用户缩放控件
		mWebSettings.setBuiltInZoomControls(false);

		mWebSettings.setDatabaseEnabled(true);

		// Database files go in the app's private "database" directory; setStorageEnable uses the
		// same path.
		String dir = context.getDir("database", Context.MODE_PRIVATE).getPath();
		mWebSettings.setDatabasePath(dir);

		mWebSettings.setDomStorageEnabled(true);
	}

	public void loadUrlError(String url) {
		// With displayBlank on, the page is replaced by empty HTML under the failing url as its
		// base, so the broken content is not shown.
		if (displayBlank) {
			this.loadDataWithBaseURL(url, "", "text/html", "UTF-8", null);
		}
		setExceptionViewVisible(true);
	}

	public void setDisplayBlandWhenError(boolean display) {
		this.displayBlank = display;
	}

	public String getContent() {
		return content;
	}

	public void onKeyDownBack() {
		if (canGoBack()) {
			goBack();
		}
	}

	public void setWebViewClientEnable(boolean isEnable) {
		if (isEnable)
			setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// With no client, returning false lets the WebView load the link itself.
					return mWebClient != null ? mWebClient.shouldOverrideUrlLoading(view, url)
							: false;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					if (mWebClient != null)
						mWebClient.onPageStarted(view, url, favicon);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Hidden before delegating, so the bar goes away on every finished page
					// whether or not a client is set.
					setProgressBarVisible(false);

					if (mWebClient != null)
						mWebClient.onPageFinished(view, url);
					super.onPageFinished(view, url);
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					if (mWebClient != null)
						mWebClient.onLoadResource(view, url);
					super.onLoadResource(view, url);
				}

				@SuppressLint("NewApi")
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					// The client is only notified because its hook returns void; the response
					// always comes from the default implementation.
					if (mWebClient != null)
						mWebClient.shouldInterceptRequest(view, url);
					return super.shouldInterceptRequest(view, url);
				}

				@Override
				public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
					if (mWebClient != null)
						mWebClient.onTooManyRedirects(view, cancelMsg, continueMsg);
					super.onTooManyRedirects(view, cancelMsg, continueMsg);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
					// Error handling runs before the client is told, so the client already sees
					// the blank page and the visible error view.
					loadUrlError(failingUrl);
					if (mWebClient != null)
						mWebClient.onReceivedError(view, errorCode, description, failingUrl);
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public void onFormResubmission(WebView view, Message dontResend, Message resend) {
					if (mWebClient != null)
						mWebClient.onFormResubmission(view, dontResend, resend);
					super.onFormResubmission(view, dontResend, resend);
				}

				@Override
				public void doUpdateVisitedHistory(WebView view, String url, boolean istReload) {
					if (mWebClient != null)
						mWebClient.doUpdateVisitedHistory(view, url, istReload);
					super.doUpdateVisitedHistory(view, url, istReload);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					if (mWebClient != null)
						mWebClient.onReceivedSslError(view, handler, error);
					super.onReceivedSslError(view, handler, error);
				}

				@Override
				public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
						String host, String realm) {
					if (mWebClient != null)
						mWebClient.onReceivedHttpAuthRequest(view, handler, host, realm);
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}

				@Override
				public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
					// As with request interception, the client's hook returns void and the default
					// result is returned.
					if (mWebClient != null)
						mWebClient.shouldOverrideKeyEvent(view, event);
					return super.shouldOverrideKeyEvent(view, event);
				}

				@Override
				public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
					if (mWebClient != null)
						mWebClient.onUnhandledKeyEvent(view, event);
					super.onUnhandledKeyEvent(view, event);
				}

				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					if (mWebClient != null)
						mWebClient.onScaleChanged(view, oldScale, newScale);
					super.onScaleChanged(view, oldScale, newScale);
				}

				@SuppressLint("NewApi")
				@Override
				public void onReceivedLoginRequest(WebView view, String realm, String account,
						String args) {
					if (mWebClient != null)
						mWebClient.onReceivedLoginRequest(view, realm, account, args);
					super.onReceivedLoginRequest(view, realm, account, args);
				}

			});
	}

	/**
	 * Enabling resets the database path to the private directory; disabling leaves the path as it
	 * was.
	 */
	public void setStorageEnable(boolean isEnabled) {
		if (mWebSettings != null) {
			mWebSettings.setDatabaseEnabled(isEnabled);
			if (isEnabled) {
				if (mContext != null) {
					String dir = mContext.getDir("database", Context.MODE_PRIVATE).getPath();
					mWebSettings.setDatabasePath(dir);
				}
			}
			mWebSettings.setDomStorageEnabled(isEnabled);
		}
	}

	/**
	 * Only shouldOverrideUrlLoading must be implemented. Every other hook does nothing by default
	 * and is called before WebViewClient's default handling.
	 */
	public abstract static class PcGroupWebClient {

		public abstract boolean shouldOverrideUrlLoading(WebView view, String url);

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		public void onPageFinished(WebView view, String url) {

		}

		public void onLoadResource(WebView view, String url) {

		}

		public void shouldInterceptRequest(WebView view, String url) {

		}

		public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {

		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}

		public void onFormResubmission(WebView view, Message dontResend, Message resend) {

		}

		public void doUpdateVisitedHistory(WebView view, String url, boolean istReload) {

		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

		}

		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
				String realm) {

		}

		public void shouldOverrideKeyEvent(WebView view, KeyEvent event) {

		}

		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {

		}

		public void onScaleChanged(WebView view, float oldScale, float newScale) {

		}

		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

		}

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// isTop
		if (getScrollY() == 0) {
			isTop = true;
		} else {
			isTop = false;
		}

		// isBottom
		float webViewContentHeight = getContentHeight() * getScale();// webview的高度
		float webViewCurrentHeight = getHeight() + getScrollY();// 當前webview的高度
		float temp = webViewContentHeight - webViewCurrentHeight;
		if (temp <= 0) {
			isBottom = true;
		} else {
			isBottom = false;
		}
	}

	@Override
	public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	public boolean isTop() {
		return isTop;
	}

	public boolean isBottom() {
		return isBottom;
	}

	public void setPcGroupWebClient(PcGroupWebClient client) {
		this.mWebClient = client;
		// Reinstalls the forwarding client. A null client is stored without reinstalling, so the
		// existing forwarder then skips all delegation.
		if (mWebClient != null) {
			setWebViewClientEnable(true);
		}
	}

	/**
	 * A null bar is replaced by one inflated from app_progressbar when a context exists. This
	 * class only switches the bar's visibility.
	 */
	public void setProgressBar(ProgressBar mProgressBar) {
		this.mProgressBar = mProgressBar;
		if (mProgressBar == null) {
			if (mContext != null) {
				this.mProgressBar = (ProgressBar) LayoutInflater.from(mContext).inflate(
						R.layout.app_progressbar, null);
			}
		}

	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	/**
	 * A null view is replaced by one inflated from app_exception_view when a context exists.
	 */
	public void setExceptionView(View exceptionView) {
		this.mExceptionView = exceptionView;
		if (exceptionView == null) {
			if (mContext != null) {
				mExceptionView = LayoutInflater.from(mContext).inflate(R.layout.app_exception_view,
						null);
			}
		}
	}

	public View getExceptionView() {
		return mExceptionView;
	}

	public void setProgressBarVisible(boolean isVisible) {
		if (mProgressBar != null) {
			if (isVisible) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	public void setExceptionViewVisible(boolean isVisible) {
		this.mExceptionVisible = isVisible;
		if (mExceptionView != null) {
			if (isVisible) {
				// FrameLayout layout params are applied, so the view is expected to sit in a
				// FrameLayout. Visible fills the parent, and hidden sets zero size as well as
				// GONE.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				mExceptionView.setLayoutParams(params);
				mExceptionView.setVisibility(View.VISIBLE);
			} else {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
				mExceptionView.setLayoutParams(params);
				mExceptionView.setVisibility(View.GONE);
			}
		}
	}

	public boolean getExceptionVisible() {
		return mExceptionVisible;
	}

	/**
	 * Has no effect while there is no exception view, for example when no context was available to
	 * inflate the default one.
	 */
	public void setExceptionModel() {
		if (mExceptionView != null) {
			mExceptionView.setBackgroundResource(R.drawable.app_exception_bg);
		}
	}

	/**
	 * Returns the same stored value as getUrl.
	 */
	public String getLoadUrl() {
		return url;
	}
}
