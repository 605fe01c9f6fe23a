/*
 * Sets up the app's main screen. On creation it restores status and services and restarts paused
 * downloads, then builds a fresh MGMainFragment and puts it into R.id.content. init runs from both
 * onCreate and onNewIntent, so each intent replaces the fragment. When the intent comes from a
 * download notification, init passes a tab position and a boolean flag to the fragment through its
 * arguments, after reading the file's status from the download database. onResume and onPause
 * report to JPush, and onResume also starts preloading and a background skin download. onDestroy
 * releases both image fetchers and clears shared state.
 */
package com.telmelio.android.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.com.pcgroup.android.bitmap.util.ImageFetcherUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;
import cn.jpush.android.api.JPushInterface;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.download.DownloadDBOperate;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.utils.InitUtils;
import com.telmelio.android.common.utils.ToastUtils;

/**
 * Main screen that hosts MGMainFragment in R.id.content. The static activity field holds the most
 * recently created instance and is cleared when that instance is destroyed.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at zero,
	 * so the first press always shows the toast.
	 */
	private long exitTime;

	private String openFragment;

	private boolean isClickNotification;
	private String downloadFileId;

	private MGMainFragment mainFragment;

	public static Activity activity;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStatus();
		setContentView(R.layout.app_main_activity);
		init(this.getIntent());
		activity = this;
	}

	private void initStatus() {
		InitUtils.initStatus(getApplicationContext());
		InitUtils.initService(this);
		// 恢复上次退出时暂停的下载
		DownloadUtils.reStartAllTask(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 预加载
		InitUtils.startPreload(getApplicationContext());

		// jpush统计
		JPushInterface.onResume(this);

		// A new thread runs the skin download on each resume, keeping network work off the main
		// thread; nothing joins or cancels it.
		new Thread(new Runnable() {
			public void run() {
				SkinUtils.downLoadNewSkins(getApplicationContext(),
						Interface.SKIN_CONFIG, Env.versionName);
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * 初始化activity
	 * @param intent
     */
	private void init(Intent intent) {
		// A new fragment is built on every call, so an intent arriving through onNewIntent
		// replaces the shown fragment instead of updating it.
		mainFragment = null;
		mainFragment = new MGMainFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (null != intent) {
			// 表示从notification点击跳转
			isClickNotification = intent.getBooleanExtra(
					"down_transfer_boolean_key", false);
			if (isClickNotification) {

				openFragment = intent
						.getStringExtra("down_transfer_string_key");
				downloadFileId = intent.getStringExtra("id");

				// 获得需要打开的fragment位置
				int tabPosition = mainFragment
						.getTabPositionByName(openFragment);

				// 传参数给mainFragment
				Bundle bundle = new Bundle();
				// The flag defaults to true and turns false only when a database record for the id
				// exists with status 5. Example: an id with no matching record keeps the flag
				// true.
				bundle.putBoolean("key_boolean", true);

				if (!TextUtils.isEmpty(downloadFileId)) {
					// 根据下载文件的id在数据库中查询出对应的下载文件
					DownloadDBOperate dbOperate = DownloadDBOperate
							.getInstance(getApplicationContext());
					DownloadFile downloadFile = dbOperate.getDownloadFile(
							"game_id", downloadFileId);

					// 如果点击的是下载完成的单击，传false，否则传true
					if (null != downloadFile) {
						int status = downloadFile.getStatus();

						if (5 == status) {
							bundle.putBoolean("key_boolean", false);
						}
					}
				}

				// The position comes from getTabPositionByName on a fragment that is not attached
				// yet. The arguments must be set before the transaction below commits.
				bundle.putInt("key_position", tabPosition);
				mainFragment.setArguments(bundle);
			}
		}

		ft.replace(R.id.content, mainFragment);
		// commitAllowingStateLoss lets the replace proceed even after state has been saved, as can
		// happen when called from onNewIntent; such a change may be lost if state is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// 判断退出
		if (DownloadUtils.onAppExist(this)) {
			// When onAppExist returns true, it has handled the back press and nothing else happens
			// here.
			return;
		} else {
			// Example: presses at t=0 and t=1500 ms finish the activity. With presses at t=0 and
			// t=2500 ms, the second press only shows the toast again and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000L) {
				ToastUtils.show(getApplication(),
						R.drawable.app_toast_failure, getString(R.string.app_exit));
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ImageFetcherUtils.onDestroy(imageFetcher);
		// Both the activity's own fetcher and the static one shared through BaseFragment are
		// destroyed and then nulled.
		ImageFetcherUtils.onDestroy(BaseFragment.getImageFetcher());

		imageFetcher = null;
		BaseFragment.setImageFetcher(null);
		Env.appRunning = false;
		// The field is cleared only if it still points to this instance, so a newer instance's
		// reference survives the destruction of an older one.
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		init(intent);
	}
}
