/*
 * Shows the app's settings screen: five toggles mirror flags read from Env and write changes
 * through SettingUtils with a toast and an analytics event, while row clicks open child screens,
 * clear the cache, or log out after a confirmation dialog. onCreate fills every view field in
 * initView before registerListener attaches listeners to those fields. One CompoundButton listener
 * and one click listener are shared by all controls and branch on the view id. Each onResume
 * refreshes the two account-binding icon pairs and asks the feedback service for new replies,
 * toggling the suggestion badge through a Handler.
 */
package com.telmelio.android.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.feedback.MFFeedback;
import com.velrelin.android.basic.feedback.MFFeedbackReplyListener;
import com.velrelin.android.basic.feedback.MFFeedbackService;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.InstallUtils;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.SettingUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.common.widget.dialog.CustomDialog;
import com.telmelio.android.common.widget.dialog.CustomDialogListener;
import com.telmelio.android.common.widget.dialog.WaitDialog;

import java.util.List;

/**
 * 设置界面
 */
public class PersonalSettingsActivity extends BaseActivity {

	private RelativeLayout topBannerlayout;
	private LinearLayout btnBack;
	private TextView title;

	private ToggleButton btnNotifyIfNoWifi;
	private ToggleButton btnDeleteApk;
	private ToggleButton btnAutoInstall;
	private ToggleButton btnArticleGesture;
	private ToggleButton btnPushMsg;

	private LinearLayout llBindOtherAccount;
	private ImageView ivSinaDefault;
	private ImageView ivSinaAuthed;
	private ImageView ivQQDefault;
	private ImageView ivQQAuthed;

	private LinearLayout llClearCache;
	private TextView tvCacheSize;

	private LinearLayout llSuggestion;
	private ImageView ivSuggestionMessageMark;

	private LinearLayout llAboutUs;

	private LinearLayout llLogout;

