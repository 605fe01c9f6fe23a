/*
 * Runs each download command on the main thread. onStartCommand routes the intent, start builds a
 * DownloadThread for PoolManger, and the thread reports back through downloadListener, whose
 * callbacks are posted to the main-thread handler before they touch shared state. The static tasks
 * map records which ids are queued or running: start ignores an id already in it, and removeTask
 * drops an entry only while it still holds the same DownloadFile. Most changes go through report,
 * which saves, notifies and broadcasts. Cancellation goes through onCanceled instead, which
 * deletes the record and the notification.
 */
package com.telmelio.android.common.download;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.telmelio.android.common.config.Env;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载服务。按启动Intent的extra处理：
 * "pause_all" 暂停全部任务；"downloadFile"+"cancel" 取消该下载；"downloadFile" 或 "id"（通知栏按钮）按文件状态
 * 开始/继续、暂停、取消、安装或打开；没有extra（应用启动）时把上次进程留下的“下载中/等待中”记录改为暂停。
 * 任务的每次变化都存入数据库、更新通知栏，并发出广播 com.telmelio.android.download.receiver（downloadFile/speed/life）。
 */
public class DownloadService extends Service {

	/** 线程池中（排队或下载中）的任务，按id */
	private static final Map<String, DownloadThread> tasks = new HashMap<String, DownloadThread>();

	/**
	 * One notification per id, created in start or lazily in report and then reused, so each
	 * update replaces the same entry.
	 */
	private final Map<String, Notification> notifications = new HashMap<String, Notification>();

	/**
	 * Main-looper handler, so callbacks from pool threads run on the thread that handles intents
	 * and never race on tasks or notifications.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private DownloadNFMG nfmg;

	private PoolManger poolManger;

	private DownloadDBOperate dbOperate;

	private boolean destroyed;

	@Override
	public void onCreate() {
		super.onCreate();
		nfmg = DownloadNFMG.getInstance();
		poolManger = PoolManger.getInstance();
		dbOperate = DownloadDBOperate.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onHandleIntent(intent);
		// Not sticky: a killed service is not restarted with a null intent. Stale records are
		// repaired by the next start that has no extras.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// 之后线程的回调只存库和广播，不再发通知；停止前补发的（如全部暂停后的暂停通知）也清除
		destroyed = true;
		for (String id : notifications.keySet()) {
			nfmg.cancelNotification(this, id);
		}
		super.onDestroy();
	}

	private void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (intent.getExtras() == null) {
			resetStaleTasks();
			return;
		}
		if (intent.getBooleanExtra(DownloadParams.TRANSFER_PAUSE_ALL, false)) {
			poolManger.pauseAllTask(this);
			return;
		}
		DownloadFile downloadFile = (DownloadFile) intent
				.getSerializableExtra(DownloadParams.TRANSFER_DOWNLOADFILE);
		String id = intent.getStringExtra(DownloadParams.TRANSFER_ID);
		// Notification buttons send only an id. findById prefers the live in-memory file, so a tap
		// acts on the current status rather than the last saved one.
		if (downloadFile == null && !TextUtils.isEmpty(id)) {
			downloadFile = findById(id);
		}
		if (downloadFile == null || TextUtils.isEmpty(downloadFile.getId())) {
			return;
		}
		if (intent.getBooleanExtra(DownloadParams.TRANSFER_CANCEL, false)) {
			cancel(downloadFile);
			return;
		}
		// The status chooses the action: a file at DOWN_RUNNING is paused, one at DOWN_OVER is
		// installed, and a paused or new file falls to default and starts.
		switch (downloadFile.getStatus()) {
		case DownloadParams.DOWN_WAIT:
		case DownloadParams.DOWN_RUNNING:
		case DownloadParams.DOWN_STARTING:
			pause(downloadFile);
			break;
		case DownloadParams.DOWN_OVER:
			File file = FileUtils.getFile(downloadFile);
			if (file != null) {
				InstallUtils.install(this, file.getAbsolutePath());
			}
			break;
		case DownloadParams.DOWN_INSTALLED:
			openApp(downloadFile.getAndroidPackageName());
			break;
		case DownloadParams.DOWN_CANCEL:
			cancel(downloadFile);
			break;
		default:
			start(downloadFile);
			break;
		}
	}

	/**
	 * 正在执行的任务用内存中的对象（状态是实时的），否则取数据库记录
	 */
	private DownloadFile findById(String id) {
		DownloadThread thread = tasks.get(id);
		if (thread != null) {
			return thread.getDownloadFile();
		}
		return dbOperate.getDownloadFile("game_id", id);
	}

