/*
 * Plain static fields shared across the app for screen metrics, app identity, HTTP headers, the
 * database helper, run state and setting switches. There are no accessors or synchronization, and
 * each value keeps its Java default until assigned.
 */
package com.telmelio.android.common.config;

import cn.com.pcgroup.android.framework.db.DBHelper;

import java.util.Map;

/**
 * 运行环境参数，BaseApplication 启动时填入，设置页和 InitUtils 更新开关。
 */
public class Env {

    /* 屏幕参数 */
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static float density;
    public static int IMAGE_WIDTH_SIZE;
    public static int IMGAE_HEIGHT_SIZE;

    /* 应用参数 */
    public static String packageName;
    public static int versionCode;
    public static String versionName;
    public static String schema;
    public static String sdName;
    public static String installChannel;
    public static String mofangDevId;

    public static Map<String, String> additionalHttpHeaders;

    public static DBHelper dbHelper;

    /* 运行状态 */
    public static boolean appRunning;
    public static boolean isFirstIn;

    /* 设置开关（setting_msg） */
    public static boolean isOpenPushMsg = true;
    /**
     * DownloadService reads isAutoInstallApk when a download finishes. Every switch here starts on
     * except isNoWifiDownload.
     */
    public static boolean isAutoInstallApk = true;
    public static boolean isAutoDeleteApk = true;
    public static boolean isNoWifiDownload;
    public static boolean isOpenArticleGesture = true;
}
