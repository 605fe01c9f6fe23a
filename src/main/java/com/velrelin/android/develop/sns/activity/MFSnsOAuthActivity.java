/*
 * Runs an OAuth login in a WebView for the platform number passed as the intent extra "platform".
 * initData picks an OauthBuilder and takes its request and redirect URLs, initView builds the
 * layout, and initWebView installs the clients and loads the request URL. When a page starting
 * with the redirect URL carries access_token, its query and fragment are parsed and a background
 * MyRun hands the token, expiry and uid to builder.doResult. The result returns through
 * doResultHandler to the static listener set by setAuthListener.
 */
package com.velrelin.android.develop.sns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.velrelin.android.develop.sns.OauthBuilder;
import com.velrelin.android.develop.sns.RenRenOauth;
import com.velrelin.android.develop.sns.SinaOauth;
import com.velrelin.android.develop.sns.TencentOauth;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class MFSnsOAuthActivity extends Activity{
	/**
	 * Set from the intent: 1 uses SinaOauth, 2 and 3 use TencentOauth, and 4 uses RenRenOauth.
	 */
	private int platform = 0; // 平台编号
	private WebView webview;
	private String redirectUrl = "";
	private String requestUrl = "";
	/**
	 * One-shot flag so the result thread starts at most once, even if onPageStarted fires again
	 * for a redirect URL.
	 */
	private boolean tecentTag = true;
	private ProgressBar progressBar;
	private CookieManager cookieManager = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, which initView calls, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始化数据
		this.initData();
		// 初始化视图
		this.initView();
		// Order matters: initData supplies requestUrl and redirectUrl, and initView creates the
		// webview and progressBar that initWebView uses.
		this.initWebView();
	}
	/**
	 * Static, so it is shared by every instance; if it is null when the result arrives, no
	 * callback is made.
	 */
	private static MFSnsAuthListener oauthListener;//  授权结果监听器
	public static void setAuthListener(MFSnsAuthListener authListener) {
		oauthListener = authListener;
	}
	private OauthBuilder builder;// 授权构造器
	/**
	 * 初始化数据 
	 */
	private void initData() {
		// 获取开放平台编号
		this.platform = getIntent().getIntExtra("platform", 0);
		switch (platform) {
			case 1 :
				this.builder = new SinaOauth(this);// 新浪微博授权实例
				break;
			case 2 :
				this.builder = new TencentOauth(this);// 腾讯授权实例
				break;
			case 3 :
				this.builder = new TencentOauth(this);// 腾讯授权实例
				break;
			case 4 :
				this.builder = new RenRenOauth(this);//人人授权实例
				// 暂不接收cookie
				CookieSyncManager.createInstance(this);  
			    CookieManager cookieManager = CookieManager.getInstance(); 
			    cookieManager.setAcceptCookie(false);  
				break;
			default :
				toastMessage("没有配置该开放平台相关url即参数");
				break;
		}
		this.redirectUrl = this.builder.getRedirectUrl(); // 得到授权重定向跳转url值
		this.requestUrl = this.builder.getRequestUrl(); // 得到授权请求url值
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		// 授权视图
		FrameLayout contentLayout = new FrameLayout(this);
		FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
			Gravity.CENTER);
		contentLayout.setLayoutParams(frameParam);
		
		webview = new WebView(this);// webview小部件
		FrameLayout.LayoutParams webParam = new FrameLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
			Gravity.CENTER);
		webview.setLayoutParams(webParam);
		// webview的加载视图
		progressBar = new ProgressBar(this);
		FrameLayout.LayoutParams progressBarParam = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
			Gravity.CENTER);
		progressBar.setLayoutParams(progressBarParam);
		// 授权视图
		contentLayout.addView(webview);
		contentLayout.addView(progressBar);
		this.setContentView(contentLayout);
	}
	/**
	 * 初始化webview
	 */
	private void initWebView() {
		this.webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.webview.getSettings().setJavaScriptEnabled(true);
		// 设置WebViewClient类
		this.webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView, and returning true keeps it
				// from being handed to another app.
				MFSnsOAuthActivity.this.webview.loadUrl(url);
				if (url.contains("http://graph.renren.com/oauth/authorize?")) {
				    CookieManager cookieManager = CookieManager.getInstance();  
				    cookieManager.setAcceptCookie(true);			
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				MFSnsOAuthActivity.this.progressBar.setVisibility(View.VISIBLE);
				// 若开始加载页面的Url链接和重定向url相同
				if (url.startsWith(MFSnsOAuthActivity.this.redirectUrl)) {
					if (url.contains("access_token")) {
						 // 停止加载页面
						MFSnsOAuthActivity.this.webview.stopLoading();
						try {
							URL httpRedirectUrl = new URL(url);
							// 封装从？后面得到的值和从#后面得到的值
							Bundle webBundle = MFSnsOAuthActivity.this.decodeUrl(httpRedirectUrl.getQuery()); // 得到？后面的值
							// The fragment is merged after the query, so on a duplicate key the
							// fragment value wins. For example,
							// ?code=1#access_token=abc&expires_in=3600 yields code=1,
							// access_token=abc and expires_in=3600.
							webBundle.putAll(MFSnsOAuthActivity.this.decodeUrl(httpRedirectUrl.getRef())); // 得到#后面的值
							// 授权结果只处理一次
							if (MFSnsOAuthActivity.this.tecentTag) {
								// 加载页面
								progressBar.setVisibility(View.VISIBLE);
								// 开启线程处理数据，如数据的获取，存储,返回操作
								new Thread(new MyRun(webBundle.getString("access_token"),webBundle.getString("expires_in"),webBundle.getString("uid"))).start();
								MFSnsOAuthActivity.this.tecentTag = false;
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else {// 未获得access_token则关闭页面
						finish();
					}
				}
			}
			// 页面加载完成后隐藏progressBar
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the spinner after every page, including ones loaded after the token was
				// found.
				MFSnsOAuthActivity.this.progressBar.setVisibility(View.GONE);
			}
		});
		// 自定义webChromeClient类
		this.webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Replaces the JavaScript confirm box with a native dialog; returning true tells
				// the WebView the prompt is handled, so the page waits for confirm or cancel on
				// the JsResult.
				AlertDialog.Builder builder = new AlertDialog.Builder(MFSnsOAuthActivity.this);
				builder.setTitle(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Cancels both the dialog and the JsResult, so the page sees the confirm
						// as declined.
						result.cancel();
					}
				}).show();
				return true;
			}
		});
		// 加载url
		Log.v("*******requestUrl",requestUrl);
		// Loaded only after both clients are installed, so the first page already goes through
		// them.
		this.webview.loadUrl(this.requestUrl);
	}
	
	/**
	 * 将url的参数串解析为Bundle
	 * @param url
	 * @return Bundle 键/值为url参数的键/值
	 */
	private Bundle decodeUrl(String url) {
		// Splits on & and then on the first = only, decoding both sides. So "a=b=c" gives key a
		// with value "b=c", "flag" gives an empty value, a later duplicate key overwrites an
		// earlier one, and null or blank input gives an empty Bundle.
		Bundle bundle = new Bundle();
		if (url != null && !url.trim().equals("")) {
			// 按&拆分参数，再按=拆分键和值
			String[] array = url.split("&");
			for (String parameter : array) {
				String[] v = parameter.split("=", 2);
				bundle.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
			return bundle;
		}
		return bundle;
	}
	
	
	// 显示提示信息
	private void toastMessage(String message) {
		Toast.makeText(MFSnsOAuthActivity.this, message, Toast.LENGTH_LONG).show();
	}
	
	// 在线程中处理授权结果，完成后通知doResultHandler
	class MyRun implements Runnable {
		String access_token;
		String expires_in;
		String open_id;
		public MyRun(String access_token, String expires_in, String open_id) {
			this.access_token = access_token;
			this.expires_in =  expires_in;
			this.open_id = open_id;
		}

		@Override
		public void run() {
			 // 进行异步操作主要为网络数据请求
			String result = MFSnsOAuthActivity.this.builder.doResult(access_token, expires_in,open_id);
			Message msg = new Message();
			msg.obj = result;
			// The handler was created with the activity on the main thread, so handleMessage runs
			// there and can touch views.
			MFSnsOAuthActivity.this.doResultHandler.sendMessage(msg);;
		}
	};
	// 授权结果处理完成后回调监听器
	Handler doResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MFSnsOAuthActivity.oauthListener != null) {
				// With no listener set, none of this runs and the message is ignored.
				progressBar.setVisibility(View.VISIBLE);
				if (msg.obj == null) {// 授权结果处理失败
					oauthListener.onFail(MFSnsOAuthActivity.this, "获取用户信息失败");
				} else if (platform == 1) {// 新浪
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this, MFSnsOAuthActivity.this.platform));
				} else if(platform == 4){//人人
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this, MFSnsOAuthActivity.this.platform));
				} else {// 腾讯
				    // Any platform other than 1 or 4 lands here. The user stored under 3 is read
				    // first, and the one under 2 is used instead if its nickname is null or empty.
				    MFSnsUser user = MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this, 3);
					if (user.getNickname() == null || user.getNickname().equals("")) {
						user = MFSnsUtil.getOpenUser(MFSnsOAuthActivity.this, 2);
					}
					oauthListener.onSucceeded(MFSnsOAuthActivity.this, user);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
