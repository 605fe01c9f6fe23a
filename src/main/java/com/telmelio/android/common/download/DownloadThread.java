/*
 * Downloads one apk on a pool thread. run marks the file running, opens a GET with a Range header
 * when the partial file matches the saved progress, and streams into a RandomAccessFile. It
 * reports progress at most once per UPDATE_TIME, then ends as finished, paused, cancelled or
 * failed. Stopping is cooperative: other code changes the shared DownloadFile's status, and the
 * loop checks it after each read. The finally block closes everything and decrements the pool's
 * active count, which was incremented at the start.
 */
package com.telmelio.android.common.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个apk的下载任务，由PoolManger放入线程池执行。
 * GET下载地址保存到savePath；已有部分文件时带Range从断点续传。下载中每隔UPDATE_TIME毫秒报告一次进度。
 * 文件状态被改为4（暂停）或10（取消）时停止；状态和进度通过DownloadFile的DownloadListener报告。
 */
public class DownloadThread implements Runnable {

	private static final int BUFFER_SIZE = 8 * 1024;
	private static final int TIMEOUT = 20 * 1000;

	private final DownloadFile downloadFile;

	/** 排队中被暂停，轮到执行时直接结束 */
	private volatile boolean waitPaused;

	public DownloadThread(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	/**
	 * 暂停排队中的任务，状态由调用方设置
	 */
	public void pauseWait() {
		waitPaused = true;
		DownloadListener listener = downloadFile.getDownloadListener();
		if (listener != null) {
			listener.onWaitPause(downloadFile);
		}
	}

	public boolean isWaitPaused() {
		return waitPaused;
	}

	@Override
	public void run() {
		// A task paused while queued returns before the active count is incremented, which keeps
		// the pool's count balanced.
		if (waitPaused) {
			return;
		}
		final String id = downloadFile.getId();
		final PoolManger poolManger = PoolManger.getInstance();
		poolManger.onPlusActiveTaskCount(id);
		HttpURLConnection conn = null;
		RandomAccessFile out = null;
		InputStream in = null;
		try {
			if (isStopped()) {
				onStopped();
				return;
			}
			downloadFile.setStatus(DownloadParams.DOWN_RUNNING);
			listener().onStarting(downloadFile);

			File file = FileUtils.getFile(downloadFile);
			if (file == null) {
				throw new IOException(DownloadParams.EXCEPTION_FILE);
			}
			downloadFile.setSavePath(file.getAbsolutePath());
			File dir = file.getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				throw new IOException(DownloadParams.EXCEPTION_NO_SDCARD);
			}
			// 只有记录的进度与磁盘上的文件一致时才续传
			long start = 0;
			// Example: saved progress of 5,000,000 with a 5,000,000-byte file resumes at byte
			// 5,000,000. A 4,800,000-byte or missing file restarts from 0.
			if (downloadFile.getCurrentLength() > 0 && file.exists()
					&& file.length() == downloadFile.getCurrentLength()) {
				start = file.length();
			}

			conn = (HttpURLConnection) new URL(downloadFile.getAndroidApk()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException(DownloadParams.EXCEPTION_APK_SRC + " " + code);
			}
			// A 200 answer to a Range request carries the whole file, so start drops to 0 and
			// setLength below empties the partial file.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传，从头下载
				start = 0;
			}
			long contentLength = conn.getContentLength();
			// On a 206, Content-Length counts only the remaining bytes, so start is added: 1,000
			// already on disk plus 9,000 sent gives 10,000. An unknown length leaves total at 0
			// until the end.
			int total = contentLength > 0 ? (int) (start + contentLength) : 0;
			downloadFile.setTotalLength(total);
			downloadFile.setCurrentLength((int) start);

			out = new RandomAccessFile(file, "rw");
			out.setLength(start);
			out.seek(start);
			in = conn.getInputStream();

			byte[] buffer = new byte[BUFFER_SIZE];
			long current = start;
			long lastTime = System.currentTimeMillis();
			long lastLength = current;
			int len;
			while ((len = in.read(buffer)) != -1) {
				// On stop, the chunk just read is not written, so the file length still equals
				// currentLength for a later resume.
				if (isStopped()) {
					break;
				}
				out.write(buffer, 0, len);
				current += len;
				downloadFile.setCurrentLength((int) current);
				downloadFile.setPercent(DownloadUtils.getPrcenet((int) current, total));
				long now = System.currentTimeMillis();
				// Example: 524,288 bytes in 1,000 ms gives 524,288 bytes/s, shown as "512KB/s".
				// With 10,485,760 bytes left, TimeUtils.getTime receives 20.
				if (now - lastTime >= DownloadParams.UPDATE_TIME) {
					long bytesPerSecond = (current - lastLength) * 1000 / (now - lastTime);
					String life = "";
					if (total > 0 && bytesPerSecond > 0) {
						life = TimeUtils.getTime((int) ((total - current) / bytesPerSecond));
					}
					listener().onDownload(downloadFile, getSpeed(bytesPerSecond), life);
					lastTime = now;
					lastLength = current;
				}
			}
			if (isStopped()) {
				out.close();
				out = null;
				onStopped();
				return;
			}
			if (total <= 0) {
				downloadFile.setTotalLength((int) current);
			}
			downloadFile.setPercent(100);
			downloadFile.setStatus(DownloadParams.DOWN_OVER);
			listener().onFinish(downloadFile);
		} catch (Exception e) {
			e.printStackTrace();
			// 出错后转为暂停，记下暂停前在下载，之后可以继续
			downloadFile.setNtpStatus(DownloadParams.DOWN_RUNNING);
			downloadFile.setStatus(DownloadParams.DOWN_PAUSE);
			listener().onException(downloadFile, e);
		} finally {
			closeQuietly(in, out);
			if (conn != null) {
				conn.disconnect();
			}
			poolManger.onMinusActiveTaskCount(id);
		}
	}

	private boolean isStopped() {
		int status = downloadFile.getStatus();
		return waitPaused || DownloadParams.DOWN_PAUSE == status || DownloadParams.DOWN_WAIT_PAUSE == status || DownloadParams.DOWN_CANCEL == status;
	}

	private void onStopped() {
		// Cancel deletes the partial file here as well. Pause keeps the file so the next start can
		// resume.
		if (DownloadParams.DOWN_CANCEL == downloadFile.getStatus()) {
			File file = FileUtils.getFile(downloadFile);
			if (file != null && file.exists()) {
				file.delete();
			}
			listener().onCancel(downloadFile);
		} else {
			listener().onPause(downloadFile);
		}
	}

	private DownloadListener listener() {
		return downloadFile.getDownloadListener();
	}

	private static String getSpeed(long bytesPerSecond) {
		if (bytesPerSecond >= 1024 * 1024) {
			// Example: 1,572,864 bytes/s prints "1.5MB/s" in a locale that uses a dot. Below 1
			// MB/s only whole KB are shown, so 1,500 bytes/s is "1KB/s".
			return String.format("%.1fMB/s", bytesPerSecond / (1024f * 1024f));
		}
		return (bytesPerSecond / 1024) + "KB/s";
	}

	private static void closeQuietly(InputStream in, RandomAccessFile out) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
