/*
 * Startup helpers that prepare app-wide state, push, updates and preloading. initStatus copies
 * user settings into Env flags, empties the local gift table, resets fragment counters and
 * notifies the download module. initService reads Env.isOpenPushMsg, so it should run after
 * initStatus. initPreloadConfig fills the shared maps with signed URL to file-name entries.
 * startPreload downloads every entry 10 s later and reads maps at that time, so entries added
 * before the delay ends are included.
 */
package com.telmelio.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.MofangAlarm;
import com.velrelin.android.basic.update.MFUpdateService;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.download.DownloadUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 初始化调用接口
 *
 */
public class InitUtils {

	/** Key used to sign requests */
	private static final String GIFT_APP_KEY = "YOUR_GIFT_APP_KEY";

	public InitUtils() {
	}

	public static void initStatus(Context context) {
		// The running flag is set even when context is null; the settings are read only when a
		// context is given.
		Env.appRunning = true;
		if (context != null) {
			Env.isOpenPushMsg = SettingUtils.isOpenPushMsg(context);
			Env.isAutoInstallApk = SettingUtils.isAutoInstallApk(context);
			Env.isAutoDeleteApk = SettingUtils.isAutoDeleteApk(context);
			Env.isNoWifiDownload = SettingUtils.isNoWifiDownLoad(context);
			Env.isOpenArticleGesture = SettingUtils
					.isOpenArticleGesture(context);
		}
		// The gift table is emptied on every launch, so GiftUtils lookups start with no rows.
		DataBaseUtils.clearTable("book_gift_sync_table");
		FragmentCountUtils.initFragmentCountMap();
		DownloadUtils.onStartApp(context);
	}

	public static void initService(Activity activity) {
		MofangAlarm.startMofangAlarm(activity);
		JPushInterface.setDebugMode(true);
		// A first launch registers JPush and sets the device id as the alias. Later launches
		// resume or stop push according to the saved setting.
		if (Env.isFirstIn) {
			initJPush(activity);
		} else {
			resumeJPush(activity);
		}
		List<String> lists = Config.filtMarkets;
		// Auto-update is skipped only when a non-empty filter list contains the install channel.
		// For example, with the list {a, b}, channel b gets no update and channel c does.
		if (lists != null && !lists.isEmpty() && !lists.contains(Env.installChannel)) {
			startAutoUpdate(activity);
		} else if (lists == null || lists.isEmpty()) {
			startAutoUpdate(activity);
		}
	}

	private static void initJPush(Activity activity) {
		if (activity != null) {
			JPushInterface.init(activity);
			String alias = Mofang.getDevId(activity);
			JPushInterface.setAlias(activity, alias, null);
		}
	}

	private static void resumeJPush(Activity activity) {
		if (activity != null) {
			if (Env.isOpenPushMsg) {
				JPushInterface.resumePush(activity);
			} else {
				JPushInterface.stopPush(activity);
			}
		}
	}

	private static void startAutoUpdate(Activity activity) {
		MFUpdateService.setDefaultUpdateDialpg(false);
		MFUpdateService.autoUpdate(activity, R.string.app_name,
				R.drawable.app_icon);
	}

	/**
	 * Shared by initPreloadConfig and startPreload: keys are request URLs and values are local
	 * file names, and putting the same URL again replaces the older name.
	 */
	public static HashMap<String, String> maps = new HashMap<String, String>();

	public static void initPreloadConfig(Context context) {
		// The URL is the endpoint, then "?", then the signature of an empty parameter string.
		String signString = Interface.SERACH_HOT + "?"
				+ MD5.signParamString(GIFT_APP_KEY, "");
		maps.put(signString, "search_hot.config");

	}

	public static void startPreload(final Context context) {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(context!=null&&maps!=null){
					Set<?> entrySet = maps.entrySet();
					Iterator<?> iterator = entrySet.iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
								.next();
						String url = entry.getKey();
						String fileName = entry.getValue();
						InternalConfigUtils.loadDataSaveToLocal(context,
								url, fileName);
					}
				}
			}
		}, 10 * 1000);
	}



}
