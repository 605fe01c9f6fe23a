/*
 * Keeps one download notification per download id and updates it as the status changes.
 * getNotification builds a custom notification with a progress bar and two tap targets: a
 * broadcast for the button and an activity launch for the body. It posts the notification when the
 * id is an integer and caches it in the static map under the id string. updateNotification then
 * rewrites the ticker, button image, texts and progress for a DownloadFile and reposts it. Posting
 * and delayed removal both go through the shared NotificationManager field, and playSound signals
 * completion.
 */
package com.telmelio.android.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telmelio.android.common.R;
import com.telmelio.android.common.utils.NumberUtils;
import com.telmelio.android.common.utils.SettingUtils;
import com.telmelio.android.main.MainActivity;
import com.telmelio.android.personal.PersonalFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * @function 通知栏管理类
 * 
 *
 */
public class DownloadNFMG {
	/**
	 * Eagerly created single instance, so the map and SoundPool are shared by every caller of
	 * getInstance.
	 */
	private static final DownloadNFMG downNFMG = new DownloadNFMG();
	private NotificationManager nm;
	/**
	 * Cached notifications keyed by download id string; updateNotification(Context, DownloadFile)
	 * can only find notifications that getNotification stored here.
	 */
	private static Map<String, Notification> map = new HashMap<String, Notification>();
	/**
	 * Up to 3 simultaneous streams on the system audio stream; it is created with the singleton
	 * and reused for every completion sound.
	 */
	private SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
	
	public static DownloadNFMG getInstance(){
		return downNFMG;
	}
	
