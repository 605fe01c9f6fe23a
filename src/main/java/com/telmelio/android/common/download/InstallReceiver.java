/*
 * Lets package added and removed broadcasts through and restarts each as an InstallService command
 * carrying the same action and package Uri.
 */
package com.telmelio.android.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收应用安装、卸载的系统广播，交给InstallService处理
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)
				|| Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// 覆盖安装时先收到的卸载广播不处理
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
					&& intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			// The work goes to a service because a receiver's onReceive has to return quickly.
			Intent service = new Intent(context, InstallService.class);
			service.setAction(action);
			service.setData(intent.getData());
			context.startService(service);
		}
	}

	/**
	 * 安装、卸载监听，action为广播的action，packageName为包名
	 */
	public interface InstallReceiverListener {
		public void onReceive(String action, String packageName);
	}
}
