/*
 * Base activity that shares one lazily created image fetcher among all subclasses, reports JPush
 * notification opens, and tracks whether the app went to the background. onCreate and onResume
 * each create the static fetcher if it is missing, using whatever buildParams hold at that moment,
 * so setLoadedImgSize only matters before the first creation. The scroll listener pauses that
 * fetcher during flings. onResume records the class name that onBackPressed checks when the app
 * was not already running, and onStop hides the keyboard and sets isHomeBack when another
 * package's activity is on top.
 */
package com.telmelio.android.common.base;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.android.framework.http.client.AsyncHttpClient;
import cn.com.pcgroup.common.android.utils.BitmapDecoder;
import cn.jpush.android.api.JPushInterface;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.main.LauncherActivity;
import com.telmelio.android.main.MainActivity;

import java.util.List;

/**
 * 该类实现判断应用是否在后台
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Static, so every BaseActivity subclass shares one fetcher; it is created once and this class
	 * never resets it.
	 */
	protected static ImageFetcher imageFetcher;
	protected ImageFetcherUtils.BuildParams buildParams; // 图片加载控制参数类
	public static Intent intent; // 本地缓存Intent(静态的)
	/**
	 * Set true in onStop when another package's activity is on top; this class never sets it back
	 * to false.
	 */
	public static boolean isHomeBack = false;//home键后台
	private boolean isPush; // 是否由jpush打开
	private String pushId; // jpushId
	/**
	 * Holds this class's simple name after onResume and is cleared by onBackPressed once it has
	 * taken the push return path.
	 */
	private String isPushActivity;// 是否为推送打开的activity名称
	// 判断键盘是否显示标示位
	private boolean isHide = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (imageFetcher == null) {
			// 初始化加载图片工具
			imageFetcher = ImageFetcherUtils.instanceImageFecher(this,
					getSupportFragmentManager(), buildParams);
		}

		Intent intent = getIntent();
		if (intent != null) {
			// A push-opened intent carries key_boolean set to true; the open is reported only when
			// jpush_id is non-empty.
			isPush = intent.getBooleanExtra("key_boolean", false);
			if (isPush) {
				pushId = intent.getStringExtra("jpush_id");
				if (!TextUtils.isEmpty(pushId)) {
					// 统计jpush数量
					JPushInterface.reportNotificationOpened(this, pushId);
				}
			}

		}
	}

	/**
	 * 统一设置加载到界面的图片大小
	 * 
	 * @param w
	 *            图片宽
	 * @param h
	 *            图片高
	 */
	protected void setLoadedImgSize(int w, int h) {
		buildParams = new ImageFetcherUtils.BuildParams();
		buildParams.setImgSize(w, h);
	}

	/**
	 * Uses imageFetcher without a null check, so it must be called after onCreate has created the
	 * fetcher.
	 */
	protected void setLoadingImgSize(int w, int h, int resId) {
		imageFetcher.setLoadingImage(BitmapDecoder.decodeBitmapFromResource(getResources(),
				resId, w, h));
	}

	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				imageFetcher.setPauseWork(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageFetcher.setPauseWork(false);
				break;
			// Image work pauses only while flinging; idle and touch scrolling both resume it.
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				imageFetcher.setPauseWork(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (imageFetcher == null) {
			// 初始化加载图片工具
			imageFetcher = ImageFetcherUtils.instanceImageFecher(this,
					getSupportFragmentManager(), buildParams);
		}
		// Because this stores the instance's own class name, the equality check in onBackPressed
		// holds whenever onResume has run since the last back press.
		isPushActivity = getClass().getSimpleName();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 规范Activity的取消网络请求避免异步的发生的空指针现象，并及时回收连接(同步)
		AsyncHttpClient.getHttpClientInstance().cancelRequests(
				this, true);
	}

	/**
	 * 按钮按下时的销毁界面的状态
	 */
	@Override
	public void onBackPressed() {
		// When Env.appRunning is false, the first back press after onResume initialises the
		// launcher and starts MainActivity; a later one just finishes with the fade-out.
		if (!Env.appRunning) {
			// 通过jpush跳入的时候需要执行一次main的过程
			if (isPushActivity != null
					&& isPushActivity.equals(getClass().getSimpleName())) {
				isPushActivity = null;
				// jpush没有初始化
				LauncherActivity.initLauncher(this);
				// 关闭应用时需要跳入主的Activity
				Intent intent = new Intent(this, MainActivity.class);
				IntentUtils.startActivity(this, intent);
			} else {
				finish();
				overridePendingTransition(0, R.anim.right_fade_out);
			}
		}
		// Runs on every path, so this activity always finishes with the right_fade_out exit
		// animation.
		finishActivity();
	}

	/***
	 * 退出的动画
	 */
	public void finishActivity() {
		finish();
		overridePendingTransition(0, R.anim.right_fade_out);
	}

	/***
	 * 判断应用是否在后台
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// 隐藏软键盘
		hideSoftInput();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is asked for; if its top activity belongs to another package, the app
		// is treated as sent to the background.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo != null && !taskInfo.isEmpty()) {
			if (!taskInfo.get(0).topActivity.getPackageName().equals(
					this.getPackageName()))
				isHomeBack = true;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// Callers can switch this off through isHideSoftInput(false).
		if (isHide) {
			if (BaseActivity.this != null
					&& BaseActivity.this.getCurrentFocus() != null
					&& getWindow() != null) {
				// Focus is cleared first, then the keyboard is hidden using the decor view's
				// window token.
				getWindow().getDecorView().clearFocus();
				InputMethodManager keyboard = (InputMethodManager) getApplicationContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if (keyboard != null) {
					keyboard.hideSoftInputFromWindow(getWindow()
							.getDecorView().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * 键盘是否隐藏
	 * 
	 * @param isHide
	 */
	public void isHideSoftInput(boolean isHide) {
		this.isHide = isHide;
	}
}
