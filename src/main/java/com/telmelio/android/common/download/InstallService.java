/*
 * Handles package-added and package-removed intents delivered as service starts, and matches each
 * one to a download record by package name. When a package is added, it records the app, may
 * delete its apk, sets the record's status to 6 and refreshes its notification. Half a second
 * later it cancels that notification and saves the record. When a package is removed, it drops the
 * app record and then either keeps the download record with status 5 or deletes it, depending on
 * whether the apk file still exists. All database access goes through the shared static
 * DownloadDBOperate.dbOperate.
 */
package com.telmelio.android.common.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.utils.SettingUtils;

public class InstallService extends Service{
	private Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		onStartRecervice(intent);
	}

	private void onStartRecervice(Intent intent) {
		// Called before the null check, so DownloadUtils also receives null intents.
		DownloadUtils.onReceiveInstallMsg(intent);
		if (intent != null) {
			// 得到广播中得到的数据，并得到当前被安装的应用名称
			String action = intent.getAction();
			// Strips the "package:" scheme from the data string, so "package:com.example.game"
			// becomes "com.example.game".
			String packageName = intent.getDataString().substring("package:".length());

			// Sets the shared static instance that the rest of this method and the delayed
			// runnable read.
			DownloadDBOperate.dbOperate = DownloadDBOperate.getInstance(InstallService.this);
			final DownloadFile downloadFile = DownloadDBOperate.dbOperate.getDownloadFile("game_package_name", packageName);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			    if (null != downloadFile) {
				Mofang.onEvent(this,"app_operate", "安装app");
	                        AppInfo appInfo = new AppInfo();
	                        // Appending "" turns a null apk name into the text "null"; "game.apk"
	                        // becomes "game".
	                        appInfo.setAppName((downloadFile.getApkName() + "").replace(".apk", ""));
	                        appInfo.setPackageName(packageName);
	                        String androidVersionCode = downloadFile.getAndroidVersionCode();
	                        // The version code is only set when the stored text is an integer;
	                        // otherwise AppInfo keeps its default.
	                        if (DownloadUtils.isIntNumber(androidVersionCode)) {
	                            appInfo.setVersionCode(Integer.parseInt(androidVersionCode));
	                        }
	                        appInfo.setVersionName(downloadFile.getAndroidVersion());
	                        InstallUtils.addAppInfo(InstallService.this, appInfo);
				    
				    if (SettingUtils.isAutoDeleteApk(InstallService.this)) {
					FileUtils.deleteByPackageName(InstallService.this, packageName);
				    }
				    
				    downloadFile.setStatus(6);
				    final DownloadNFMG nfManger = DownloadNFMG.getInstance();
				    nfManger.updateNotification(InstallService.this, downloadFile);
				    
				    // The notification is cancelled and the record saved 500 ms later on this
				    // service's handler, after updateNotification has shown status 6.
				    handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					    nfManger.cancelNotification(InstallService.this, downloadFile.getId());
					    DownloadDBOperate.dbOperate.update(downloadFile, "安装完成");
					}
				    }, 500);
			    }
			    // Runs even when no download record matched, so the service stops after every add
			    // intent.
			    this.stopSelf();
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if(!TextUtils.isEmpty(packageName)) {
				    InstallUtils.removeAppInfo(InstallService.this, packageName);
				    DownloadFile saveDownloadFile = DownloadDBOperate.dbOperate.getDownloadFile("game_package_name", packageName);
				    if(null != saveDownloadFile) {
					// If the apk is still on disk, the record stays with status 5. If not, nothing
					// is left to install, so the record is deleted.
					if(FileUtils.isExist(saveDownloadFile.getApkName())) {
						saveDownloadFile.setStatus(5);
						DownloadDBOperate.dbOperate.update(saveDownloadFile, "卸载完成");
					}else {
						DownloadDBOperate.dbOperate.delete(saveDownloadFile.getId());
					}
				    }
				}
				this.stopSelf();
			}
		}
	}
}
