/*
 * Activity drawn with the shared dialog layout that asks whether to allow a download off WiFi for
 * the DownloadFile in the serializable extra "downloadFile". Confirming saves the no-WiFi setting
 * as true, passes the file to DownloadUtils.onSdkDownload with no listener and finishes;
 * cancelling only finishes.
 */
package com.telmelio.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.utils.SettingUtils;

/**
 * 模拟一个非wifi下载的提示对话框
 */

public class SdkNoWifiDialog extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The cast throws if the extra holds another type; a missing extra gives null, which is
		// passed on unchanged. The variable is final because the confirm listener captures it.
		final DownloadFile downloadFile = (DownloadFile) intent
				.getSerializableExtra("downloadFile");
		// 跟外面的dialog一致
		setContentView(R.layout.app_dialog_layout);

		TextView title = (TextView) findViewById(R.id.app_dialog_title);
		title.setText("当前非WiFi网络,是否开启非WiFi下载?");
		LinearLayout sure = (LinearLayout) findViewById(R.id.app_dialog_sure_layout);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The setting is written before the download is requested, and both calls use this
				// activity as context.
				SettingUtils.setNoWifiDownLoad(SdkNoWifiDialog.this, true);
				DownloadUtils.onSdkDownload(SdkNoWifiDialog.this, downloadFile,
						null);
				finish();
			}
		});
		LinearLayout cancel = (LinearLayout) findViewById(R.id.app_dialog_cancel_layout);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