	/**
	 * Binding flags are recomputed on every onResume and only decide which icon of each pair is
	 * visible.
	 */
	private boolean isBindSina = false;
	private boolean isBindTencent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_settings_activity);
		// initView must run first, because registerListener calls setters on the fields it fills
		// and they would still be null.
		initView();
		registerListener();
	}

	private void registerListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// A zero enter animation with a fade-out exit replaces the default transition when
				// this screen closes.
				overridePendingTransition(0, R.anim.right_fade_out);
			}
		});
		llBindOtherAccount.setOnClickListener(mOnClickListener);
		btnNotifyIfNoWifi.setOnCheckedChangeListener(mOnCheckedChangedListener);
		btnDeleteApk.setOnCheckedChangeListener(mOnCheckedChangedListener);
		btnAutoInstall.setOnCheckedChangeListener(mOnCheckedChangedListener);
		btnArticleGesture.setOnCheckedChangeListener(mOnCheckedChangedListener);
		btnPushMsg.setOnCheckedChangeListener(mOnCheckedChangedListener);
		llClearCache.setOnClickListener(mOnClickListener);
		llAboutUs.setOnClickListener(mOnClickListener);
		llSuggestion.setOnClickListener(mOnClickListener);
		llLogout.setOnClickListener(mOnClickListener);
	}

	private void initView() {
		topBannerlayout = (RelativeLayout) findViewById(R.id.app_top_banner_layout);
		topBannerlayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
		SkinUtils.setSkin(getApplicationContext(), topBannerlayout, "app_top_banner_layout_bg.png");
		btnBack = (LinearLayout) findViewById(R.id.app_top_banner_left_layout);
		title = (TextView) findViewById(R.id.app_top_banner_left_text);
		title.setText("设置");

		btnNotifyIfNoWifi = (ToggleButton) findViewById(R.id.personal_settings_btn_notify_if_no_wifi);
		// Toggles are seeded from the in-memory Env flags before registerListener runs, so seeding
		// fires no listener: no toast, no write, no event.
		btnNotifyIfNoWifi.setChecked(Env.isNoWifiDownload);
		
		btnDeleteApk = (ToggleButton) findViewById(R.id.personal_settings_btn_delete_apk);
		btnDeleteApk.setChecked(Env.isAutoDeleteApk);
		
		btnAutoInstall = (ToggleButton) findViewById(R.id.personal_settings_btn_auto_install);
		// Auto-install shows as checked only on a rooted device; on any other device it starts
		// unchecked whatever Env holds.
		if(InstallUtils.isRoot()){
			btnAutoInstall.setChecked(Env.isAutoInstallApk);
		}else{
			btnAutoInstall.setChecked(false);
		}
		
		btnArticleGesture = (ToggleButton) findViewById(R.id.personal_settings_btn_article_gesture);
		btnArticleGesture.setChecked(Env.isOpenArticleGesture);
		
		btnPushMsg = (ToggleButton) findViewById(R.id.personal_settings_btn_push_msg);
		btnPushMsg.setChecked(Env.isOpenPushMsg);

		llBindOtherAccount = (LinearLayout) findViewById(R.id.personal_settings_ll_bind_other_account);

		ivSinaDefault = (ImageView) findViewById(R.id.personal_settings_iv_sina_default);
		ivSinaAuthed = (ImageView) findViewById(R.id.personal_settings_iv_sina_authed);
		ivQQDefault = (ImageView) findViewById(R.id.personal_settings_iv_tencent_default);
		ivQQAuthed = (ImageView) findViewById(R.id.personal_settings_iv_tencent_authed);

		llClearCache = (LinearLayout) findViewById(R.id.personal_settings_ll_clear_cache);
		tvCacheSize = (TextView) findViewById(R.id.personal_settings_tv_cache_size);
		// The label is the cache size string followed by "M"; for example a size of "2.5" shows
		// "2.5M".
		tvCacheSize.setText(SettingUtils.getCacheSize(getApplicationContext()) + "M");

		llSuggestion = (LinearLayout) findViewById(R.id.personal_settings_ll_suggestion);
		
		ivSuggestionMessageMark = (ImageView) findViewById(R.id.personal_settings_iv_suggestion_message_mark);
		
		llAboutUs = (LinearLayout) findViewById(R.id.personal_settings_ll_about_us);
		
		llLogout = (LinearLayout) findViewById(R.id.personal_settings_ll_logout);
	}

	/**
	 * Shared by all five toggles: each branch persists the new state through SettingUtils, shows
	 * "已开启" or "已关闭", and logs a "setting" event. The ifs are not chained with else, but the ids
	 * are distinct, so at most one branch matches a given button.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.personal_settings_btn_notify_if_no_wifi) {// 非wifi环境下 下载提醒
				if (isChecked) {
					SettingUtils.setNoWifiDownLoad(getApplicationContext(), true);
					ToastUtils.show(getApplicationContext(), "已开启");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "非WIFI环境下下载提醒-开启");
				} else {
					SettingUtils.setNoWifiDownLoad(getApplicationContext(), false);
					ToastUtils.show(getApplicationContext(), "已关闭");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "非WIFI环境下下载提醒-关闭");
				}
			}
			if (id == R.id.personal_settings_btn_delete_apk) {// 安装完成后删除安装包
				if (isChecked) {
					SettingUtils.setAutoDeleteApk(getApplicationContext(), true);
					ToastUtils.show(getApplicationContext(), "已开启");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "安装完成后删除安装包-开启");
				} else {
					SettingUtils.setAutoDeleteApk(getApplicationContext(), false);
					ToastUtils.show(getApplicationContext(), "已关闭");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "安装完成后删除安装包-关闭");
				}
			}
			if (id == R.id.personal_settings_btn_auto_install) {// 自动安装
				if (isChecked) {
					// Root is checked again at toggle time rather than relying on the check made
					// in initView.
					if(InstallUtils.isRoot()){
						SettingUtils.setAutoInstallApk(getApplicationContext(), true);
						ToastUtils.show(getApplicationContext(), "已开启");
						Mofang.onEvent(PersonalSettingsActivity.this, "setting", "自动安装-开启");
					}else{
						ToastUtils.show(getApplicationContext(), "手机未root");
						// Unchecking the button here re-enters this listener with isChecked false,
						// so after the "not rooted" toast the else branch also writes false, shows
						// "已关闭" and logs the off event.
						btnAutoInstall.setChecked(false);
					}
					
				} else {
					SettingUtils.setAutoInstallApk(getApplicationContext(), false);
					ToastUtils.show(getApplicationContext(), "已关闭");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "自动安装-关闭");
				}
			}
			if (id == R.id.personal_settings_btn_article_gesture) {// 开启文章手势
				if (isChecked) {
					SettingUtils.setOpenArticleGesture(getApplicationContext(), true);
					ToastUtils.show(getApplicationContext(), "已开启");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "手势操作-开启");
				} else {
					SettingUtils.setOpenArticleGesture(getApplicationContext(), false);
					ToastUtils.show(getApplicationContext(), "已关闭");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "手势操作-关闭");
				}
			}
			if (id == R.id.personal_settings_btn_push_msg) {// 开启PUSH
				if (isChecked) {
					SettingUtils.setOpenPushMsg(getApplicationContext(), true);
					ToastUtils.show(getApplicationContext(), "已开启");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "推送-开启");
				} else {
					SettingUtils.setOpenPushMsg(getApplicationContext(), false);
					ToastUtils.show(getApplicationContext(), "已关闭");
					Mofang.onEvent(PersonalSettingsActivity.this, "setting", "推送-关闭");
				}
			}
		}

	};
	/**
	 * Shared handler for the five clickable rows; the bind, suggestion and about rows only start
	 * their activities with no extras.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.personal_settings_ll_bind_other_account) {// 绑定其他账号
				IntentUtils.startActivity(PersonalSettingsActivity.this, BindAccountActivity.class, null);
			}
			if (id == R.id.personal_settings_ll_clear_cache) {// 清理缓存
				// The size is compared as text, so only the exact string "0.0" counts as empty and
				// shows the "no cache" toast; any other value, such as "0.01", opens the
				// confirmation dialog.
				if (!"0.0".equals(SettingUtils.getCacheSize(getApplicationContext()))) {
					// The Handler is created on the UI thread inside the click, so its messages
					// and the delayed runnable run there and may update tvCacheSize.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							tvCacheSize.setText(SettingUtils.getCacheSize(getApplicationContext()) + "M");
						};
					};
					final WaitDialog waitDialog = new WaitDialog(PersonalSettingsActivity.this);
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (waitDialog != null) {
								waitDialog.cancel();
							}
						}
					};
					CustomDialog dialog = new CustomDialog(PersonalSettingsActivity.this, "确认清除？", new CustomDialogListener() {

						@Override
						public void onSure() {
							// Steps in order: show the spinner, run cleanCache with the Handler,
							// post message 0 so the label re-reads the size, switch the dialog to
							// its success state, then cancel it after 1000 ms through the
							// runnable.
							waitDialog.show("正在处理......", true, null);
							SettingUtils.cleanCache(getApplicationContext(), imageFetcher, handler);
							handler.sendEmptyMessage(0);
							waitDialog.show("处理完成", false, R.drawable.app_toast_sucess);
							handler.postDelayed(runnable, 1000);// 1秒钟后关闭pop
						}

						@Override
						public void onCancle() {
						}
					});
					dialog.show();
				} else {
					ToastUtils.show(PersonalSettingsActivity.this, "暂无缓存");
				}
			}
			if (id == R.id.personal_settings_ll_suggestion) {// 意见反馈
				IntentUtils.startActivity(PersonalSettingsActivity.this, FeedBackActivity.class, null);
			}
			if(id == R.id.personal_settings_ll_about_us){//关于我们
				IntentUtils.startActivity(PersonalSettingsActivity.this, AboutActivity.class, null);
			}
			if(id == R.id.personal_settings_ll_logout){//注销
				// Confirmation is only offered to a logged-in user; otherwise the only effect is
				// the "请先登录" toast.
				if(AccountUtils.isLogin(PersonalSettingsActivity.this)){//已经登录
					CustomDialog customDialog = new CustomDialog(PersonalSettingsActivity.this, "确认注销？", new CustomDialogListener() {
						
						@Override
						public void onSure() {
							// After logging out the screen stays open and only a toast confirms
							// it.
							AccountUtils.logOut(PersonalSettingsActivity.this);
							ToastUtils.show(PersonalSettingsActivity.this, "已注销");
						}
						
						@Override
						public void onCancle() {
						}
					});
					customDialog.show();
				}else{
					ToastUtils.show(PersonalSettingsActivity.this, "请先登录");
				}
			}
		}
	};
	
	/**
	 * Queries the feedback service and maps the result to badge visibility: new replies post 1 and
	 * show the badge, nothing new posts 0 and hides it, and any other value also hides it. Routing
	 * through the Handler makes the visibility change run on the thread that created it, which is
	 * the UI thread in onResume.
	 */
	private void initMessage(){
		final Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					ivSuggestionMessageMark.setVisibility(View.VISIBLE);
					break;
				case 0:
					ivSuggestionMessageMark.setVisibility(View.GONE);
					break;
				default:
					ivSuggestionMessageMark.setVisibility(View.GONE);
					break;
				}
			}
		};

		MFFeedbackService.update(PersonalSettingsActivity.this, new MFFeedbackReplyListener() {

			@Override
			public void onDetectedNothing() {
				updateHandler.sendEmptyMessage(0);
			}

			@Override
			public void onDetectedNewReplies(List<MFFeedback> replies) {
				updateHandler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Each resume increments the settings counter asynchronously and reports the page to
	 * analytics, then refreshes the state below, so coming back from a child screen updates the
	 * icons and the badge.
	 */
	protected void onResume() {
		super.onResume();
		CountUtils.incCounterAsyn(Config.COUNT_SETTING);
		Mofang.onResume(PersonalSettingsActivity.this, "设置");

		isBindSina = MFSnsUtil.isAuthorized(this, 1);// 是否已绑定新浪
		isBindTencent = MFSnsUtil.isAuthorized(this, 3);// 是否绑定腾讯

		// Exactly one icon of each pair is visible: the authed one when bound, the default one
		// otherwise.
		if (isBindSina) {
			ivSinaAuthed.setVisibility(View.VISIBLE);
			ivSinaDefault.setVisibility(View.GONE);
		} else {
			ivSinaAuthed.setVisibility(View.GONE);
			ivSinaDefault.setVisibility(View.VISIBLE);
		}

		if (isBindTencent) {
			ivQQAuthed.setVisibility(View.VISIBLE);
			ivQQDefault.setVisibility(View.GONE);
		} else {
			ivQQAuthed.setVisibility(View.GONE);
			ivQQDefault.setVisibility(View.VISIBLE);
		}
		
		// Runs on every resume, so each return to this screen starts a new feedback query with a
		// new Handler.
		initMessage();
	}

	protected void onPause() {
		super.onPause();
		// Matches the analytics resume call made in onResume.
		Mofang.onPause(PersonalSettingsActivity.this);
	}

}
