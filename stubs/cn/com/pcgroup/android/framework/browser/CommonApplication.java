/*
 * Stand-in for the maker's framework class
 * cn.com.pcgroup.android.framework.browser.CommonApplication; written from this project's calls
 * (BaseApplication, TelmeLioApplication).
 */
package cn.com.pcgroup.android.framework.browser;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.com.pcgroup.android.framework.cache.CacheManager;

/**
 * Application base that collects screen, package and channel facts in onCreate and prepares the
 * framework's cache directories.
 */
public class CommonApplication extends Application {

	/** Manifest application meta-data holding the install channel. */
	private static final String CHANNEL_META_DATA = "MOFANG_CHANNEL";
	private static final String DEFAULT_CHANNEL = "default";

	public int screenWidth;
	public int screenHeight;
	public int statusBarHeight;
	public int versionCode;
	public float density;
	public String packageName;
	public String versionName;
	public String schema;
	public String sdName;
	public String installChannel;

	/** Name of the app's folder for its files (cache, logs, downloads). */
	public void setSdName(String sdName) {
		this.sdName = sdName;
	}

	/** The app's URI scheme for deep links. */
	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate() {
		super.onCreate();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;

		packageName = getPackageName();
		PackageManager pm = getPackageManager();
		installChannel = DEFAULT_CHANNEL;
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.get(CHANNEL_META_DATA) != null) {
				installChannel = String.valueOf(appInfo.metaData.get(CHANNEL_META_DATA));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// our own package is always installed
		}

		CacheManager.init(this, sdName);
	}
}
