/*
 * A share-composer screen. It takes an MFSnsShareContent from the launching intent and lets the
 * user edit the text within a character budget. The user chooses which of Sina Weibo, Tencent
 * Weibo and Qzone receive the post, and can also send in one tap to WeChat chat, WeChat timeline
 * or QQ friends. Each platform row shows a state from checkPlatformState, which combines
 * authorization with a stored on/off flag; clicking a row either starts an SSO login or flips that
 * flag and redraws the row. Submit checks the input, then sendThread posts to every selected
 * platform off the main thread and hands the outcome to the doresult handler, which reports to the
 * static shareListener, shows a toast and closes. A remote image is downloaded into one fixed
 * cache file, and both submit and the WeChat share wait until that download has finished.
 */
package com.velrelin.android.develop.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsHttpUtil;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.json.JSONObject;

public class MFSnsUploadNewActivity extends Activity {
	/**
	 * Static, so one listener serves every instance of this screen and stays until replaced; it
	 * must be set before the screen opens if its callbacks are wanted, and every use below checks
	 * it for null.
	 */
	private static MFSnsShareListener shareListener = null;
	private IWXAPI api = null;
	private MFSnsShareContent contentMessage = null;
	/**
	 * Character budget for the edited text: it starts at 140 and initView subtracts the length of
	 * the hidden suffix that is appended when posting.
	 */
	private int contentlength = 140;
	private FrameLayout subimt = null;
	private FrameLayout back = null;
	private EditText contentEditText = null;
	private ProgressBar weiboShareProgressBar = null;
	private TextView countTextView = null;
	/**
	 * True when the share image is an http URL; together with imageDownDone it blocks submit and
	 * WeChat sharing while the download runs.
	 */
	private boolean isHttpImage = false;
	private boolean imageDownDone = false;
	/**
	 * Each of these holds one of the STATE_ constants for its platform; submit and sendThread act
	 * only on rows equal to STATE_SELECTED.
	 */
	private int qq_weibo_state = 0;
	private int qq_qzone_state = 0;
	private int renren_state = 0;
	private int sina_state = 0;
	/**
	 * Per-platform outcome strings written by sendThread and read by doresult; an empty string
	 * means that platform was not attempted, and "mf_share_success" marks success.
	 */
	private String qq_weibo_result = "";
	private String qq_qzone_result = "";
	private String renren_result = "";
	private String sina_result = "";
	private FrameLayout imageLayout = null;
	private ImageView shareImage =null;
	private ImageView qq_weibo_img =null;
	private ImageView qq_weibo_selected_img =null;
	private TextView qq_weibo_text =null;
	private RelativeLayout qq_weibo_layout =null;
	private ImageView qq_qzone_img =null;
	private ImageView qq_qzone_selected_img =null;
	private TextView qq_qzone_text =null;
	private RelativeLayout qq_qzone_layout =null;
	private ImageView sina_img =null;
	private ImageView sina_selected_img =null;
	private TextView sina_text =null;
	private RelativeLayout sina_layout =null;
	private LinearLayout weixin_layout =null;
	private LinearLayout weixin_friends_layout =null;
	private LinearLayout qq_friends_layout =null;
	private LinearLayout bottomLayout = null;
	private Tencent mTencent;
	/**
	 * Kept as a field so onActivityResult can forward results to the login that the last row click
	 * started.
	 */
	private MFSnsSSOLogin ssoLogin;
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// View ids are resolved by resource name through getIdByReflection on every click and
			// compared to the clicked view's id, so each branch matches the layout element with
			// that name.
			int i = v.getId();
			if(i==MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_qq_weibo_layout")){
				QQWeiBoClick();
			}else if (i== MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_qq_qzone_layout")){
				QQQzoneClick();
			}else if (i== MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_sina_layout")){
				SinaClick();
			}else if (i == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_weixin_friends_layout")){
				// The argument is used as the WeChat scene: 1 is the timeline scene and 0 is the
				// chat scene, matching the checks at the end of WeiXinClick.
				WeiXinClick(1);
			}else if (i == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_weibo_share_activity_submit")){
				submit();
			}else if (i == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_weixin_layout")){
				WeiXinClick(0);
			}else if (i == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_qq_friends_layout")){
				qqFriendsClick();
			}else if (i == MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_weibo_share_activity_back")){
				// Both the back button and the bottom area close the screen through the same
				// delayed back().
				back();
			}else if (i== MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "id", "velrelin_bottom_layout")){
				back();
			}
		}
	};

	/**
	 * These mirror checkPlatformState's return codes: 0 means not authorized, 1 means authorized
	 * but not chosen, 2 means authorized and chosen for sharing.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_AUTHORIZE = 1;
	private static final int STATE_SELECTED = 2;

	
	
	
	public static void setShareListener(MFSnsShareListener shareListener) {
		MFSnsUploadNewActivity.shareListener = shareListener;
	}


	/**
	 * The night or day layout must be set before initView, because initView looks up every view by
	 * id in it; the WeChat API is registered with the app id before any share button can call
	 * api.sendReq.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(MFSnsConfig.NIGHTMODE){
			setContentView(MFSnsConfig.getIdByReflection(this, "layout", "velrelin_weibo_share_new_activity_night"));
		}else{
			setContentView(MFSnsConfig.getIdByReflection(this,"layout", "velrelin_weibo_share_new_activity"));
		}
		initView();
		api = WXAPIFactory.createWXAPI(this, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
		api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
		mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT, getApplicationContext());
	}

	private void initView() {
		// The "content" extra is required: even when the first check fails, the else branch and
		// the lines below dereference contentMessage.
		contentMessage = (MFSnsShareContent) getIntent().getSerializableExtra("content");
		// The Tencent-specific hidden text, when present, takes priority over the general hidden
		// text in reducing the budget. For example, if lengthOfQuanJiao returns 20 for it,
		// contentlength becomes 140 - 20 = 120.
		if(contentMessage!=null&&contentMessage.getQqWeiboHideContent()!=null){
			contentlength=contentlength-MFSnsUtil.lengthOfQuanJiao(contentMessage.getQqWeiboHideContent());
		}else{
			contentlength=contentlength-MFSnsUtil.lengthOfQuanJiao(contentMessage.getHideContent());
		}
		back = (FrameLayout) findViewById(MFSnsConfig.getIdByReflection(this,
				"id", "velrelin_weibo_share_activity_back"));
		subimt = (FrameLayout) findViewById(MFSnsConfig.getIdByReflection(this,
				"id", "velrelin_weibo_share_activity_submit"));
		contentEditText = (EditText) findViewById(MFSnsConfig.getIdByReflection(
				this, "id", "velrelin_weibo_share_activity_content"));
		weiboShareProgressBar = (ProgressBar) findViewById(MFSnsConfig
				.getIdByReflection(this, "id",
						"velrelin_weibo_share_refresh_loadprogress"));
		contentEditText.setText(contentMessage.getContent());
		imageLayout = (FrameLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_right_img_layout"));
		shareImage = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_share_image"));
		if(contentMessage.getImage()!=null&&!contentMessage.getImage().equals("")){
			imageLayout.setVisibility(View.VISIBLE);
			setImage(contentMessage.getImage());
		}else{
			imageLayout.setVisibility(View.GONE);
		}
		countTextView = (TextView) findViewById(MFSnsConfig.getIdByReflection(
				this, "id", "velrelin_weibo_share_count"));
	
		// Initial counter: remaining = contentlength - textLength. With a budget of 120 and 125
		// characters of preset text it shows -5 in red; at exactly 0 remaining it is also red
		// here.
		int textLength = contentEditText.getText().toString().length();
		if (contentlength - textLength <= 0) {
			countTextView.setText(String.valueOf(contentlength - textLength));
			countTextView.setTextColor(Color.parseColor("#CF1111"));
		} else {
			countTextView.setText(String.valueOf(contentlength
					- contentEditText.getText().toString().length()));
			countTextView.setTextColor(Color.parseColor("#3C3C3C"));
		}
	
		qq_weibo_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_img"));
		qq_weibo_selected_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_selected_img"));
		qq_weibo_text = (TextView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_text"));
		qq_weibo_layout = (RelativeLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_weibo_layout"));
		qq_weibo_layout.setOnClickListener(listener);
		qq_qzone_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_img"));
		qq_qzone_selected_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_selected_img"));
		qq_qzone_text = (TextView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_text"));
		qq_qzone_layout = (RelativeLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_qzone_layout"));
		qq_qzone_layout.setOnClickListener(listener);
		sina_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_img"));
		sina_selected_img = (ImageView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_selected_img"));
		sina_text = (TextView)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_text"));
		sina_layout = (RelativeLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_sina_layout"));
		sina_layout.setOnClickListener(listener);
		weixin_layout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weixin_layout"));
		weixin_layout.setOnClickListener(listener);
		qq_friends_layout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_qq_friends_layout"));
		qq_friends_layout.setOnClickListener(listener);
		weixin_friends_layout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_weixin_friends_layout"));
		weixin_friends_layout.setOnClickListener(listener);
		bottomLayout = (LinearLayout)findViewById(MFSnsConfig.getIdByReflection(this, "id", "velrelin_bottom_layout"));
		bottomLayout.setOnClickListener(listener);
		
		contentEditText.addTextChangedListener(new TextWatcher() {

			// Redraws the counter after every edit; it turns red only when the length is over the
			// budget, so at exactly 0 remaining it shows gray.
			@Override
			public void afterTextChanged(Editable s) {
				int length = contentEditText.getText().toString().length();
				if (length > contentlength) {
					countTextView.setText(String.valueOf(contentlength - length));
					countTextView.setTextColor(Color.parseColor("#CF1111"));
				} else {
					countTextView.setText(String.valueOf(contentlength - length));
					countTextView.setTextColor(Color.parseColor("#3C3C3C"));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		subimt.setOnClickListener(listener);
		back.setOnClickListener(listener);
		//按照授权状态进行区分初始化显示
		initQQWeiboState();
		initQQQzoneState();
		initSinaState();
	}

	/**
	 * Waits 300 ms on the main thread before finishing, then swaps the exit animation for the
	 * fade-out named by resource; onBackPressed and both close controls go through here.
	 */
	private void back(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){

			@SuppressLint("NewApi")
			@Override
			public void run() {
				finish();
				overridePendingTransition(0, MFSnsConfig.getIdByReflection(MFSnsUploadNewActivity.this, "anim", "velrelin_top_fade_out"));
			}
			
		},300);
	}
	
	
	/**
	 * Shares straight to QQ friends through the Tencent SDK, using the edited text as the summary,
	 * the content's title and image, and its wap URL as the link; it does not depend on the
	 * per-row selection state.
	 */
	private void qqFriendsClick() {
		Bundle params = new Bundle();
		params.putString("title", contentMessage.getTitle());
		params.putString("imageUrl", contentMessage.getImage());
		params.putString("targetUrl", contentMessage.getWapUrl());
		params.putString("summary", contentEditText.getText().toString());
		params.putString("site", "应用");
		System.out.println("********click");
		// The QQ success callback runs only when shareToQQ reports completion.
		mTencent.shareToQQ(this, params, new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
			}
			
			@Override
			public void onComplete(JSONObject arg0) {
				if(shareListener!=null){
					shareListener.onTencentQQSucceeded(MFSnsUploadNewActivity.this);
				}
			}
			
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 初始化腾讯微博界面
	 */
	private void initQQWeiboState(){
		// Tags 0 and 1 both show the unauthorized logo and the unselected mark; only tag 2 shows
		// the full logo and the selected mark, so "authorized but off" looks the same as "not
		// authorized".
		int qq_weibo_tag = checkPlatformState(2);
		if(qq_weibo_tag == 0){
			qq_weibo_state = STATE_NONE;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_unauth_night"));
			}else{	//日间模式
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_unauth"));
			}
			qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		}else if(qq_weibo_tag == 1){
			qq_weibo_state = STATE_AUTHORIZE;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_unauth_night"));
			}else{	//日间模式
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_unauth"));
			}
			qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		}else if(qq_weibo_tag ==2){
			qq_weibo_state = STATE_SELECTED;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo_night"));
			}else{	//日间模式
				qq_weibo_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_tencent_weibo_logo"));
			}
			qq_weibo_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_selected"));
		}
	}
	
	/**
	 * 初始化QQ空间界面
	 */
	private void initQQQzoneState(){

		// Uses the same three-way mapping as initQQWeiboState, with platform code 3 and the Qzone
		// drawables.
		int qq_qzone_tag = checkPlatformState(3);
		if(qq_qzone_tag == 0){
			qq_qzone_state = STATE_NONE;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_unauth_night"));
			}else{	//日间模式
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_unauth"));
			}
			qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		}else if(qq_qzone_tag == 1){
			qq_qzone_state = STATE_AUTHORIZE;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_unauth_night"));
			}else{	//日间模式
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_unauth"));
			}
			qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		}else if(qq_qzone_tag ==2){
			qq_qzone_state = STATE_SELECTED;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo_night"));
			}else{	//日间模式
				qq_qzone_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_qzone_logo"));
			}
			qq_qzone_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_selected"));
		}
	
	}
	
	/**
	 * 初始化新浪微博界面
	 */
	private void initSinaState(){

		// Uses the same three-way mapping, with platform code 1 and the Sina drawables.
		int sina_tag = checkPlatformState(1);
		if(sina_tag == 0){
			sina_state = STATE_NONE;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_unauth_night"));
			}else{	//日间模式
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_unauth"));
			}
			sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		}else if(sina_tag == 1){
			sina_state = STATE_AUTHORIZE;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_unauth_night"));
			}else{	//日间模式
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_unauth"));
			}
			sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_unselected"));
		}else if(sina_tag ==2){
			sina_state = STATE_SELECTED;
			if(MFSnsConfig.NIGHTMODE){		//夜间模式
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo_night"));
			}else{	//日间模式
				sina_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_share_sina_logo"));
			}
			sina_selected_img.setImageResource(MFSnsConfig.getIdByReflection(this, "drawable", "velrelin_item_selected"));
		}
	}
	
	private void SinaClick(){
		//微博选择登录的监听事件
		int tag = checkPlatformState(1);
		// Tag 0 starts an SSO login and switches the row on only in the success callback. Tag 1
		// switches it on at once and tag 2 switches it off. Each path then re-runs initSinaState
		// so the row reflects the newly stored flag.
		if(tag == 0){
			MFSnsAuthListener listener = new MFSnsAuthListener() {
	
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadNewActivity.this, 1, "on");
					showToast("登录成功，已绑定分享到新浪微博");
					initSinaState();
				}
	
				@Override
				public void onFail(Context context, String errMessage) {
					showToast(errMessage);
				}
	
			};
			// A new MFSnsSSOLogin replaces any earlier one, so onActivityResult only reaches the
			// latest login.
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(MFSnsUploadNewActivity.this, 1, listener);
		}else if (tag == 1){
			MFSnsUtil.savePlatformSelected(this, 1, "on");
			showToast("已绑定分享到新浪微博");
			initSinaState();
		}else if (tag ==2){
			MFSnsUtil.savePlatformSelected(this, 1, "off");
			showToast("已取消分享到新浪微博");
			initSinaState();
		}
	
	}
	
	private void QQWeiBoClick(){
		//微博选择登录的监听事件
		int tag = checkPlatformState(2);
		if(tag == 0){
			MFSnsAuthListener listener = new MFSnsAuthListener() {
	
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadNewActivity.this, 2, "on");
					// On a Tencent Weibo login this also writes "on" to the separate to_tencent
					// preference, and both Tencent rows are redrawn because their states are read
					// again after the login.
					savePlatformSelected("on");
					showToast("登录成功，已绑定分享到腾讯微博");
					initQQWeiboState();
					initQQQzoneState();
				}
	
				@Override
				public void onFail(Context context, String errMessage) {
					showToast(errMessage);
				}
	
			};
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(MFSnsUploadNewActivity.this, 2, listener);
		}else if (tag == 1){
			MFSnsUtil.savePlatformSelected(this, 2, "on");
			showToast("已绑定分享到腾讯微博");
			initQQWeiboState();
		}else if (tag ==2){
			MFSnsUtil.savePlatformSelected(this, 2, "off");
			showToast("已取消分享到腾讯微博");
			initQQWeiboState();
		}
	
	}
	
	private void QQQzoneClick(){
		//微博选择登录的监听事件
		int tag = checkPlatformState(3);
		// Same flow as SinaClick with platform code 3. A successful login also sets the to_tencent
		// flag and refreshes both Tencent rows, while the plain on/off toggles redraw only the
		// Qzone row.
		if(tag == 0){
			MFSnsAuthListener listener = new MFSnsAuthListener() {
	
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					MFSnsUtil.savePlatformSelected(MFSnsUploadNewActivity.this, 3, "on");
					savePlatformSelected("on");
					showToast("登录成功，已绑定分享到QQ空间");
					initQQWeiboState();
					initQQQzoneState();
				}
	
				@Override
				public void onFail(Context context, String errMessage) {
					showToast(errMessage);
				}
	
			};
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(MFSnsUploadNewActivity.this, 3, listener);
		}else if (tag == 1){
			MFSnsUtil.savePlatformSelected(this, 3, "on");
			showToast("已绑定分享到QQ空间");
			initQQQzoneState();
		}else if (tag ==2){
			MFSnsUtil.savePlatformSelected(this, 3, "off");
			showToast("已取消分享到QQ空间");
			initQQQzoneState();
		}

	}

	private void WeiXinClick(int type) {
		// While a remote image is still downloading, this shows a wait toast and sends nothing.
		if (isHttpImage && imageDownDone == false) {
			showToast("图片尚未下载完成，请稍等");
		} else {
			File imageFile = null;
			// The thumbnail source is the fixed cache file for a remote image or the given path
			// for a local one; with no image, the message goes out without a thumbnail.
			if (contentMessage.getImage() != null && !"".equals(contentMessage.getImage())) {
				if (isHttpImage) {
					imageFile = new File(getCachUrl());
				} else {
					imageFile = new File(contentMessage.getImage());
				}
			}
			WXWebpageObject appdata = new WXWebpageObject();
			appdata.webpageUrl = contentMessage.getWapUrl();
			WXMediaMessage msg = new WXMediaMessage();
			if (imageFile != null) {
				// The thumbnail is extracted from the file at 150 by 150, with the final true flag
				// passed through to MFSnsUtil.extractThumbNail.
				msg.setThumbImage(MFSnsUtil.extractThumbNail(imageFile.getPath(),
						150, 150, true));
			}
			String eidtTextString;
			Log.e("MFSnsUpload", "contentEditText.getText() = " + contentEditText.getText());
			// The edited text becomes the WeChat title, and the content's title is used only if
			// the editor returns no text object.
			if(contentEditText.getText() == null){
				eidtTextString = contentMessage.getTitle();
			}else{
				eidtTextString = contentEditText.getText().toString();
			}
			msg.title = eidtTextString;
			if (contentMessage.getDescription() != null) {
				msg.description = contentMessage.getDescription();
			}
			msg.mediaObject = appdata;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = type;
			api.sendReq(req);
			// The listener is called as soon as the request is handed to api.sendReq; no reply
			// from WeChat is awaited here.
			if(type == SendMessageToWX.Req.WXSceneTimeline){
				if(shareListener!=null){
					shareListener.onWeiXinFriendsSucceeded(this);
				}
			}else if(type == SendMessageToWX.Req.WXSceneSession){
				if(shareListener!=null){
					shareListener.onWeiXinSucceeded(this);
				}
			}
		}
	}

	private void submit() {

		// Checks run in this order: network, image download, at least one selected platform,
		// non-blank text, then trimmed length within contentlength. Only the first failing check
		// shows its toast.
		if (MFSnsHttpUtil.isNetworkAvailable(this)) {
			if (isHttpImage && imageDownDone == false) {
				showToast("图片尚未下载完成，请稍等");
			} else {
				if(qq_weibo_state != STATE_SELECTED&&qq_qzone_state != STATE_SELECTED&&sina_state != STATE_SELECTED&&renren_state != STATE_SELECTED){
					showToast("请至少选择一个分享平台");
				}else{
					if(contentEditText.getText().toString() != null && !"".equals(contentEditText.getText().toString().trim())){
						// The limit is checked against the trimmed length, so trailing spaces do
						// not count. With a budget of 120, 118 characters plus 5 trailing spaces
						// passes.
						if(contentEditText.getText().toString() != null && contentEditText.getText().toString().trim().length() <= contentlength){
							// The progress bar is shown and submit is disabled until doresult
							// reverses both once sendThread reports back.
							weiboShareProgressBar.setVisibility(View.VISIBLE);
							subimt.setEnabled(false);
							sendThread.start();
						}else{
							showToast("字数超过限制");
						}
					}else{
						showToast("内容不能为空");
					}
					
				}
			}
		} else {
			showToast("没有找到可用网络");
		}

	}

	/**
	 * Downloads a remote share image off the main thread; the result is the saved file path, or
	 * null if MFSnsUtil.saveImage returned no file.
	 */
	@SuppressLint("NewApi")
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			File file = MFSnsUtil.saveImage(MFSnsUploadNewActivity.this, arg0[0]);
			if (file == null) {
				return null;
			}
			// The URL is recorded only after saveImage succeeds, so a later getCach hit implies the
			// download finished.
			setCach(arg0[0]);
			return file.getAbsolutePath();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a non-empty path marks the download done and shows the image; on failure
			// imageDownDone stays false, so submit and WeChat keep showing the wait toast.
			if (result != null && !result.equals("")) {
				imageDownDone = true;
				viewSetImage(result, shareImage);
			}

		}

	}
	
	

	/**
	 * Created while the activity is constructed on the main thread, so sendThread's message is
	 * handled on the UI thread, where views may be touched.
	 */
	private Handler doresult = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			weiboShareProgressBar.setVisibility(View.GONE);
			subimt.setEnabled(true);
			// A per-platform callback fires only for results equal to "mf_share_success", and
			// onSucceeded is called whenever a listener is set, whatever the individual outcomes.
			if(shareListener!=null){
				if(qq_weibo_result.equals("mf_share_success")){
					shareListener.onTencentWeiBoSucceeded(MFSnsUploadNewActivity.this);
				}
				if(qq_qzone_result.equals("mf_share_success")){
					shareListener.onTencentQzoneSucceeded(MFSnsUploadNewActivity.this);
				}
				if(sina_result.equals("mf_share_success")){
					shareListener.onSinaSucceeded(MFSnsUploadNewActivity.this);
				}
				if(renren_result.equals("mf_share_success")){
					shareListener.onRenrenSucceeded(MFSnsUploadNewActivity.this);
				}
				if(shareListener!=null){
					shareListener.onSucceeded(MFSnsUploadNewActivity.this);
				}
			}
			// Each attempted platform whose result is not the success marker adds its name to a
			// failure list. For example, Qzone succeeding and Sina returning an error string gives
			// " 新浪微博  分享失败"; with no failures, the success text is shown.
			String share_result="";
			if(!qq_weibo_result.equals("") &&!qq_weibo_result.equals("mf_share_success")){
				share_result = share_result+" 腾讯微博  ";
			}
			if(!qq_qzone_result.equals("") &&!qq_qzone_result.equals("mf_share_success")){
				share_result = share_result+" QQ空间  ";
			}
			if(!sina_result.equals("") &&!sina_result.equals("mf_share_success")){
				share_result = share_result+" 新浪微博  ";
			}
			if(!renren_result.equals("") &&!renren_result.equals("mf_share_success")){
				share_result = share_result+" 人人网 ";
			}
			if(share_result.equals("")){
				share_result= "分享成功";
			}else{
				share_result= share_result+"分享失败";
			}
			// Results are cleared before the toast so a later run starts with all platforms marked
			// as not attempted.
			qq_weibo_result = "";
			qq_qzone_result = "";
			sina_result = "";
			renren_result = "";
			showToast(share_result);
			finish();
		}
	};
	
	/**
	 * Runs the network posts off the main thread in the fixed order Tencent Weibo, Qzone, Sina,
	 * Renren; each post finishes before the next starts.
	 */
	private Thread sendThread =new Thread(new Runnable(){

		@Override
		public void run() {
				if(qq_weibo_state == STATE_SELECTED){
					qq_weibo_result = sendToPlatform(2);
				}
				if(qq_qzone_state == STATE_SELECTED){
					qq_qzone_result = sendToPlatform(3);
				}
				if(sina_state == STATE_SELECTED){
					sina_result = sendToPlatform(1);
				}
				if(renren_state == STATE_SELECTED){
					renren_result = sendToPlatform(4);
				}
			// Results are handed to the UI thread through doresult; the message content is not
			// read there, only its arrival matters.
			Message msg = new Message();
			msg.obj="result";
			doresult.sendMessage(msg);
		}
	});
	
	/**
	 * Builds the post from the edited text plus the hidden suffix, turning each null content field
	 * into an empty string, then picks the platform call by code: 3 Qzone, 4 Renren, 1 Sina, 2
	 * Tencent Weibo. Any other code returns null.
	 */
	private String sendToPlatform(int platform){
		// Uses the stored access token and openId for the platform; rows reach STATE_SELECTED only
		// after checkPlatformState saw the platform as authorized.
		MFSnsUser user =MFSnsUtil.getOpenUser(this, platform);
		String result=null,eidtTextString,hideMessage,imageUrl,tittle,tittleUrl;
		if(contentEditText.getText() ==null){
			eidtTextString ="";
		}else{
			eidtTextString = contentEditText.getText().toString(); 
		}
		if(contentMessage.getHideContent()== null){
			hideMessage ="";
		}else{
			hideMessage = contentMessage.getHideContent().toString(); 
		}
		if(contentMessage.getImage() ==null){
			imageUrl ="";
		}else{
			imageUrl = contentMessage.getImage().toString(); 
		}
		if(contentMessage.getTitle() ==null){
			tittle ="";
		}else{
			tittle = contentMessage.getTitle().toString(); 
		}
		if(contentMessage.getUrl() ==null){
			tittleUrl ="";
		}else{
			tittleUrl = contentMessage.getUrl().toString(); 
		}
		if(platform == 3){
		// Qzone receives the full text with the suffix as the body, the image URL, title and link,
		// and the edited text alone as the last argument.
		result =MFSnsUtil.addShare(eidtTextString+hideMessage, 
				user.getAccessToken(), 
				user.getOpenId(), 
				imageUrl,
				tittle,
				tittleUrl,
				eidtTextString);
		}else if(platform == 4){
			result =MFSnsUtil.shareToRenRen(user.getAccessToken(),eidtTextString+hideMessage,tittleUrl);
		}else if(platform == 1){
			File imageFile;
			// Sina and Tencent Weibo post text only when there is no image. Otherwise they upload
			// the cached download for an http image or the local file for a path.
			if(contentMessage.getImage() ==null ||"".equals(contentMessage.getImage())){
				result = MFSnsUtil.upload(platform,eidtTextString+hideMessage, user.getAccessToken(), user.getOpenId());
			}else{
				if (isHttpImage) {
					imageFile = new File(getCachUrl());
				} else {
					imageFile = new File(contentMessage.getImage());
				}		
				result = MFSnsUtil.uploadWithPic(platform, eidtTextString+hideMessage, user.getAccessToken(), user.getOpenId(), imageFile);
			}
		}else if(platform == 2){
			File imageFile;
			if(contentMessage.getImage() ==null ||"".equals(contentMessage.getImage())){
				result = MFSnsUtil.upload(platform,eidtTextString+hideMessage, user.getAccessToken(), user.getOpenId());
			}else{
				if (isHttpImage) {
					imageFile = new File(getCachUrl());
				} else {
					imageFile = new File(contentMessage.getImage());
				}		
				result = MFSnsUtil.uploadWithPic(platform, eidtTextString+hideMessage, user.getAccessToken(), user.getOpenId(), imageFile);
			}
		}
		return result;
	}

	@SuppressLint("NewApi")
	private void setImage(final String url) {
		// Any string starting with "http" counts as remote. A cache hit shows the stored file and
		// marks it done at once; a miss starts DownloadTask and leaves imageDownDone false until
		// it finishes.
		if (url.startsWith("http")) {// 网络图片

			isHttpImage = true;
			if (getCach(url)) {
				imageDownDone = true;
				viewSetImage(getCachUrl(),shareImage);
			} else {
				DownloadTask task = new DownloadTask();
				task.execute(url);
			}

			} else {// 本地图片
				// A local path is ready right away, so sharing is not delayed.
				imageDownDone = true;		
				viewSetImage(url,shareImage);
			}
	}

	/**
	 * 判断是否存在缓存
	 */
	private boolean getCach(String key) {
		// Only one URL is remembered under "imageUrl", so a cache hit means this exact URL was the
		// last one downloaded successfully.
		SharedPreferences pre = getSharedPreferences("uploadImage", 0);
		String url = pre.getString("imageUrl", "");
		if (key.equals(url)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 存入缓存
	 */
	private void setCach(String key) {
		SharedPreferences sp = getSharedPreferences("uploadImage", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("imageUrl", key);
		// commit writes synchronously; this runs on the download thread, not the UI thread.
		editor.commit();
	}

	/**
	 * 获取图片缓存路径
	 */
	private String getCachUrl() {
		// getDir returns the app-private "cacheImg" directory, and the image always lives at the
		// same file name inside it.
		File file = getDir("cacheImg", 0);
		return file.getAbsolutePath().toString() + "/shareImg.cache";
	}

	
	//检查平台状态
	private int checkPlatformState(int platform){
		// Returns 0 if the platform is not authorized. If it is authorized, it returns 2 when the
		// "platform_state" preference for that code is "on", and 1 otherwise, with "off" as the
		// default.
		boolean weibo_authorize = MFSnsUtil.isAuthorized(this, platform);
		if(weibo_authorize){
			SharedPreferences sp = getSharedPreferences("platform_state", Context.MODE_PRIVATE);
			if(sp.getString("platform_state"+platform, "off").equals("on")){
				return 2;
			}else{
				return 1;
			}
		}else{
			return 0;
		}
		
	}
	
	
	
	@Override
	protected void onResume() {
		// The listener is told before the superclass handles the lifecycle step; onPause follows
		// the same order.
		if(shareListener!=null){
			shareListener.onResume(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(shareListener!=null){
			shareListener.onPause(this);
		}
		super.onPause();
	}

	

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Writes a single Tencent-wide flag, separate from the per-platform flags read by
	 * checkPlatformState.
	 */
	private void savePlatformSelected(String onOrOff){
		SharedPreferences sp = getSharedPreferences("to_tencent", Context.MODE_PRIVATE);
		SharedPreferences.Editor peditor = sp.edit();
		peditor.putString("to_tencent_state", onOrOff);
		peditor.commit();
	}
	
	@SuppressLint("NewApi")
	private void viewSetImage(String filePath,ImageView view){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Marks the file as high-density (240 dpi) without rescaling at decode time, so the bitmap
		// keeps that density.
		options.inDensity = DisplayMetrics.DENSITY_HIGH;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath,options);
		BitmapDrawable image = new BitmapDrawable(bitmap);
		// Setting the screen density as the drawable's target scales its drawn size by screen dpi
		// / 240. For example, a 100-pixel-wide image appears 200 pixels wide on a 480 dpi screen.
		image.setTargetDensity(getApplicationContext().getResources().getDisplayMetrics());
		view.setImageDrawable(image);
	}

	
	@Override
	public void onBackPressed() {
		// Back goes through the same delayed finish and fade-out as the on-screen close controls.
		back();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the login started by the most recent row click, if
		// there is one.
		if(ssoLogin!=null){
			ssoLogin.onActivityResult(requestCode, resultCode, data);
		}	
	}
	
}
