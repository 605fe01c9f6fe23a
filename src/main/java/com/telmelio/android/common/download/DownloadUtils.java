/*
 * Routes download actions to DownloadService through intents and keeps list rows or a single
 * detail screen in step with download progress and app install events. Click handlers check the
 * file status, the network and the non-WiFi setting before starting the service. The load-success
 * entry points register per-screen listeners in two static maps keyed by class name, then fill
 * item status from installed apps and then from the download database. onReceiveInstallMsg and
 * onReceiveDownloadReceiveMsg pass an incoming intent to every registered listener, and list
 * listeners redraw only the visible row of the changed item. resStartStatus is shared by pause-all
 * and restart-all so that neither runs twice in a row.
 */
package com.telmelio.android.common.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.utils.SettingUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.widget.dialog.CustomDialog;
import com.telmelio.android.common.widget.dialog.CustomDialogListener;
import com.telmelio.android.main.SdkNoWifiDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadUtils {
	/**
	 * Progress listeners keyed by screen class name, so each class holds at most one; registering
	 * again under the same name replaces the old entry. The map is a plain static HashMap read by
	 * onReceiveDownloadReceiveMsg.
	 */
	public static Map<String, DownloadReceiver.DownloadReceiverListener> downloadListenerMap = new HashMap<String, DownloadReceiver.DownloadReceiverListener>();
	/**
	 * Install and uninstall listeners keyed by screen class name in the same way;
	 * onReceiveInstallMsg calls every entry.
	 */
	public static Map<String, InstallReceiver.InstallReceiverListener> installListenerMap = new HashMap<String, InstallReceiver.InstallReceiverListener>();
	/**
	 * Holds the last batch action sent, PAUSE_ALL_TASK or RESTART_ALL_TASK, or -1 before either
	 * has run.
	 */
	private static int resStartStatus = -1;
	private final static int RESTART_ALL_TASK = 1;
	private final static int PAUSE_ALL_TASK = 2;


	/**
	 * Does nothing for a negative status or status 7; listener.onSure is called once the download
	 * is started.
	 */
	public static void onSdkDownload(final Activity activity, final DownloadFile downloadFile, final OnCancelNoWifiDownListener listener) {
		if(null == activity || null == downloadFile) {
			return;
		}

		// Without a network only statuses 5, 6, 3 and 1 go on to the service. On a non-WiFi
		// network, statuses 4, 0, 2 and 8 need the non-WiFi setting; other statuses skip that
		// check.
		int status = downloadFile.getStatus();
		if(status > -1 && 7 != status) {
			if(!NetworkUtils.isNetwork(activity)
					&& 5 != status && 6 != status && 3 != status && 1 != status) {
				ToastUtils.show(activity, R.drawable.app_toast_failure, activity.getString(R.string.app_network_failure));
				return;
			}
			if(5 != status && 6 != status && !NetworkUtils.isWifiNetwork(activity)
					&& (4 == status || 0 == status || 2 == status || 8 == status)
					) {
				if(!SettingUtils.isNoWifiDownLoad(activity)) {
					// The dialog activity gets the file itself, and this method returns without
					// starting the download or calling the listener.
					Intent intent = new Intent(activity, SdkNoWifiDialog.class);
					intent.putExtra("downloadFile", downloadFile);
					activity.startActivity(intent);
					return;
				} else {
					// With non-WiFi downloading already allowed, the toast only warns and the
					// download still starts below.
					ToastUtils.show(activity, R.drawable.app_toast_failure, "您已开启非WiFi网络,继续下载将会产生数据流量");
				}
			}
			startDownloadService(activity, downloadFile);
			if(null != listener) {
				listener.onSure();
			}
		}
	}




	/**
	 * Same status and network checks as onSdkDownload, but asks in an in-place CustomDialog, so
	 * the context must be a BaseActivity whenever the dialog is needed or the cast fails.
	 */
	public static void onSingleNoPbClickDown(final Context context, final DownloadFile downloadFile, final OnCancelNoWifiDownListener listener) {
		if(null == context || null == downloadFile) {
			return;
		}
		int status = downloadFile.getStatus();
		if(status > -1 && 7 != status) {
			if(!NetworkUtils.isNetwork(context)
					&& 5 != status && 6 != status && 3 != status && 1 != status) {
				ToastUtils.show(context, R.drawable.app_toast_failure, context.getString(R.string.app_network_failure));
				return;
			}
			if(5 != status && 6 != status && !NetworkUtils.isWifiNetwork(context)
					&& (4 == status || 0 == status || 2 == status || 8 == status)
					) {
				if(!SettingUtils.isNoWifiDownLoad(context)) {
					final CustomDialog dialog = new CustomDialog((BaseActivity) context, "当前非WiFi网络,是否开启非WiFi下载?", 
							new CustomDialogListener() {
						@Override
						public void onSure() {
							// Confirming only stores the setting and tells the listener; this path
							// does not start the download itself.
							SettingUtils.setNoWifiDownLoad(context, true);
							if(null != listener) {
								listener.onSure();
							}
						}

						@Override
						public void onCancle() {
							if(null != listener) {
								listener.onCancel();
							}
						}
					});
					dialog.show();
					return;
				} else {
					// The setting is already on, so the warning is shown and the download goes
					// ahead.
					ToastUtils.show(context, R.drawable.app_toast_failure, "您已开启非WiFi网络,继续下载将会产生数据流量");
				}
			}
			startDownloadService(context, downloadFile);
		}
	}



	/**
	 * gamePb is optional; when given, it is switched to status 7 before the service starts, for
	 * statuses 4, 2, 0 and 8 only.
	 */
	public static void onClickDown(final Context context, final DownloadFile downloadFile, DownloadProgressBar gamePb) {
		if(null == context || null == downloadFile) {
			return;
		}
		int status = downloadFile.getStatus();
		if(status > -1 && 7 != status) {
			if(!NetworkUtils.isNetwork(context)
					&& 5 != status && 6 != status && 3 != status && 1 != status) {
				ToastUtils.show(context, R.drawable.app_toast_failure, context.getString(R.string.app_network_failure));
				return;
			}
			if(5 != status && 6 != status && !NetworkUtils.isWifiNetwork(context)
					&& (4 == status || 0 == status || 2 == status || 8 == status)
					) {
				if(!SettingUtils.isNoWifiDownLoad(context)) {
					// Confirming enables non-WiFi download and starts this one.
					final CustomDialog dialog = new CustomDialog((BaseActivity) context, "当前非WiFi网络,是否开启非WiFi下载?", 
							new CustomDialogListener() {
						@Override
						public void onSure() {
							SettingUtils.setNoWifiDownLoad(context, true);
							// Re-entering works because the setting is now true, so the second
							// pass skips the dialog and reaches startDownloadService.
							onClickDown(context, downloadFile, gamePb);
						}

						@Override
						public void onCancle() {

						}
					});
					dialog.show();
					return;
				} else {
					ToastUtils.show(context, R.drawable.app_toast_failure, "您已开启非WiFi网络,继续下载将会产生数据流量");
				}
			}
			if(null != downloadFile && null != gamePb) {
				if(4 == status || 2 == status || 0 == status || 8 == status) {
					gamePb.setStatus(7);
				}
			}
			startDownloadService(context, downloadFile);
		}
	}

	public static void onClickDown(final Context context, final DownloadFile downloadFile) {
		onClickDown(context, downloadFile, null);
	}

	/**
	 * Both branches mark the file with status 10 first. A file with status 3 goes through the
	 * normal download intent, and any other status is sent with the "cancel" extra.
	 */
	public static void onCancelDownload(final Context context, final DownloadFile downloadFile) {
		if(null != downloadFile) {
			if(3 == downloadFile.getStatus()) {
				downloadFile.setStatus(10);
				startDownloadService(context, downloadFile);
			} else {
				downloadFile.setStatus(10);
				startCancelService(context, downloadFile);
			}
		}
	}



	public static void onSingleLoadDataSuccessed(final Context context, final String className, final DownloadFile downloadFile, final DownloadSingleListener downloadSingleListener) {
		onLoadDataSuccessed(context, className, null, null, null, downloadSingleListener, downloadFile);
	}


	public static void onAbsListViewLoadDataSuccessed(final Context context, final String className, 
			final AbsListView absListView, final BaseAdapter baseAdapter, final List<DownloadFile> list) {
		onLoadDataSuccessed(context, className, absListView, baseAdapter, list, null, null);
	}

	public static void onAbsListViewDownloadFileSuccessed(final Context context, final String className, 
			final AbsListView absListView, final BaseAdapter baseAdapter, final List<? extends BeanInterface> downList) {
		// Unchecked cast: the list is only seen as DownloadFile later, so its items must really be
		// DownloadFile or reading them throws ClassCastException.
		onLoadDataSuccessed(context, className, absListView, baseAdapter, (List<DownloadFile>)downList, null, null);
	}


	/**
	 * Redraws one visible row in place instead of refreshing the whole adapter. It scans the
	 * positions from first to last visible, finds the item with the same id, updates the backing
	 * list, then calls getView with the existing child view so the adapter rebinds it.
	 */
	private static void updateSingleRow(AbsListView absListView, BaseAdapter baseAdapter, List<DownloadFile> list, DownloadFile downloadFile) {
		if(null == absListView || null == baseAdapter || null == downloadFile) {
			return;
		}
		final String id = downloadFile.getId();
		if(TextUtils.isEmpty(id)) {
			return;
		}
		int first = absListView.getFirstVisiblePosition();
		// Status 5 forces the percent to 100 before the row is redrawn.
		if(5 == downloadFile.getStatus()) {
			downloadFile.setPercent(100);
		}
		int last = absListView.getLastVisiblePosition();
		for(int i = first; i <= last; i++) {
			if(absListView.getCount() > 0) {
				final DownloadFile temp = (DownloadFile) absListView.getItemAtPosition(i);
				if(null != temp) {
					if(id.equals(temp.getId())) {
						// Child views are indexed from the first visible position; for example,
						// with first = 10 and a match at i = 12, child 2 is reused.
						View convertView = absListView.getChildAt(i - first);
						if(absListView instanceof ListView) {
							// ListView positions include header views, while the adapter does not,
							// so the header count is subtracted to get the adapter position.
							int headerSize = ((ListView) absListView).getHeaderViewsCount();
							updateList(list, downloadFile);
							baseAdapter.getView(i - headerSize, convertView, absListView);
						}else if(absListView instanceof GridView) {
							updateList(list, downloadFile);
							baseAdapter.getView(i, convertView, absListView);
						}
						return;
					}
				}
			}
		}
	}



	/**
	 * Copies progress fields from downloadFile into the first list entry with the same id.
	 * downloadFile must have a non-null id, because it is dereferenced for the comparison.
	 */
	public static void updateList(List<DownloadFile> list, DownloadFile downloadFile) {
		if(null == list || null == downloadFile) {
			return;
		}
		final int size = list.size();
		for(int i = 0; i < size; i++) {
			final DownloadFile tempFile = list.get(i);
			if(null != tempFile) {
				if(downloadFile.getId().equals(tempFile.getId())) {
					// Status 10 resets the entry to a fresh state: status 0, zero lengths and
					// percent, and no save path.
					if(10 == downloadFile.getStatus()) {
						tempFile.setCurrentLength(0);
						tempFile.setStatus(0);
						tempFile.setPercent(0);
						tempFile.setTotalLength(0);
						tempFile.setSavePath(null);
					} else {
						tempFile.setCurrentLength(downloadFile.getCurrentLength());
						tempFile.setStatus(downloadFile.getStatus());
						tempFile.setPercent(downloadFile.getPercent());
						tempFile.setTotalLength(downloadFile.getTotalLength());
						tempFile.setSavePath(downloadFile.getSavePath());
					}
					list.set(i, tempFile);
					return;
				}
			}
		}
	}


	public static void startDownloadService(Context context, DownloadFile downloadFile) {
		if(context != null) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("downloadFile", downloadFile);
			context.startService(intent);
		}
	}

	public static void startService(Context context) {
		if(context != null) {
			Intent intent = new Intent(context, DownloadService.class);
			context.startService(intent);
		}
	}



	/**
	 * The "cancel" extra lets DownloadService tell a cancel request apart from a start request for
	 * the same file.
	 */
	public static void startCancelService(Context context, DownloadFile downloadFile) {
		if(context != null) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("cancel", true);
			intent.putExtra("downloadFile", downloadFile);
			context.startService(intent);
		}
	}

	/**
	 * Sends the pause-all intent unless the last batch action was also a pause. For example, pause
	 * then pause sends one intent, while pause, restart, pause sends all three.
	 */
	public static void onPauseAllTaskService(Context context) {
		if(-1 == resStartStatus) {
			resStartStatus = PAUSE_ALL_TASK;
		} else if(PAUSE_ALL_TASK == resStartStatus) {
			return;
		}
		resStartStatus = PAUSE_ALL_TASK;
		if(context != null) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("pause_all", true);
			context.startService(intent);
		}
	}


	/**
	 * Same guard as onPauseAllTaskService, with restart in place of pause. The database is read on
	 * a background thread, and the tasks are restarted in onPostExecute.
	 */
	public static void reStartAllTask(final Context context) {
		if(-1 == resStartStatus) {
			resStartStatus = RESTART_ALL_TASK;
		} else if(RESTART_ALL_TASK == resStartStatus) {
			return;
		}
		resStartStatus = RESTART_ALL_TASK;
		AsyncTask<String, String, ArrayList<DownloadFile>> job = new AsyncTask<String, String, ArrayList<DownloadFile>>() {
			@Override
			protected ArrayList<DownloadFile> doInBackground(String... params) {
				DownloadDBOperate.dbOperate = DownloadDBOperate.getInstance(context);
				ArrayList<DownloadFile> downList = null;
				try {
					downList = DownloadDBOperate.dbOperate.getAllDownloadFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return downList;
			}

			@Override
			protected void onPostExecute(ArrayList<DownloadFile> result) {
				super.onPostExecute(result);
				if(null != result) {
					Handler handler = new Handler();
					Runnable r = new Runnable(){
						@Override
						public void run() {

						}
					};
					int runningNum = 0;
					final ArrayList<DownloadFile> waitList = new ArrayList<DownloadFile>();
					DownloadDBOperate.dbOperate = DownloadDBOperate.getInstance(context);
					// Only records with a positive ntpStatus and a status other than 3 are
					// resumed. Their ntpStatus is cleared and saved before the restart, so they
					// are not resumed again.
					for(DownloadFile df: result) {
						if(null != df) {
							final int ntfStatus = df.getNtpStatus();
							if(ntfStatus <= 0 || 3 == df.getStatus()) {
								continue;
							}
							if(3 == ntfStatus) {
								df.setNtpStatus(0);
								DownloadDBOperate.dbOperate.update(df, "恢复下载DOWN_RUNNING");
								DownloadUtils.onClickDown(context, df);
								runningNum++;
								handler.postDelayed(r, 1500);
							} else if(1 == ntfStatus) {
								df.setNtpStatus(0);
								DownloadDBOperate.dbOperate.update(df, "恢复下载DOWN_WAIT");
								// Records with ntpStatus 1 start at once only while fewer than
								// POOL_CORE_SIZE tasks have been started in this pass. For
								// example, with a pool size of 2 and records with ntpStatus 3, 1,
								// 1, the first two start and the third waits.
								if(runningNum >= DownloadParams.POOL_CORE_SIZE) {
									waitList.add(df);
								} else {
									DownloadUtils.onClickDown(context, df);
									runningNum++;
								}
								handler.postDelayed(r, 1500);
							}
						}
					}
					// Queued records are started together 1500 ms after the loop on a new Handler.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							for(DownloadFile df: waitList) {
								DownloadUtils.onClickDown(context, df);
							}
						}
					}, 1500);
				}
			}
		};
		job.execute("");
	}
	/**
	 * Sends only the id extra, with no DownloadFile.
	 */
	public static void startDownloadServiceInNFReceive(Context context, String id) {
		if(context != null) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("id", id);
			context.startService(intent);
		}
	}



	/**
	 * Multiplies by 100L so that large byte counts do not overflow int before the division; for
	 * example, 50 of 200 gives 5000 / 200 = 25. A total of 0 returns 0 instead of dividing by
	 * zero.
	 */
	public static int getPrcenet( int currentLength,  int totalLength) {
		if( totalLength == 0) {
			return 0;
		}
		return (int) ((currentLength * 100L)/totalLength);
	}


	/**
	 * The order matters: listeners are registered first, then the installed-app status is applied,
	 * then database rows overwrite it for items they match. Database errors are printed and
	 * ignored, leaving the installed-app status in place.
	 */
	private static void onLoadDataSuccessed(Context context, final String className, 
			final AbsListView absListView, 
			final BaseAdapter baseAdapter, 
			final List<DownloadFile> list,
			final DownloadSingleListener downloadSingleListener, 
			final DownloadFile singleDownFile) {
		onListenerMap(className, list, absListView, baseAdapter, downloadSingleListener);
		initDataByInstalledOther(context, list, singleDownFile);
		try {
			DownloadDBOperate.dbOperate = DownloadDBOperate.getInstance(context);
			initDataByDataBase(context, list, DownloadDBOperate.dbOperate.getAllDownloadFile(), singleDownFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	public static void onListenerMap(final String className, final List<DownloadFile> list, final AbsListView absListView, final BaseAdapter baseAdapter, final DownloadSingleListener downloadSingleListener) {
		onInstallReceiveListenerMap(className, list, absListView, baseAdapter, downloadSingleListener);
		onDownloadReceiveListenerMap(className, list, absListView, baseAdapter, downloadSingleListener);
	}


	private static void onInstallReceiveListenerMap(
			final String className, 
			final List<DownloadFile> list, 
			final AbsListView absListView, 
			final BaseAdapter baseAdapter, 
			final DownloadSingleListener downloadSingleListener
			) {
		// An empty class name registers nothing, so that screen gets no install callbacks.
		if(TextUtils.isEmpty(className)) {
			return;
		}

		if(installListenerMap.containsKey(className)) {
			installListenerMap.remove(className);
		}

		// When both a single listener and a list view are given, the list listener put below
		// replaces this one under the same key.
		if(null != downloadSingleListener) {
			installListenerMap.put(className, new InstallReceiver.InstallReceiverListener() {
				@Override
				public void onReceive(String action, String packageName) {
					if(TextUtils.isEmpty(packageName)) {
						return;
					}
					if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
						downloadSingleListener.onInstallOrUnInstall(true);
					} else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
						downloadSingleListener.onInstallOrUnInstall(false);
					}
				}
			}
					);
		}

		if(null != absListView) {
			installListenerMap.put(className, new InstallReceiver.InstallReceiverListener() {
				@Override
				public void onReceive(String action, String packageName) {
					// Only the first list item with a matching package is changed. An install sets
					// status 6, and a removal resets status and lengths to 0.
					if(TextUtils.isEmpty(packageName) || null == list) {
						return;
					}
					int len = list.size();
					if(len > 0) {
						for(int i = 0; i < len; i++) {
							final DownloadFile item = list.get(i);
							if(null != item) {
								if(packageName.equals(item.getAndroidPackageName())) {
									if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
										item.setStatus(6);
										updateSingleRow(absListView, baseAdapter, list, item);
										return;
									} else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
										item.setStatus(0);
										item.setCurrentLength(0);
										item.setTotalLength(0);
										updateSingleRow(absListView, baseAdapter, list, item);
										return;
									}
								}
							}
						}
					}
				}
			});
		} 
	}

	private static void onDownloadReceiveListenerMap(
			final String className, 
			final List<DownloadFile> list, 
			final AbsListView absListView, 
			final BaseAdapter baseAdapter, 
			final DownloadSingleListener downloadSingleListener) {
		if(TextUtils.isEmpty(className)) {
			return;
		}
		// Any earlier entry for this class is removed, so a screen that passes neither a listener
		// nor a list view ends up unregistered.
		if(downloadListenerMap.containsKey(className)) {
			downloadListenerMap.remove(className);
		}

		if(null != downloadSingleListener) {
			downloadListenerMap.put(className, new DownloadReceiver.DownloadReceiverListener() {
				@Override
				public void onReceive(DownloadFile downloadFile,
						String speed,
						String life) {
					if(null != downloadSingleListener) {
						downloadSingleListener.onDownload(downloadFile, speed, life);
					}
				}

			});
		}

		if(null != absListView) {
			downloadListenerMap.put(className, new DownloadReceiver.DownloadReceiverListener() {
				@Override
				public void onReceive(DownloadFile downloadFile, String speed, String life) {
					if(null != downloadFile) {
						int status = downloadFile.getStatus();
						// A row is redrawn only for a non-negative status other than 6, and only
						// once the total length is known or the status is 0, 1, 2, 10 or 7. For
						// example, status 3 with total 0 is skipped, while status 3 with total
						// 1000 redraws.
						if(status > -1
								&&
								(downloadFile.getTotalLength() > 0
								|| 0 == status 
								|| 1 == status 
								|| 2 == status 
								|| 10 == status
								|| 7 == status
								)
								&& 6 != status
								) {
							updateSingleRow(absListView, baseAdapter, list, downloadFile);
						}
					}
				}
			});
		}
	}



	public static void onReceiveInstallMsg(Intent intent) {
		if(null == intent) {
			return;
		}
		String action = intent.getAction();
		// The intent data looks like "package:" followed by the name, so removing the prefix
		// leaves the bare package name.
		String packageName = ("" + intent.getDataString()).replace("package:", "");
		if(TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
			return;
		}
		Set<?> set = installListenerMap.entrySet();  
		Iterator<?> it = set.iterator();
		if(null != it) {
			while(it.hasNext()){
				Map.Entry<String, InstallReceiver.InstallReceiverListener> entry = (Map.Entry<String, InstallReceiver.InstallReceiverListener>)it.next();
				if(null != entry) {
					InstallReceiver.InstallReceiverListener l = entry.getValue();
					if(null != l) {
						l.onReceive(action, packageName);
					}
				}
			}
		}
	}

	public static void onReceiveDownloadReceiveMsg(Intent intent) {
		if(null == intent) {
			return;
		}
		String action = intent.getAction();
		// Only this action is dispatched. Each listener gets the file, speed and life extras read
		// from the same intent.
		if("com.telmelio.android.download.receiver".equals(action)) {
			Set<?> set = downloadListenerMap.entrySet();  
			Iterator<?> it = set.iterator();
			if(null != it) {
				while(it.hasNext()){
					Map.Entry<String, DownloadReceiver.DownloadReceiverListener> entry = (Map.Entry<String, DownloadReceiver.DownloadReceiverListener>)it.next();
					if(null != entry) {
						DownloadReceiver.DownloadReceiverListener l = entry.getValue();
						if(null != l) {
							l.onReceive((DownloadFile) intent.getSerializableExtra("downloadFile"), 
									intent.getStringExtra("speed"), 
									intent.getStringExtra("life")
									);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies stored download state to the single file and to list items by id. Every database row
	 * with a matching id is applied, so with duplicate ids the later row wins.
	 */
	private static void initDataByDataBase(Context context, final List<DownloadFile> list, List<DownloadFile> dbList, final DownloadFile singleDownloadFile) {
		if(null == context || null == dbList) {
			return;
		}
		int lenDbList = dbList.size();
		if(lenDbList > 0) {
			if(null != singleDownloadFile) {
				final String id = singleDownloadFile.getId();
				if(!TextUtils.isEmpty(id)) {
					for(int i = 0; i < lenDbList; i++) {
						final DownloadFile dbListItem = dbList.get(i);
						if(null != dbListItem) {
							if(id.equals(dbListItem.getId())) {
								onInDataBase(singleDownloadFile, dbListItem);
							}
						}
					}
				}
			}

			if(null != list) {
				int lenList = list.size();
				if(lenList > 0) {
					for(int i = 0; i < lenDbList; i++) {
						final DownloadFile dbListItem = dbList.get(i);
						if(null != dbListItem) {
							final String id = dbListItem.getId();
							if(TextUtils.isEmpty(id)) {
								continue;
							}
							for(int j = 0; j < lenList; j++) {
								final DownloadFile listItem = list.get(j);
								if(null != listItem) {
									if(id.equals(listItem.getId())) {
										onInDataBase(listItem, dbListItem);
										list.set(j, listItem);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Database rows with status 6 are skipped, which keeps the status set from installed apps.
	 */
	private static void onInDataBase(DownloadFile listItem, DownloadFile dbListItem) {
		if(null != listItem && null != dbListItem && 6 != dbListItem.getStatus()) {
			listItem.setAndroidVersion(dbListItem.getAndroidVersion());
			listItem.setAndroidPackageName(dbListItem.getAndroidPackageName());
			final String fileName = dbListItem.getApkName();
			int status = dbListItem.getStatus();
			int percent = dbListItem.getPercent();
			int currentLength = dbListItem.getCurrentLength();
			// A row with status 5 whose apk file is gone is reset; for example, status 5 at 100
			// percent becomes status 0 with percent and current length 0, while the total length
			// is still copied.
			if(!FileUtils.isExist(fileName) && 5 == status) {
				status = 0;
				currentLength = 0;
				percent = currentLength;
			} 
			listItem.setStatus(status);
			listItem.setPercent(percent);
			listItem.setCurrentLength(currentLength);
			listItem.setTotalLength(dbListItem.getTotalLength());
		}
	}

	/**
	 * Marks files whose package is installed. If the file's numeric version code is higher than
	 * the installed one, it gets status 8 with progress cleared; otherwise it gets status 6. For
	 * example, installed version 5 and file version "7" give 8, while "5" or a non-numeric code
	 * give 6.
	 */
	private static void initDataByInstalledOther(Context context, List<DownloadFile> list, DownloadFile singleDownliadFile) {
		DownloadDBOperate.dbOperate = DownloadDBOperate.getInstance(context);
		// The installed-app list is filled lazily the first time it is needed; if it is still
		// null, nothing is marked.
		if(null == DownloadParams.appInfoList) {
			InstallUtils.initAppInfoList(context);
		}
		if(null == DownloadParams.appInfoList) {
			return;
		}
		int lenAppList = DownloadParams.appInfoList.size();
		String packageName = null;
		if(lenAppList > 0) {
			if(null != singleDownliadFile) {
				packageName = singleDownliadFile.getAndroidPackageName();
				if(!TextUtils.isEmpty(packageName)) {
					for(int i = 0; i < lenAppList; i++) {
						final AppInfo appInfo = DownloadParams.appInfoList.get(i);
						if(null != appInfo) {
							if(packageName.equals(appInfo.getPackageName())) {
								final String androidVersionCode = singleDownliadFile.getAndroidVersionCode();
								if(isIntNumber(androidVersionCode) && Integer.parseInt(androidVersionCode) > appInfo.getVersionCode()) {
									singleDownliadFile.setStatus(8);
									singleDownliadFile.setCurrentLength(0);
									singleDownliadFile.setTotalLength(0);
									singleDownliadFile.setCurrentLength(0);
									singleDownliadFile.setPercent(0);
									DownloadFile saveDownFile = DownloadDBOperate.dbOperate.getDownloadFile("game_package_name", packageName);
									if(null != saveDownFile) {
										String saveDownFileStatus = saveDownFile.getAndroidVersionCode();
										// The stored record for the package is deleted only when
										// its own version code is lower than the installed one.
										if(isIntNumber(saveDownFileStatus) && Integer.parseInt(saveDownFileStatus) < appInfo.getVersionCode()) {
											DownloadDBOperate.dbOperate.deleteByKey("game_package_name", packageName);
										}
									}
									break;
								} else {
									singleDownliadFile.setStatus(6);
								}
							}
						}
					}
				}
			}

			if(null != list) {
				int lenList = list.size();
				if(lenList > 0) {
					for(int i = 0; i < lenAppList; i++) {
						final AppInfo appInfo = DownloadParams.appInfoList.get(i);
						if(null != appInfo) {
							packageName = appInfo.getPackageName();
							if(TextUtils.isEmpty(packageName)) {
								continue;
							}
							for(int j = 0; j <  lenList; j++) {
								final DownloadFile downloadFile = list.get(j);
								if(null != downloadFile) {
									if(packageName.equals(downloadFile.getAndroidPackageName())) {
										/*skip installed apps whose app name equals the package name*/
										if(packageName.equals(appInfo.getAppName())) {
											continue;
										}
										final String androidVersionCode = downloadFile.getAndroidVersionCode();
										if(isIntNumber(androidVersionCode) && Integer.parseInt(androidVersionCode) > appInfo.getVersionCode()) {
											downloadFile.setStatus(8);
											downloadFile.setCurrentLength(0);
											downloadFile.setTotalLength(0);
											downloadFile.setCurrentLength(0);
											downloadFile.setPercent(0);
											list.set(j, downloadFile);
											/*delete install other data*/
											DownloadFile saveDownFile = DownloadDBOperate.dbOperate.getDownloadFile("game_package_name", packageName);
											if(null != saveDownFile) {
												String saveDownFileStatus = saveDownFile.getAndroidVersionCode();
												if(isIntNumber(saveDownFileStatus) 
														&& Integer.parseInt(saveDownFileStatus) < appInfo.getVersionCode()
														) {
													DownloadDBOperate.dbOperate.deleteByKey("game_package_name", packageName);
												}
											}
											// The break leaves the loop over list items after the
											// first item needing an update, so the next installed
											// app is checked.
											break;
										} else { 
											list.get(j).setStatus(6);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public static boolean isWait() {
		PoolManger.poolManger = PoolManger.getInstance();
		return PoolManger.poolManger.isWait();
	}

	/**
	 * Accepts a non-empty string made only of digits: "123" matches, while "-1" and "12a" do not.
	 * It is used before Integer.parseInt on version codes.
	 */
	public static boolean isIntNumber(String cs) {
		boolean flag = false;
		if(!TextUtils.isEmpty(cs)) {
			Pattern pattern = Pattern.compile("[0-9]*");
			final Matcher isNum = pattern.matcher(cs);
			if(isNum.matches()) {
				flag = true;
			}
		}
		return flag;

	}
	/**
	 * Accepts a non-empty string of digits and dots, so "3.5" and "10" match but "-3.5" does not.
	 */
	public static boolean isFloatNumber(String cs) {
		boolean flag = false;
		if(!TextUtils.isEmpty(cs)) {
			Pattern pattern = Pattern.compile("[.0-9]*");
			final Matcher isNum = pattern.matcher(cs);
			if(isNum.matches()) {
				flag = true;
			}
		}
		return flag;

	}

	public static void onStartApp(Context context) {
		if(null != context) {
			startService(context);
		}
	}

	/**
	 * Returns true and shows the exit dialog when the database has rows with game_status 3, so the
	 * caller should not finish the activity itself; otherwise it returns false.
	 */
	public static boolean onAppExist(final Activity activity) {
		if(null != activity) {
			DownloadDBOperate.dbOperate = DownloadDBOperate.getInstance(activity);
			final int activieTastSize = DownloadDBOperate.dbOperate.getNumByKey("game_status", 3);
			if(activieTastSize > 0) {
				final Dialog dialog = new Dialog(activity, R.style.dialogTheme);
				View view = LayoutInflater.from(activity).inflate(R.layout.app_exist_dialog_layout, null);
				dialog.setContentView(view);
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.app_exit_dialog_checkbox);
				view.findViewById(R.id.app_exist_dialog_sure_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Unchecked means stop downloading: pause all tasks, clear
								// notifications, stop the service, store false and finish. Checked
								// stores true, tags running and waiting rows with exist status 3
								// or 1 and moves the task to the back.
								if(!checkBox.isChecked()) {
									onPauseAllTaskService(activity);
									final DownloadNFMG downloadNFMG = DownloadNFMG.getInstance();
									downloadNFMG.onCancelAllNotification(activity);
									final Intent intent = new Intent(activity, DownloadService.class);
									activity.stopService(intent);
									PreferencesUtils.setPreferences(activity, "game_exist_continue_down", "game_exist_continue_key", false);
									dialog.cancel();
									activity.finish();
								} else {
									PreferencesUtils.setPreferences(activity, "game_exist_continue_down", "game_exist_continue_key", true);
									final ArrayList<DownloadFile> runningList = DownloadDBOperate.dbOperate.getDownloadFileListByKey("game_status", 3);
									final ArrayList<DownloadFile> waitingList = DownloadDBOperate.dbOperate.getDownloadFileListByKey("game_status", 1);
									for(DownloadFile df: runningList) {
										df.setExistStatus(3);
									}
									for(DownloadFile df: waitingList) {
										df.setExistStatus(1);
									}
									dialog.cancel();
									activity.moveTaskToBack(true);
								}
							}
						}
						);
				view.findViewById(R.id.app_exist_dialog_cancel_layout).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						}
						);
				dialog.show();
				return true;
			}
		}
		return false;
	}
	/**
	 * Callback for a single detail screen: onDownload receives each progress broadcast, and
	 * onInstallOrUnInstall receives true on install and false on removal.
	 */
	public interface DownloadSingleListener {
		public void onDownload(DownloadFile downloadFile, 
				String speed, 
				String life);
		public void onInstallOrUnInstall(boolean isInstall);
	}

	/**
	 * Result of a non-WiFi prompt. onSure is called when the download may go ahead, and onCancel
	 * when the user declines.
	 */
	public interface OnCancelNoWifiDownListener {
		public void onSure();
		public void onCancel();
	}
}
