/*
 * Shared constants for the download module: pool size, notification throttling thresholds,
 * broadcast actions, the storage directory, database table and column names, numeric status codes,
 * intent extra keys and UI strings. Both DownloadNFMG and DownloadProgressBar compare against the
 * status codes and reuse the display strings.
 */
package com.telmelio.android.common.download;

import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * 
 * @function 下载全局参数
 *
 */
public class DownloadParams {
	//线程池核心线程数
	public static int POOL_CORE_SIZE = 2;
	//触发通知的最小间隔时间
	public static final int UPDATE_TIME = 1500;
	//触发通知的最小下载间隔数据长度
	public static final int UPDATE_SIZE = 1024 * 4;
	/**
	 * Static and shared; it stays null until some code assigns it.
	 */
	public static List<AppInfo> appInfoList;
	//安装广播
	public static final String ACTION_APK_INSTALLED = "android.intent.action.PACKAGE_ADDED";
	//卸载广播
	public static final String ACTION_APK_UNINSTALLED = "android.intent.action.PACKAGE_REMOVED";
	//下载广播
	public static final String ACTION_DOWN_RECEIVER = "com.telmelio.android.download.receiver";
	//通知栏广播
	public static final String ACTION_NOTIFICATION_RECEIVER = "com.telmelio.android.notification.receiver";
	//apk下载保存地址首级目录
	public static final String DOWN_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "telmelio" + File.separator + "download_apk";
	//==================================================  表结构   >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	public static final String DOWN_TABLE = "down_apk_table";
	//主键
	public static final String DOWN_ID = "game_id";
	//apk名称（排除版本号和后缀）
	public static final String DOWN_APK_NAME = "game_apk_name";
	//app名称（完整名称）
	public static final String DOWN_NAME = "game_name";
	//app类型名称
	public static final String DOWN_TYPE_NAME = "game_type_name";
	//app 图标
	public static final String DOWM_ICON = "game_icon";
	//app 下载地址
	public static final String DOWN_URL = "game_url";
	//app 下载文件保存地址
	public static final String DOWN_SAVE_PATH = "game_save_path";
	//app 包名
	public static final String DOWN_PAKAGE_NAME = "game_package_name";
	//app 版本号
	public static final String DOWN_VERSION_CODE = "game_version_code";
	//app 版本名
	public static final String DOWN_VERSION_NAME = "game_version_name";
	//app 文件大小
	public static final String DOWN_SIZE = "game_size";
	//app 下载进度
	public static final String DOWN_PERCENT = "game_down_percent";
	//app 文件总长度
	public static final String DOWN_TOTAL_LENGTH = "game_total_length";
	//app 文件当前长度
	public static final String DOWN_CURRENT_LENGTH = "game_current_length";
	//app 下载状态
	public static final String DOWN_STATUS = "game_status";
	//标识下载app存在同名文件
	public static final String DOWN_EXIST_CONTINUE_DOWN = "game_exist_continue_down";
	//暂存继续下载标识
	public static final String DOWN_EXIST_CONTINUE_KEY = "game_exist_continue_key";
	//标识下载路径已存在app，暂存app状态
	public static final String DOWN_APP_EXIST_BEFORE_STATUS = "game_app_exist_before_status";
	//暂存网络切换下载任务被暂停时的状态
	public static final String DOWN_NETWORK_PAUSE_BEFORE_STATUS = "game_before_pause_status";
	
	//==================================================  notification   >>>>>>>>>>>>>>>>>>>>>>>>>>>>
	//=======================   数值类型   =============================
	public static final int DOWN_NORMAL = 0;//初始状态，也可作为默认类型
	/**
	 * The numeric status codes run 0 to 10; DownloadNFMG picks ticker text and button images from
	 * them, and DownloadProgressBar picks label text.
	 */
	public static final int DOWN_WAIT = 1;//等待下载状态
	/**
	 * Shares the "continue" label with DOWN_PAUSE in DownloadProgressBar.
	 */
	public static final int DOWN_WAIT_PAUSE = 2;//等待暂停状态
	public static final int DOWN_RUNNING = 3;//下载中状态
	public static final int DOWN_PAUSE = 4;//下载暂停状态
	/**
	 * When a status reaches this value, the notification plays the sound and shows the install
	 * image.
	 */
	public static final int DOWN_OVER = 5;//下载完成状态
	/**
	 * A notification updated with this status is removed shortly after it is posted.
	 */
	public static final int DOWN_INSTALLED = 6;//安装完成状态
	public static final int DOWN_STARTING = 7;//启动中状态
	public static final int DOWN_UPDATE = 8;//更新状态
	/**
	 * This status and DOWN_CANCEL have no case in DownloadProgressBar.getDisplayFromStatus, so its
	 * label becomes empty.
	 */
	public static final int DOWN_EXCEPETION = 9;//异常状态
	public static final int DOWN_CANCEL = 10;//下载取消状态
	//=======================   字符串类型   =============================
	//key
	public static final String TRANSFER_PAUSE_ALL = "pause_all";
	public static final String TRANSFER_CANCEL = "cancel";
	/**
	 * The extra key for the download id in both notification PendingIntents; DownloadNFReceiver
	 * reads the id back under this key.
	 */
	public static final String TRANSFER_ID = "id";
	public static final String TRANSFER_SPEED = "speed";
	public static final String TRANSFER_LIFE = "life";
	public static final String TRANSFER_DOWNLOADFILE = "downloadFile";
	//notification display
	public static final String DOWN_NF_DISPLAY_START = "启动中...";
	/**
	 * When passed as the speed text, it makes DownloadNFMG show the wait image on the notification
	 * button.
	 */
	public static final String DOWN_NF_DISPLAY_WATI = "等待中...";
	//button display
	public static final String DOWN_DISPLAY_NOMAL = "下载";
	public static final String DOWN_DISPLAY_RUNNING = "暂停";
	public static final String DOWN_DISPLAY_UPDATE = "更新";
	public static final String DOWN_DISPLAY_PAUSE = "继续";
	public static final String DOWN_DISPLAY_WAIT = "等待";
	public static final String DOWN_DISPLAY_OVER = "安装";
	/**
	 * Replaces the speed text in the notification once a download is over.
	 */
	public static final String DOWN_DISPLAY_NOTIFICATION = "完成";
	public static final String DOWN_DISPLAY_OPEN = "打开";
	public static final String DOWN_DISPLAY_STARTING = "启动";
	
	//exception
	public static final String EXCEPTION_NETWORK = "下载出错";
	public static final String EXCEPTION_NO_SDCARD = "存储空间异常";
	public static final String EXCEPTION_FILE = "创建文件异常";
	public static final String EXCEPTION_SDCCARD = "存储空间不足";
	public static final String EXCEPTION_APK_SRC = "下载资源文件出错";
	public static final String EXCEPTION_IO = "文件读写异常";
	public static final String EXCEPTION_LOADER = "下载数据异常";
	public static final String EXCEPTION_NO_WIFI = "非wifi";

	//==================================================   Activity transfer >>>>>>>>>>>>>>>>>>>>>>>>>
	public static final String KEY_DOWN_TRANSFER_BOOLEAN = "down_transfer_boolean_key";
	/**
	 * Holds the name of the fragment class the notification's activity intent points to.
	 */
	public static final String KEY_DOWN_TRANSFER_STRING = "down_transfer_string_key";
	public static final String KEY_DOWN_TRANSFER_INT = "down_transfer_int_key";
}
