/*
 * Finds a download's apk file from its savePath, or from apkName under DownloadParams.DOWN_PATH,
 * and checks for it or deletes it. getFile is the location rule that DownloadService and
 * DownloadThread share.
 */
package com.telmelio.android.common.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 下载目录（DownloadParams.DOWN_PATH）中apk文件的查询和删除
 */
public class FileUtils {

	/**
	 * 下载目录中是否有名为apkName的文件
	 */
	public static boolean isExist(String apkName) {
		if (TextUtils.isEmpty(apkName)) {
			return false;
		}
		return new File(DownloadParams.DOWN_PATH, apkName).exists();
	}

	/**
	 * 删除该包名的下载记录对应的apk文件，返回是否删除了文件
	 */
	public static boolean deleteByPackageName(Context context, String packageName) {
		// Looks the record up by the game_package_name column. With no record there is nothing to
		// delete.
		DownloadFile downloadFile = DownloadDBOperate.getInstance(context)
				.getDownloadFile("game_package_name", packageName);
		if (downloadFile == null) {
			return false;
		}
		File file = getFile(downloadFile);
		// Also returns false when the file is already gone or the delete fails.
		return file != null && file.exists() && file.delete();
	}

	/**
	 * 下载文件的保存位置：savePath，没有时为下载目录下的apkName
	 */
	static File getFile(DownloadFile downloadFile) {
		if (!TextUtils.isEmpty(downloadFile.getSavePath())) {
			return new File(downloadFile.getSavePath());
		}
		if (!TextUtils.isEmpty(downloadFile.getApkName())) {
			return new File(DownloadParams.DOWN_PATH, downloadFile.getApkName());
		}
		return null;
	}
}
