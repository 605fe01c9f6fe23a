/*
 * Handles an external download request passed as a JSON string in the miniu-sdk-download extra,
 * using an empty layout as content. init parses the JSON into a DownloadFile and builds its save
 * path under DownloadParams.DOWN_PATH. It continues only when the canonical path stays inside that
 * directory; otherwise, or when the JSON is bad, the activity finishes. onInit looks up the file's
 * record by id and either starts a download or shows a toast, depending on the stored status.
 * download passes the request to DownloadUtils.onSdkDownload with a listener when the network is
 * not WiFi.
 */
package com.telmelio.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.download.DownloadDBOperate;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadParams;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.download.NetworkUtils;
import com.telmelio.android.common.utils.JsonTypeUtils;
import com.telmelio.android.common.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK接入
 */

public class SdkActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(getApplicationContext());

		setContentView(layout);

		init();
	}

	/**
	 * 初始化
	 */

	private void init() {
		Intent intent = getIntent();
		// Stays false whenever a check fails, so the activity finishes instead of staying on an
		// empty screen.
		boolean started = false;

		if (intent != null) {
			String content = intent
					.getStringExtra("miniu-sdk-download");

			try {
				// Null or non-JSON content skips parsing; a JSONException from the constructor is
				// caught below.
				if (JsonTypeUtils.isJsonObject(content)) {
					JSONObject jsonObject = new JSONObject(content);

					DownloadFile downloadFile = DownloadFile.parse(jsonObject);

					if (null != downloadFile) {
						// The apk name comes from the JSON and may contain separators or "..", so
						// the resulting path is checked before it is used.
						String savePath = DownloadParams.DOWN_PATH
								+ File.separator + downloadFile.getApkName();

						if (isInDownPath(new File(savePath))) {
							downloadFile.setSavePath(savePath);

							onInit(downloadFile);
							started = true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!started) {
			finish();
		}
	}

	/**
	 * 判断文件是否位于下载目录内
	 *
	 * @param file
	 */

	private static boolean isInDownPath(File file) {
		try {
			// Canonical paths resolve ".." and symbolic links. Adding a trailing separator makes a
			// sibling directory whose name merely starts with the same text fail the prefix test.
			// Example: with base /d/, the file /d/../e.apk resolves to /e.apk, which does not
			// start with /d/.
			String base = new File(DownloadParams.DOWN_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// Any I/O error while resolving a path counts as being outside the directory.
			return false;
		}
	}

	/**
	 * 下载
	 *
	 * @param downloadFile
	 */

	private void onInit(DownloadFile downloadFile) {
		if (null != downloadFile) {
			// 获取数据库
			DownloadDBOperate.dbOperate = DownloadDBOperate
					.getInstance(getApplicationContext());

			// The shared static dbOperate is set before the lookup. A missing record or status 4
			// starts a download; statuses 3, 5 and 6 only show a toast; any other status does
			// nothing before finishing.
			DownloadFile dbItem = DownloadDBOperate.dbOperate.getDownloadFile(
					"game_id", downloadFile.getId());

			// 如果为空说明没有该文件的下载记录.或者文件损坏，
			if (null == dbItem) {
				download(downloadFile);
			} else if (null != dbItem
					&& (4 == dbItem
							.getStatus())) {
				download(downloadFile);
			} else if (null != dbItem
					&& 3 == dbItem.getStatus()) {
				ToastUtils.show(getApplicationContext(),
						R.drawable.app_toast_failure,
						downloadFile.getName() + "正在下载中...");
			} else if (null != dbItem
					&& 5 == dbItem
							.getStatus()) {
				ToastUtils.show(getApplicationContext(),
						dbItem.getName() + "已经下载完成");
			} else if (null != dbItem
					&& 6 == dbItem.getStatus()) {
				ToastUtils.show(getApplicationContext(),
						dbItem.getName() + "已经安装");
			}

			// finish runs here in every branch, even after download has passed this activity to
			// onSdkDownload with listeners that also call finish.
			finish();
		}
	}

	/**
	 * 检测当前网络是否是WiFi
	 *
	 * @param downloadFile
	 */

	private void download(final DownloadFile downloadFile) {
		if (null != downloadFile) {
			// Off WiFi, what happens next is left to DownloadUtils.onSdkDownload and its listener.
			// On WiFi, the download starts at once with a null third argument, followed by a
			// toast.
			if (!NetworkUtils.isWifiNetwork(getApplicationContext())) {
				DownloadUtils.onSdkDownload(this, downloadFile,
						new DownloadUtils.OnCancelNoWifiDownListener() {

							@Override
							public void onSure() {
								ToastUtils.show(getApplicationContext(),
										downloadFile.getName() + "已开启米牛下载");

								finish();
							}

							@Override
							public void onCancel() {
								finish();
							}
						});
			} else {
				DownloadUtils.onSingleNoPbClickDown(getApplicationContext(),
						downloadFile, null);

				ToastUtils.show(getApplicationContext(),
						downloadFile.getName() + "已开启米牛下载");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back ends the whole process, not just this activity.
		System.exit(0);

	}
}