	/**
	 * 数据库中状态为等待、等待暂停、下载中或启动中、但不在线程池里的记录（进程被结束时留下的）改为暂停，
	 * 暂停前状态记为下载中(3)或等待(1)
	 */
	private void resetStaleTasks() {
		ArrayList<DownloadFile> list;
		try {
			list = dbOperate.getAllDownloadFile();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		for (DownloadFile df : list) {
			int status = df.getStatus();
			// An id still in tasks belongs to a live task in this process, so its status is
			// current and is left alone.
			if (tasks.containsKey(df.getId())) {
				continue;
			}
			if (DownloadParams.DOWN_RUNNING == status || DownloadParams.DOWN_STARTING == status) {
				df.setNtpStatus(DownloadParams.DOWN_RUNNING);
			} else if (DownloadParams.DOWN_WAIT == status || DownloadParams.DOWN_WAIT_PAUSE == status) {
				df.setNtpStatus(DownloadParams.DOWN_WAIT);
			} else {
				continue;
			}
			df.setStatus(DownloadParams.DOWN_PAUSE);
			dbOperate.update(df, "启动时恢复为暂停");
		}
	}

	/**
	 * 开始或继续下载：线程池已满时为等待(1)，否则为启动中(7)
	 */
	private void start(DownloadFile downloadFile) {
		final String id = downloadFile.getId();
		if (tasks.containsKey(id)) {
			return;
		}
		int status = downloadFile.getStatus();
		DownloadFile saved = dbOperate.getDownloadFile("game_id", id);
		// Fresh means there is no saved record, or the file is DOWN_NORMAL or DOWN_UPDATE. Its
		// progress is zeroed and any old row is deleted, so the new row starts over.
		boolean fresh = saved == null || DownloadParams.DOWN_NORMAL == status || DownloadParams.DOWN_UPDATE == status;
		if (fresh) {
			downloadFile.setCurrentLength(0);
			downloadFile.setTotalLength(0);
			downloadFile.setPercent(0);
			if (saved != null) {
				dbOperate.delete(id);
			}
		} else {
			// 续传的进度以数据库为准
			downloadFile.setCurrentLength(dbOperate.getDownloadLength(downloadFile));
			downloadFile.setTotalLength(saved.getTotalLength());
			downloadFile.setPercent(saved.getPercent());
			// An empty savePath or apkName is taken from the saved row, so FileUtils.getFile
			// resolves to the same partial file the thread will resume.
			if (TextUtils.isEmpty(downloadFile.getSavePath())) {
				downloadFile.setSavePath(saved.getSavePath());
			}
			if (TextUtils.isEmpty(downloadFile.getApkName())) {
				downloadFile.setApkName(saved.getApkName());
			}
		}
		downloadFile.setNtpStatus(DownloadParams.DOWN_NORMAL);
		// Example: if POOL_CORE_SIZE were 2 and tasks held two entries, a third start would be
		// marked waiting and its notification would show the wait text.
		boolean wait = poolManger.isWait() || tasks.size() >= DownloadParams.POOL_CORE_SIZE;
		downloadFile.setStatus(wait ? 1 : 7);
		// DownloadThread reads the listener from the file for every callback, so the listener must
		// be attached before the thread is built.
		downloadFile.setDownloadListener(downloadListener);
		if (fresh) {
			dbOperate.saveDownloadFile(downloadFile, downloadFile.getAndroidApk());
		}
		notifications.put(id, nfmg.getNotification(this, downloadFile.getName(), id));
		report(downloadFile, wait ? DownloadParams.DOWN_NF_DISPLAY_WATI
				: DownloadParams.DOWN_NF_DISPLAY_START, "");

		DownloadThread thread = new DownloadThread(downloadFile);
		// The entry is added before execute so that removeTask, called later from the thread's
		// callbacks on the main thread, finds and clears it.
		tasks.put(id, thread);
		poolManger.execute(this, thread);
	}

	/**
	 * 暂停：排队中的任务直接停下，下载中的任务由线程在下次读数据时停下并报告
	 */
	private void pause(DownloadFile downloadFile) {
		final String id = downloadFile.getId();
		DownloadThread thread = tasks.get(id);
		// With no task, such as a record left running by a killed process, only the status needs
		// saving and broadcasting.
		if (thread == null) {
			downloadFile.setStatus(DownloadParams.DOWN_PAUSE);
			report(downloadFile, "", "");
			return;
		}
		if (DownloadParams.DOWN_WAIT == thread.getDownloadFile().getStatus()) {
			poolManger.pauseWait(id);
		}
		if (!thread.isWaitPaused()) {
			poolManger.pause(id);
		}
	}

	/**
	 * 取消：停下任务，删除文件、记录和通知，广播状态10使列表回到初始状态
	 */
	private void cancel(DownloadFile downloadFile) {
		final String id = downloadFile.getId();
		// The entry is removed now, not in the later onCancel callback, so a new start for this id
		// is accepted at once.
		DownloadThread thread = tasks.remove(id);
		if (thread != null) {
			poolManger.cancel(id);
		}
		downloadFile.setStatus(DownloadParams.DOWN_CANCEL);
		File file = FileUtils.getFile(downloadFile);
		if (file != null && file.exists()) {
			file.delete();
		}
		// The record, notification and broadcast are cleared without waiting for the thread, so
		// the list resets even while the thread is still blocked in a read.
		onCanceled(downloadFile);
	}

	private void onCanceled(DownloadFile downloadFile) {
		dbOperate.delete(downloadFile.getId());
		nfmg.cancelNotification(this, downloadFile.getId());
		notifications.remove(downloadFile.getId());
		broadcast(downloadFile, "", "");
	}

	private void openApp(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * 存库、更新通知栏并广播
	 */
	private void report(DownloadFile downloadFile, String speed, String life) {
		// The database is written even after onDestroy, so the saved status stays current when no
		// notification can be shown.
		dbOperate.update(downloadFile, "下载状态变化");
		if (!destroyed) {
			final String id = downloadFile.getId();
			Notification notification = notifications.get(id);
			if (notification == null) {
				notification = nfmg.getNotification(this, downloadFile.getName(), id);
				notifications.put(id, notification);
			}
			nfmg.updateNotification(this, notification, downloadFile,
					downloadFile.getPercent(), speed, life, downloadFile.getName());
		}
		broadcast(downloadFile, speed, life);
	}

	private void broadcast(DownloadFile downloadFile, String speed, String life) {
		Intent intent = new Intent(DownloadParams.ACTION_DOWN_RECEIVER);
		intent.setPackage(getPackageName());
		intent.putExtra(DownloadParams.TRANSFER_DOWNLOADFILE, downloadFile);
		intent.putExtra(DownloadParams.TRANSFER_SPEED, speed);
		intent.putExtra(DownloadParams.TRANSFER_LIFE, life);
		sendBroadcast(intent);
	}

	/**
	 * 任务结束（暂停、取消、完成、出错）后移出任务表；同id已有新任务时不动
	 */
	private void removeTask(DownloadFile downloadFile) {
		DownloadThread thread = tasks.get(downloadFile.getId());
		// Comparing the DownloadFile instance, not just the id, stops a late callback from an old
		// thread from removing a newer task for the same id.
		if (thread != null && thread.getDownloadFile() == downloadFile) {
			tasks.remove(downloadFile.getId());
		}
	}

	/**
	 * 下载线程的回调，切到主线程处理
	 */
	private final DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onWait(DownloadFile downloadFile) {
			post(downloadFile, DownloadParams.DOWN_NF_DISPLAY_WATI, "", false);
		}

		@Override
		public void onStarting(DownloadFile downloadFile) {
			post(downloadFile, DownloadParams.DOWN_NF_DISPLAY_START, "", false);
		}

		@Override
		public void onWaitPause(DownloadFile downloadFile) {
			post(downloadFile, "", "", true);
		}

		@Override
		public void onDownload(DownloadFile downloadFile, String speed, String lifeTime) {
			post(downloadFile, speed, lifeTime, false);
		}

		@Override
		public void onPause(DownloadFile downloadFile) {
			post(downloadFile, "", "", true);
		}

		@Override
		public void onCancel(final DownloadFile downloadFile) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					DownloadThread current = tasks.get(downloadFile.getId());
					// A cancel from an old thread whose id has since been restarted is ignored, so
					// it cannot delete the new task's record and notification.
					if (current != null && current.getDownloadFile() != downloadFile) {
						return;
					}
					removeTask(downloadFile);
					onCanceled(downloadFile);
				}
			});
		}

		@Override
		public void onFinish(final DownloadFile downloadFile) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeTask(downloadFile);
					report(downloadFile, "", "");
					if (Env.isAutoInstallApk) {
						InstallUtils.install(DownloadService.this, downloadFile.getSavePath());
					}
				}
			});
		}

		@Override
		public void onException(DownloadFile downloadFile, Exception exception) {
			// The error text goes in the speed slot of the notification and broadcast. The thread
			// has already set the status to paused, so the task can be resumed.
			post(downloadFile, DownloadParams.EXCEPTION_NETWORK, "", true);
		}

		/** Reports on the main thread; a task that ended leaves the task table first. */
		private void post(final DownloadFile downloadFile, final String speed, final String lifeTime,
				final boolean ended) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (ended) {
						removeTask(downloadFile);
					}
					report(downloadFile, speed, lifeTime);
				}
			});
		}
	};
}
