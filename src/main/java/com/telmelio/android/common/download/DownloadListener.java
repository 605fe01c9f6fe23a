package com.telmelio.android.common.download;

import java.io.Serializable;

/**
 * @function 下载监听器
 * 
 *
 */
public interface DownloadListener extends Serializable {
	/**
	 * 等待中，回调主要更新UI
	 * @param downloadFile
	 */
	public void onWait(DownloadFile downloadFile);
	/**
	 * 启动中，回调主要更新UI
	 * @param downloadFile
	 */
	public void onStarting(DownloadFile downloadFile);
	/**
	 * 等待暂停，回调主要更新UI
	 * @param downloadFile
	 */
	public void onWaitPause(DownloadFile downloadFile);
	/**
	 * 下载中
	 * @param downloadFile
	 * @param speed 下载速度
	 * @param lifeTime 剩余时间
	 */
	public void onDownload(DownloadFile downloadFile, String speed, String lifeTime);
	/**
	 * 下载暂停，回调主要更新UI
	 * @param downloadFile
	 */
	public void onPause(DownloadFile downloadFile);
	/**
	 * 下载取消，回调主要更新UI
	 * @param downloadFile
	 */
	public void onCancel(DownloadFile downloadFile);
	/**
	 * 下载完成，回调主要更新UI
	 * @param downloadFile
	 */
	public void onFinish(DownloadFile downloadFile);
	/**
	 * 下载异常或失败，回调主要更新UI
	 * @param downloadFile
	 * @param exception
	 */
	public void onException(DownloadFile downloadFile, Exception exception);
}