	/**
	 * 获取下载通知实例
	 * @param context
	 * @param name 标题
	 * @param id PendingIntent REQUEST_CODE
	 */
	public Notification getNotification(Context context, String name, String id){
		Notification notification = new Notification();
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
		rv.setImageViewResource(R.id.nf_click, R.drawable.download_notification_pause_bg);
		rv.setTextViewText(R.id.nf_down_left, DownloadParams.DOWN_NF_DISPLAY_START);
		rv.setTextViewText(R.id.nf_down_rigth, "");
		rv.setTextViewText(R.id.nf_up_left, !TextUtils.isEmpty(name) ? name : "");
		rv.setTextViewText(R.id.nf_up_right, "");
		rv.setImageViewResource(R.id.icon, R.drawable.app_icon);
		rv.setProgressBar(R.id.progressbar, 100, 0, false);
		
		//点击事件分发
		Intent intentBtnClick = new Intent(DownloadParams.ACTION_NOTIFICATION_RECEIVER);
		intentBtnClick.putExtra(DownloadParams.TRANSFER_ID, id);
		// The request code is a random value in 0..999999 unless the id parses as an integer, in
		// which case the id itself is used. For example, id "42" gives request code 42 for both
		// PendingIntents.
		int requestCode = new Random().nextInt(1000000);
		if(DownloadUtils.isIntNumber(id)){
			requestCode = Integer.valueOf(id);
		}
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code and
		// replaces its extras, so the latest id wins.
		PendingIntent piBtnClick = PendingIntent.getBroadcast(context, requestCode, intentBtnClick, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.nf_click, piBtnClick);
		
		//动作事件跳转
		Intent intentActivity = new Intent(context, MainActivity.class);
		intentActivity.putExtra(DownloadParams.TRANSFER_ID, id);
		// The boolean flag and the fragment class name go with the id so the opened activity can
		// tell that it came from a download notification.
		intentActivity.putExtra(DownloadParams.KEY_DOWN_TRANSFER_BOOLEAN, true);
		intentActivity.putExtra(DownloadParams.KEY_DOWN_TRANSFER_STRING, PersonalFragment.class.getName());
		PendingIntent piActivity = PendingIntent.getActivity(context, requestCode, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.contentIntent = piActivity;
		notification.contentView = rv;
		notification.icon = R.drawable.app_icon;
		if(!TextUtils.isEmpty(name)){
			notification.tickerText = name + "启动下载";
		}
		// notify needs an int id, so a non-numeric id is cached but not shown until it is posted
		// some other way.
		if(DownloadUtils.isIntNumber(id)){
			updateNotification(context, notification, Integer.valueOf(id), false);
		}
		map.put(id, notification);
		return notification;
	}
	
	/**
	 * 更新下载通知
	 * @param context
	 * @param notification
	 * @param downloadFile
	 * @param percent 百分比，取值0 ~ 100
	 * @param speed 下载速度
	 * @param life 剩余时间
	 * @param name 未使用，标题取自downloadFile
	 */
	public void updateNotification(Context context, Notification notification, DownloadFile downloadFile, int percent, String speed, String life, String name){
		if(null != notification && null != downloadFile){
			boolean cancel = false;
			// The title always comes from downloadFile, which overwrites whatever was passed in
			// name.
			name = downloadFile.getName();
			int status = downloadFile.getStatus();
			PoolManger.poolManger = PoolManger.getInstance();
			
			// A WAIT_PAUSE update that still carries the starting text leaves the notification
			// untouched.
			if(DownloadParams.DOWN_NF_DISPLAY_START.equals(speed) && DownloadParams.DOWN_WAIT_PAUSE == status){
				//do nothing
			}else{
				//不同状态，进行叠加处理
				if(DownloadParams.DOWN_OVER == status){//下载完成
					// On completion the speed slot shows the finished label and the remaining-time
					// slot is cleared, before the shared text-writing block below.
					speed = DownloadParams.DOWN_DISPLAY_NOTIFICATION;
					life = "";
					if (!TextUtils.isEmpty(name)) {
						notification.tickerText = (InstallUtils.isRoot() && SettingUtils.isAutoInstallApk(context)) ? "正在安装" + name : name + "下载完成";
					}
					//默认开启下载提示音
					playSound(context, R.raw.notification_sound);
					notification.contentView.setImageViewResource(R.id.nf_click, R.drawable.download_notification_install_bg);
				}else if(DownloadParams.DOWN_PAUSE == status){//暂停下载
					if (!TextUtils.isEmpty(name)) {
						notification.tickerText = name + "暂停下载";
					}
					notification.contentView.setImageViewResource(R.id.nf_click, R.drawable.download_notification_download_bg);
				} else if(InstallUtils.isRoot() && SettingUtils.isAutoInstallApk(context) && DownloadParams.DOWN_OVER == status){//正在安装
					if (!TextUtils.isEmpty(name)) {
						notification.tickerText = "正在安装" + name;
					}
				}else if(DownloadParams.DOWN_INSTALLED == status){//安装完成
					if (!TextUtils.isEmpty(name)) {
						notification.tickerText = name + "安装完成";
					}
					// Marks the notification for removal 300 after it is reposted below.
					cancel = true;
				}else if (DownloadParams.DOWN_CANCEL == status) {//取消下载
					if (!TextUtils.isEmpty(name)) {
						notification.tickerText = "已取消" + name + "下载";
					}
				}else if(DownloadParams.DOWN_WAIT == status){
					notification.contentView.setImageViewResource(R.id.nf_click, R.drawable.download_notification_download_bg);
				}else if(DownloadParams.DOWN_WAIT_PAUSE == status){
					notification.contentView.setImageViewResource(R.id.nf_click, R.drawable.download_notification_download_bg);
				}else{//其他状态显示暂停按钮
					notification.contentView.setImageViewResource(R.id.nf_click, R.drawable.download_notification_pause_bg);
				}
				
				// This check runs after the status branch, so the waiting text always switches the
				// button to the wait image, whatever the status.
				if(DownloadParams.DOWN_NF_DISPLAY_WATI.equals(speed)){
					notification.contentView.setImageViewResource(R.id.nf_click, R.drawable.download_notification_wait_bg);
				}
				//===============================================================================================
				notification.contentView.setProgressBar(R.id.progressbar, 100, percent, false);
				// For percent 42 the right label reads "42%"; the bar max is fixed at 100.
				notification.contentView.setTextViewText(R.id.nf_up_right, percent + "%");
				notification.contentView.setTextViewText(R.id.nf_up_left, downloadFile.getName());
				// getString turns null or empty life and speed into "", so the labels never show
				// "null".
				notification.contentView.setTextViewText(R.id.nf_down_rigth, getString(life));
				notification.contentView.setTextViewText(R.id.nf_down_left, getString(speed));
				notification.contentView.setImageViewResource(R.id.icon, R.drawable.app_icon);
				//===============================================================================================
				String id = downloadFile.getId();
				if (NumberUtils.isNumber(id)) {
					// Only ids that pass NumberUtils.isNumber are reposted; the view changes above
					// still stay on the cached object.
					updateNotification(context, notification, Integer.valueOf(id), cancel);
				}
			}
		}
	}
	
	/**
	 *  更新下载通知
	 * @param context
	 * @param notification
	 * @param id 通知id
	 * @param cancel 是否延时清除通知
	 */
	private void updateNotification(Context context, Notification notification, final int id, boolean cancel){
		if(null != notification){
			// Stored in the field because the delayed Runnable reads nm when it runs, not when it
			// was posted.
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(id, notification);
			if(cancel){
				// new Handler() binds to the calling thread's Looper, so this path must run on a
				// thread that has one, such as the main thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						//清除通知栏
						nm.cancel(id);
					}
				}, 300);
			}
		}
	}
	
	/**
	 * 取消下载通知
	 * @param context
	 * @param id
	 */
	public void cancelNotification(Context context, String id){
		// Non-numeric ids are neither cancelled nor removed from the map.
		if(DownloadUtils.isIntNumber(id)){
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(Integer.valueOf(id));
			if(null != map){
				map.remove(id);
			}
		}
	}
	
	private String getString(String str){
		return TextUtils.isEmpty(str) ? "" : str;
	}
	
	/**
	 * 更新通知栏
	 * @param downloadFile
	 */
	public void updateNotification(Context context, DownloadFile downloadFile){
		if(null != context && null != downloadFile){
			// Looks up the cached notification and forces 100 percent with empty speed and time;
			// if nothing was cached, the null guard makes this a no-op.
			updateNotification(context, getNotification(downloadFile.getId()), downloadFile, 100, "", "", "");
		}
	}
	
	private Notification getNotification(String key){
		if(null != map &&!TextUtils.isEmpty(key)){
			return map.get(key);
		}
		return null;
	}
	
	/**
	 * 移除所有状态栏通知
	 */
	public void onCancelAllNotification(Context context){
		if(null != context){
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears every notification of the app, but leaves the map entries in place.
			nm.cancelAll();
		}
	}

	/**
	 * 加载提示音
	 * @param context
	 * @param musicId
	 */
	private void playSound(Context context, int musicId) {
		// Loading is asynchronous, so playback waits for the load-complete callback; the sample id
		// returned here is what gets played.
		final int resourceId = soundPool.load(context, musicId, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// Full left and right volume, priority 0, no loop, normal rate.
				soundPool.play(resourceId, 1, 1, 0, 0, 1);// 提示音
			}
		});
	}
}
