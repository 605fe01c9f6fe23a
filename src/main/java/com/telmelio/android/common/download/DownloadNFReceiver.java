/*
 * Forwards a notification button tap to the download service, passing the download id carried in
 * the broadcast extra.
 */
package com.telmelio.android.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * @function 状态栏动作事件分发
 * 
 *
 */
public class DownloadNFReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadUtils.startDownloadServiceInNFReceive(context, 
				intent.getStringExtra(DownloadParams.TRANSFER_ID));
	}
}
