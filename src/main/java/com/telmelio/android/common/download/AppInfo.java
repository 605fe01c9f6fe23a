/*
 * Plain bean for one installed app's name, package and version, filled by InstallUtils.getAppInfo
 * from PackageManager data.
 */
package com.telmelio.android.common.download;

/**
 * 已安装应用的信息，用于判断列表中的游戏是否已安装或需要更新
 */
public class AppInfo {

	private String appName;

	private String packageName;

	/**
	 * Holds the integer versionCode from PackageInfo, which is the value to compare when checking
	 * for an update.
	 */
	private int versionCode;

	private String versionName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
