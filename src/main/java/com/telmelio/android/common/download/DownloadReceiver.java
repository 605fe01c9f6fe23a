/*
 * Passes every broadcast it receives, unchanged, to DownloadUtils.onReceiveDownloadReceiveMsg.
 * DownloadReceiverListener takes the file together with formatted speed and remaining-time
 * strings.
 */
package com.telmelio.android.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收DownloadService发出的下载进度广播（com.telmelio.android.download.receiver），转给DownloadUtils分发到各列表
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadUtils.onReceiveDownloadReceiveMsg(intent);
	}

	/**
	 * 下载进度监听，speed为下载速度，life为剩余时间
	 */
	public interface DownloadReceiverListener {
		public void onReceive(DownloadFile downloadFile, String speed, String life);
	}
}
