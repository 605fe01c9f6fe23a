/*
 * Splash screen that shows a skinned launcher image and, after a minimum stay of about STAY
 * seconds counted from onCreate, opens the guide on first run or the main screen otherwise. init
 * stores this instance in the static activity field and starts a PreloadThread with the time
 * already spent; the thread sleeps in 100 ms steps and then messages the static main-thread
 * handler, which reads Env.isFirstIn to pick the target. onDestroy clears the static field so a
 * late message does nothing.
 */
package com.telmelio.android.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.common.android.utils.AppUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.utils.InitUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.ToastUtils;

public class LauncherActivity extends BaseActivity {
	
	/**
	 * Set at the very start of onCreate so the preload thread can count setup time toward the
	 * stay.
	 */
	private long startTime;
	
	private long exitTime;

	/**
	 * 启动延期时间
	 */
	private static int STAY = 2;
	
	/**
	 * Static so the static handler can reach the screen; init sets it on create.
	 */
	private static Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		Env.isFirstIn = AppUtils.isFirstIn(getApplicationContext());
		/**
		 * Debug开关
		 */
		Mofang.setDebugEnable(true);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "启动页");
	}
	
	/**
	 * Static and bound to the main looper so it outlives any one instance; it returns early once
	 * activity has been cleared.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(activity == null){
				return;
			}
			if(Env.isFirstIn){
				IntentUtils.startOpeanAppActivity(activity,AppGuideActivity.class, null);
			}else{
				IntentUtils.startOpeanAppActivity(activity,MainActivity.class, null);
			}
		};  
	};
	
	@Override
	public void onBackPressed() {
		// Back handling continues only when DownloadUtils.onAppExist returns false; a second press
		// within 2000 ms releases both image fetchers and closes.
		if(!DownloadUtils.onAppExist(LauncherActivity.this)){
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.show(getApplication(),
						R.drawable.app_toast_failure, getString(R.string.app_exit));
				exitTime = System.currentTimeMillis();
			} else {
				ImageFetcherUtils.onDestroy(imageFetcher);
				ImageFetcherUtils.onDestroy(BaseFragment.getImageFetcher());
				imageFetcher = null;
				BaseFragment.setImageFetcher(null);
				super.onBackPressed();
				finish();
			}
		}
	}
	
	private static class PreloadThread extends Thread {
		
		private Handler handler;
		
		private long millis;
		
		public PreloadThread(Handler handler, long millis) {
			this.handler = handler;
			this.millis = millis;
		}
		
		public PreloadThread() {
		}

		@Override
		public void run() {
			try {
				// Example: millis starting at 350 takes 17 sleeps, ending at 2050, so the message
				// goes out about 2.05 s after onCreate; setup longer than 2000 ms skips the wait.
				while (millis <= STAY * 1000) {
					millis += 100;
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The no-argument constructor leaves handler null, so that thread only sleeps and
			// sends nothing.
			if(handler != null){
				handler.sendMessage(handler.obtainMessage());  
			}
		}
	};
	
	public static void initLauncher(Context context) {
		// Needs no activity: it refreshes Env.isFirstIn and starts a PreloadThread without a
		// handler.
		Env.isFirstIn = AppUtils.isFirstIn(context);
		new PreloadThread().start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// Clears the field only if it still points at this instance, so a newer launcher set by
		// init is kept.
		if(activity == this){
			activity = null;
		}
		super.onDestroy();
	}
	
	private void init() {
		Mofang.enableCrashCollector(this);
		activity = this;
		ImageView img = (ImageView) findViewById(R.id.launcher_img);
		SkinUtils.setSkin4Src(this, img, "app_launcher.jpg");
		InitUtils.initPreloadConfig(getApplicationContext());
		// Passing the elapsed time makes the total stay count from onCreate rather than from here.
		new PreloadThread(handler,System.currentTimeMillis() - startTime).start();
	}
}
