/*
 * Tracks app usage for analytics: Activity hooks record resume and pause times, usage durations,
 * the page path and custom, push and crash events, storing them through MFStatInfo key/value calls
 * and database rows written by MFStatEvent, MFOpenEvent and MFStatAccessPath. When onResume
 * decides a new session has begun, or sendDataByService finds the app has been away long enough, a
 * background thread first posts the stored open times for each app version. It then builds one
 * JSON payload from every unsent row, deflates it and posts it to the collector. State lives in
 * static fields (dbManager, appKey, resumeTime, activityId, newStart), and init must succeed
 * before most calls because it assigns dbManager. Rows are marked sent, and history is cleared,
 * only after the server confirms the upload, so a failed upload leaves them to be sent next time.
 */
package com.velrelin.android.basic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mofang 统计SDK核心类。
 *
 */
public class Mofang {
	static final String SDK_VERSION = "1.2.0";
	
	/**
	 * All three endpoint bases pass through getServerUrl once, while the class is being
	 * initialized. The telmelio.server property must therefore be set before this class is first
	 * used; changing it later has no effect. The app key, or the register path segments, are
	 * appended to these bases directly.
	 */
	private static final String COLLECTOR = getServerUrl("http://collector.example/"); // 数据收集服务器地址
	private static final String COLLECTOR_OPEN = getServerUrl("http://open.collector.example/open/"); // open数据收集服务器地址
	private static final String REGISTER = getServerUrl("http://register.example/register/"); // 设备唯一性校验服务器地址

	public static final String LOG_TAG = "Mofang_Debug"; // Log固定Tag

	private static final int SEND_WAY_OPEN = 1; // 发送方式：启动发送
	private static final int SEND_WAY_DAY = 2; // 发送方式：每日发送
	private static final int SEND_WAY_REAL_TIME = 3; // 发送方式：实时发送
	private static final int SEND_WAY_WIFI = 4; // 发送方式：WiFi发送
	
	/**
	 * 调试总开关。DEBUG为true，会产生一些非常规log（可以忽略）。在被嵌入的正式产品中，建议将DEBUG设置为false，或将DEBUG的访问权限修改为private。
	 */
	public static boolean DEBUG = false;
	/**
	 * Separate from DEBUG: this flag, set by debug(), only decides whether caught exceptions in
	 * the sending code print stack traces, while DEBUG gates the Log.d and LogUtils detail output.
	 */
	private static boolean developDebug = false; // 调试开关
	
	/**
	 * Becomes true only after a full init run. If no app key is found, it stays false and each
	 * later call to init tries again.
	 */
	private static boolean init = false; // 是否已执行了初始化流程
	private static int sendWay = Mofang.SEND_WAY_OPEN; // 发送方式（目前暂时写成固定值）
	/**
	 * All three limits are in milliseconds: 30000 is 30 s away from the app before a resume counts
	 * as a new session, 3000 is the 3 s minimum session length for a close event, and 21600000 is
	 * the 6 h cap for a session or for a single page duration.
	 */
	private static int maxLeaveTime = 30000; // 判定用户退出状态（例如，返回主界面、接电话、关闭屏幕等）的最大时间值
	private static int minUseTime = 3000; // 判定用户使用行为有效的最小时间值
	private static int maxUseTime = 21600000; // 判定用户使用行为有效的最大时间值
	private static String appKey = null; // 魔方App Key
	private static MFDatabaseManager dbManager = null; // 数据库管理器
	/**
	 * Forces the first unlocked onResume in this process to count as a launch, even if the stored
	 * pause time is recent, because that stored time may come from an earlier process.
	 */
	private static boolean newStart = true; // 是否是全新启动App（区别：App已存在，但从后台回到前台）
	private static Class currentActivity = null; // 当前Activity
	private static String currentActivityAlias = null; // 手动设置的当前Activity标识
	/**
	 * A value of -1 means there is no valid resume. onPause then skips all duration bookkeeping,
	 * and sendDataByService compares this value with the stored pause time to tell whether the app
	 * came back to the foreground.
	 */
	private static long resumeTime = -1; // 用户进入当前Activity的时间
	/**
	 * Identifies the current page in the access path; onPause uses it to attach the measured
	 * duration to the node that onResume added.
	 */
	private static int activityId = 0; // 当前Activity在访问路径中节点的唯一识别
	
	/**
	 * 设置SDK调试输出开关（true输出，false不输出），默认为false，不输出。
	 * @param isDebug 调试开关，true输出，false不输出
	 */
	public static void setDebugEnable(boolean isDebug) {
		DEBUG = isDebug;  
	}
	
	/**
	 * SDK初始化。
	 * <p>
	 * init主要功能：
	 * <ol>
	 * <li>初始化数据库</li>
	 * <li>初始化SharedPreferences</li>
	 * <li>更新APP和设备信息</li>
	 * </ol>
	 * 建议在需要统计的Activity中的onCreate方法和onResume方法的super语句之前，调用此方法。
	 * 
	 * @param context 上下文环境
	 */
	public synchronized static void init(Context context) {
		if (!init) {
			// Without an app key, nothing is initialized and init stays false, so dbManager may
			// still be null for callers that go on regardless.
			if (getAppKey(context) == null) return;

			if (dbManager == null) {
				dbManager = MFDatabaseManager.getInstance(context);
			}
			MFStatInfo.init(context);
			long now = System.currentTimeMillis();
			// intTime[0] is the yyyyMMdd date and intTime[1] is the 0–23 hour, both as ints.
			int[] intTime = getDateAndHour(now);
			MFStatInfo.updateAppAndDeviceInfo(dbManager, context, intTime[0], intTime[1]);
			init = true;
		}
	}

	/**
	 * 获取魔方App Key。
	 * @param context 上下文环境
	 * @return 魔方App Key
	 */
	public static String getAppKey(Context context) {
		// The key is cached after the first successful read. A failed lookup leaves appKey null,
		// so the manifest is read again on the next call.
		if (appKey == null) {
			try {
				// If the manifest has no meta-data at all, metaData is null and this line throws a
				// NullPointerException, which the catch below turns into a logged error and a null
				// result.
				Object appKeyObj = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("MOFANG_APPKEY");
				// A numeric meta-data value arrives as a number rather than a String, so it is
				// turned into decimal text; for example, Integer 12345 becomes "12345". Any other
				// non-String type fails the cast and ends up in the catch.
				if (appKeyObj instanceof Integer) {
					appKey = Integer.toString((Integer) appKeyObj);
				} else if (appKeyObj instanceof Long) {
					appKey = Long.toString((Long) appKeyObj);
				} else {
					appKey = (String) appKeyObj;
				}
				Log.i(LOG_TAG, "appkey: " + appKey);
			} catch (Exception e) {
				Log.e(LOG_TAG, "[getAppKey]Can't find metadata \"MOFANG_APPKEY\" in AndroidManifest.xml");
				e.printStackTrace();
			}
		}
		
		return appKey;
	}
	
	/**
	 * 系统属性 telmelio.server（如 http://127.0.0.1:18090）设置时，把远程地址改发到该服务器，
	 * 原主机名作为第一段路径：http://collector.example/k → http://127.0.0.1:18090/collector.example/k。
	 * @param url 远程地址
	 * @return 实际请求的地址
	 */
	public static String getServerUrl(String url) {
		String server = System.getProperty("telmelio.server");
		// A URL that already starts with the server prefix is returned unchanged, so applying the
		// rewrite twice does not nest the prefix. A null or empty property also disables the
		// rewrite.
		if (server == null || server.length() == 0 || url == null || url.startsWith(server)) {
			return url;
		}
		int hostStart = url.indexOf("://");
		// A URL without "://" has no host part that can be moved into the path, so it is left as
		// it is.
		if (hostStart < 0) {
			return url;
		}
		return server.replaceAll("/+$", "") + "/" + url.substring(hostStart + 3);
	}

	/**
	 * body为null时GET，否则以JSON POST；返回HTTP 200的响应内容。SDK各服务（在线参数、反馈）共用。
	 */
	public static String request(String url, String body) throws IOException {
		// Both timeouts are 20 s. The connection is disconnected in the finally block whether the
		// call returns or throws.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20 * 1000);
		connection.setReadTimeout(20 * 1000);
		try {
			// Only null selects GET; an empty string still sends a POST with a zero-length body.
			if (body != null) {
				byte[] data = body.getBytes("utf-8");
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// The declared length is the UTF-8 byte count, not the character count; for
				// example, a body of three Chinese characters declares 9 bytes. It has to be set
				// before getOutputStream is called.
				connection.setFixedLengthStreamingMode(data.length);
				OutputStream out = connection.getOutputStream();
				out.write(data);
				out.close();
			}
			// Any status other than 200, including other 2xx codes, becomes an IOException that
			// carries the code and the URL, so callers never see the body of a failed response.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			// The whole response is buffered in memory in 4 KB reads and then decoded as UTF-8.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("utf-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * 获取魔方设备id（唯一性标识）。
	 * @param context 上下文环境
	 * @return 魔方设备id
	 */
	public static String getDevId(Context context) {
		String devId = null;
		try {
			// The context argument is not used: the id is read from MFStatInfo under "dev_id". Any
			// exception during the lookup gives the same null as a missing id.
			devId = MFStatInfo.getString("dev_id", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return devId;
	}
	
	/**
	 * 开启调试模式，可看到更为详尽的输出log。
	 */
	public static void debug() {
		developDebug = true;
	}

	/**
	 * 判断当前是否处于调试模式下。
	 * @return 调试模式开关状态
	 */
	public static boolean isDebug() {
		return developDebug;
	}
	
	/**
	 * 启动Crash收集功能。
	 * 开启后，当APP crash时，会捕获crash日志并记录到数据库。
	 * @param context
	 */
	public static void enableCrashCollector(Activity context) {
		// init has to run first because MFCrashHandler.init receives the static dbManager, which
		// init assigns.
		init(context);
		MFCrashHandler.init(dbManager);
	}
	
	/**
	 * 记录活动情况（对应{@link #onPause(Activity)}方法），请务必在需要被监测统计的Activity中的onResume方法第一行调用此方法。<br>
	 * 此方法实现功能：
	 * <ol>
	 * <li>统计用户进入Activity时间，可对应到{@link #onPause(Activity)}方法完成一些统计。</li>
	 * <li>区分App是否是刚被激活（未在后台状态），调用{@link #recordOpenEvent(long)}记录用户行为事件Open。</li>
	 * <li>推断用户闭屏、回桌面后重新将App调到前台事件，调用{@link #recordCloseEvent(long)}记录用户行为事件Close。</li>
	 * <li>将应用上次未成功发送的事件发送到服务器，调用{@link #startEventSender(Context, long, boolean)}发送事件到服务器。</li>
	 * <li>将当前Activity访问轨迹节点插入Activity记录，调用{@link MFStatAccessPath#addAccessNode(int, String)}更新轨迹。</li>
	 * </ol>
	 * 
	 * @param context 上下文环境
	 * @param name Activity标识（用户不手动指定，将使用默认标识）
	 */
	public static void onResume(Activity context, String name) {
		// A resume behind the keyguard is ignored. Setting resumeTime to -1 makes the matching
		// onPause skip its duration bookkeeping, and newStart keeps its value so the next real
		// resume can still count as a launch.
		if (isScreenLocked(context)) {
			resumeTime = -1;
			return;
		}

		init(context);
		
		// 更新本次启动的时间和使用时间，以及用户进入当前Activity的时间
		resumeTime = System.currentTimeMillis();
		int[] intTime = getDateAndHour(resumeTime);
		
		currentActivity = context.getClass();
		// A null, empty or whitespace-only name falls back to the class's full name, so the page
		// is keyed by class.
		if (name != null && name.trim().length() > 0) {
			currentActivityAlias = name;
		} else {
			currentActivityAlias = currentActivity.getName(); // 获取类全名，例如com.velrelin.PushTestActivity
		}
		
		// The first resume seeds the id from the clock and later resumes count up from it. For
		// example, resumeTime 5123456789012 gives 5123456789012 - 5123 * 1000000000 = 456789012.
		// The seed is always below 1e9, so it fits in an int. A seed of exactly 0 is not positive,
		// so the next resume seeds the id again.
		if (activityId > 0) {
			activityId++;
		} else {
			activityId = (int) (resumeTime - (resumeTime / 1000000000) * 1000000000); // 转整形
		}
		
		if (DEBUG) {
			Log.d(LOG_TAG, "[onResume]" + currentActivityAlias + "@" + resumeTime);
			LogUtils.writeLog("[onResume]" + currentActivityAlias + "@" + resumeTime);
		}
		
		// 是否是激活程序的起始Activity（包括重新启动和重新激活）
		long activityPauseTime = MFStatInfo.getLong("user_pause_time", -1);
		// A new session starts on the first resume of the process or after more than maxLeaveTime
		// away. For example, a pause at T followed by a resume at T+45000 gives 45000 > 30000, a
		// new session; a resume at T+20000 continues the current path.
		if (newStart || resumeTime - activityPauseTime > Mofang.maxLeaveTime) {
			// The node with id 0 and a null activity marks a session boundary; generateSendData
			// treats nodes with a null activity as entry and exit separators.
			MFStatAccessPath.addAccessNode(0, null); // 填充起始入口节点
			
			// 处理Close事件
			long appUseDuration = MFStatInfo.getLong("user_duration", 0);
			if (appUseDuration > Mofang.minUseTime && appUseDuration <= Mofang.maxUseTime) {
				recordCloseEvent(appUseDuration);
			}
			
			// 记录用户打开行为
			recordOpenEvent(resumeTime);
			
			// 清空Activity使用时间
			MFStatInfo.putLong("user_duration", 0);
			
			// 发送事件
			// 开启发送
			startEventSender(context, resumeTime, false);
		}
		newStart = false;
		
		// 记录Activity访问标识
		MFStatAccessPath.addAccessNode(Mofang.activityId, Mofang.currentActivityAlias);
	}

	/**
	 * 记录活动情况（对应{@link #onPause(Activity)}方法），请务必在需要被监测统计的Activity中的onResume方法第一行调用此方法。
	 * 详细实现功能请参考{@link #onResume(Activity, String)}方法。
	 * 
	 * @param context 上下文环境
	 */
	public static void onResume(Activity context) {
		onResume(context, null);
	}
	
	private static boolean isScreenLocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); 

        // A showing keyguard counts as locked, which is what makes onResume ignore resumes behind
        // the lock screen.
        return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * 建议在app的启动Activity的onStop方法内调用{@link #sendDataByService(Context)}<br>
	 * 当距上次暂停的时间超过了maxLeaveTime时，<br>
	 * 立即生成魔方数据，并开启新线程发送到魔方服务器<br>
	 * @param context 上下文环境
	 */
	public static void sendDataByService(Context context){
		
		long currentTime = System.currentTimeMillis();
		init(context);
		long activityPauseTime = MFStatInfo.getLong("user_pause_time", -1);
		LogUtils.writeLog("准备发送魔方数据到服务端");
		
		// A resume newer than the last stored pause means a page is in the foreground again, so
		// nothing is sent. Otherwise data is sent with the path included only if more than
		// maxLeaveTime has passed; for example, a pause at P and a call at P+40000 sends, while a
		// call at P+10000 does nothing.
		if (Mofang.resumeTime > activityPauseTime) {
			// 恢复时间晚于暂停时间，说明已有Activity重新进入前台，不发送
			LogUtils.writeLog("不发送魔方事件");
		} else if((currentTime - activityPauseTime) > Mofang.maxLeaveTime){
			LogUtils.writeLog("开始发送魔方数据到服务端");
			startEventSender(context, currentTime, true);
		}
	}
	
	/**
	 * 记录活动情况（对应{@link #onResume(Activity)}方法），请务必在需要被监测统计的Activity中的onPause方法第一行调用此方法。<br>
	 * 此方法实现功能：
	 * <ol>
	 * <li>统计用户退出Activity时间。</li>
	 * <li>更新Activity的使用时间。</li>
	 * <li>更新用户使用App的时间。</li>
	 * </ol>
	 * 
	 * @param context 上下文环境
	 */
	private static void onPause(Activity context, long duration) {
		// This calls MFStatInfo.init directly instead of init, so the pause bookkeeping runs even
		// when the app key check would stop init.
		MFStatInfo.init(context);

		long pauseTime = System.currentTimeMillis();
		if (DEBUG) {
			Log.d(LOG_TAG, "[onPause]" + currentActivityAlias + "@" + pauseTime);
		}
		// The pause time is always stored, even after a locked resume, because onResume and
		// sendDataByService measure time away from it.
		MFStatInfo.putLong("user_pause_time", pauseTime);
		
		// A resumeTime of -1, left by a resume behind the lock screen, skips the duration
		// bookkeeping, so time spent locked is not counted as use.
		if (resumeTime > 0) {
			long appUseDuration = MFStatInfo.getLong("user_duration", 0);
			long activityUseDuration = pauseTime - resumeTime;
			// App use time builds up across pages until the next session resets it. For example, a
			// stored 12000 plus a 5000 ms page gives 17000. This total is not capped; only the
			// per-page duration below is checked against maxUseTime.
			appUseDuration += activityUseDuration;
			MFStatInfo.putLong("user_duration", appUseDuration);
			
			// A non-negative duration overrides the measured one; the public onPause passes -1, so
			// the measured pause-minus-resume time is used. Page durations over 6 h are not
			// written to the access path.
			if (duration >= 0) {
				if (duration <= maxUseTime) { // 忽略超过最大有效使用时间的记录
					MFStatAccessPath.updateAccessDuration(Mofang.activityId, duration);
				}
			} else {
				if (activityUseDuration <= maxUseTime) { // 忽略超过最大有效使用时间的记录
					MFStatAccessPath.updateAccessDuration(Mofang.activityId, activityUseDuration);
				}
			}
		}
	}

	/**
	 * 记录活动情况（对应{@link #onResume(Activity)}方法），请务必在需要被监测统计的Activity中的onPause方法第一行调用此方法。
	 * 详细实现功能请参考{@link #onPause(Activity, long)}方法。
	 * 
	 * @param context 上下文环境
	 */
	public static void onPause(Activity context) {
		onPause(context, -1);
	}

	/**
	 * 记录App事件。
	 * @param context 上下文环境
	 * @param eventKey 事件名称
	 * @param lable 事件标签，事件分组的其中一项属性
	 * @param count 事件触发次数
	 */
	public static void onEvent(Context context, String eventKey, String lable, int count) {
		init(context);

		long time = System.currentTimeMillis();
		int[] intTime = getDateAndHour(time);
		
		// The label is part of the aggregation key: ("share", "menu") gives "share:menu", and a
		// null label gives "share:-", so both forms group separately in the payload.
		String eventValue = eventKey + ":" + (lable == null ? "-" : lable);
		
		boolean isFirst = false;
		List<MFStatEvent> eventList = MFStatEvent.getEvents(dbManager, "developer", eventValue, intTime[0], false);
		List<MFStatEvent> sentEventList = MFStatEvent.getEvents(dbManager, "developer", eventValue, intTime[0], true);
		// isFirst is true only when the day has no row, sent or unsent, with the same key;
		// generateSendData later ORs this flag across all rows of that key.
		if ((eventList == null || eventList.size() == 0) && (sentEventList == null || sentEventList.size() == 0)) {
			isFirst = true;
		}
		MFStatEvent.addEvent(dbManager, "developer", intTime[0], intTime[1], eventValue, count, 0, isFirst, 0);
	}
	
	/**
	 * 记录App事件。
	 * @param context 上下文环境
	 * @param eventKey 事件名称
	 * @param lable 事件标签，事件分组的其中一项属性
	 */
	public static void onEvent(Context context, String eventKey, String lable) {
		onEvent(context, eventKey, lable, 1);
	}
	
	/**
	 * 记录App事件。
	 * @param context 上下文环境
	 * @param eventKey 事件名称
	 * @param count 事件触发次数
	 */
	public static void onEvent(Activity context, String eventKey, int count) {
		onEvent(context, eventKey, null, count);
	}
	
	/**
	 * 记录App事件。
	 * @param context 上下文环境
	 * @param eventKey 事件名称
	 */
	public static void onEvent(Context context, String eventKey) {
		onEvent(context, eventKey, null, 1);
	}
	
	/**
	 * 推送消息EventID记录 (push receive)
	 * 
	 * 说明：在消息推送接收到消息后，记录消息中携带的EventID，保存到待发送队列中等待下次发送
	 * 
	 * @param context 上下文环境
	 * @param notificationId 通知id
	 */
	public static void onNotificationReceive(Context context, String notificationId){
		if (DEBUG) {
			Log.d(LOG_TAG, "[onNotificationReceive] notificationId = " + notificationId);
		}
		
		long time = System.currentTimeMillis();
		int[] dataAndHour = getDateAndHour(time);
		
		// A null or blank id is ignored. dbManager is filled in here, without going through init,
		// so a push can be recorded even before any Activity has resumed.
		if (notificationId!=null && notificationId.trim().length()>0) {
			if (dbManager == null) {
				dbManager = MFDatabaseManager.getInstance(context);
			}
			MFStatEvent.addEvent(dbManager, "notification_receive", dataAndHour[0], dataAndHour[1], notificationId);
		}
	}
	
	/**
	 * 推送点击 (push click)
	 * 
	 * 说明：推送点击触发时调用，记录该推送的EventID,保存到待发送队列中等待下次发送
	 * 
	 * @param context 上下文环境
	 * @param notificationId 通知id
	 */
	public static void onNotificationClick(Context context, String notificationId){
		if (DEBUG) {
			Log.d(LOG_TAG, "[onNotificationClick] notificationId = " + notificationId);
		}
		
		long time = System.currentTimeMillis();
		int[] dataAndHour = getDateAndHour(time);
		
		// Same handling as onNotificationReceive, but the rows are stored under
		// "notification_open", which feeds the push_open array of the payload.
		if (notificationId!=null && notificationId.trim().length()>0) {
			if (dbManager == null) {
				dbManager = MFDatabaseManager.getInstance(context);
			}
			MFStatEvent.addEvent(dbManager, "notification_open", dataAndHour[0], dataAndHour[1], notificationId);
		}
	}
	
	/**
	 * 记录错误日志，请务必在需要被监测统计的Activity中的onCreate方法/onResume方法之后调用此方法。
	 * @param context 上下文环境
	 * @param exception 发生的错误日志
	 */
	public static void onError(Activity context, Throwable exception) {
		init(context);
		
		// The stored value is a JSON object with name and stack. generateSendData parses it back
		// and groups crashes by the MD5 of the stack. If building it fails, the error is dropped
		// and nothing is recorded.
		JSONObject exceptionJson = new JSONObject();
		try {
			exceptionJson.put("name", exception.toString());
			exceptionJson.put("stack", Log.getStackTraceString(exception));
			
			Date now = new Date();
			SimpleDateFormat dateDf = new SimpleDateFormat("yyyyMMdd");
			// "H" gives the hour without zero padding, for example 9 rather than 09, matching
			// getDateAndHour.
			SimpleDateFormat hourDf = new SimpleDateFormat("H");
			MFStatEvent.addEvent(dbManager, "crash", Integer.parseInt(dateDf.format(now)), Integer.parseInt(hourDf.format(now)), exceptionJson.toString());
		} catch (JSONException e) {
			// do nothing
		}
	}
	
	/**
	 * 记录Open事件<br>
	 * MFOpenEvent插入一条open事件，<br>
	 * MFStatEvent插入一条open事件（是否当天第一次打开固定记为false）<br>
	 * 
	 * @param time 活动时间
	 */
	private static void recordOpenEvent(long time) {
		// 插入MF_OPEN_EVENT
		int[] intTime = getDateAndHour(time);
		
		// An empty string is stored when app_ver is unknown; sendOpenEventsToServer marks such
		// rows as sent without uploading them.
		MFOpenEvent.addEvent(dbManager, MFStatInfo.getString("app_ver", ""), time);

		// 插入Open事件
		boolean first = false;
		List<MFStatEvent> todayOpenEventsSent = MFStatEvent.getEvents(dbManager, "open", null, intTime[0], true);
		List<MFStatEvent> todayOpenEvents = MFStatEvent.getEvents(dbManager, "open", null, intTime[0], false);
		if ((todayOpenEvents == null || todayOpenEvents.size() == 0) && (todayOpenEventsSent == null || todayOpenEventsSent.size() == 0)) {
			first = false; // 固定为false
		}
		// The open row is always written with first set to false. The payload's daily_first flag
		// is worked out later in generateSendData from whether the date already has a sent open
		// row.
		MFStatEvent.addEvent(dbManager, "open", intTime[0], intTime[1], null, 1, 0, first, 0);
	}

	/**
	 * 记录Close事件
	 * @param duration 单次使用时间
	 */
	private static void recordCloseEvent(long duration) {
		// The close is dated by the last stored pause, when the user actually left, and falls back
		// to now only if no pause exists. A session that ended at 23:59 and resumes after midnight
		// is therefore filed under the earlier day.
		long appCloseTime = MFStatInfo.getLong("user_pause_time", System.currentTimeMillis());
		int[] intTime = getDateAndHour(appCloseTime);

		// The duration is kept in milliseconds; generateSendData reports it rounded to seconds,
		// for example 45600 ms as 46.
		MFStatEvent.addEvent(dbManager, "close", intTime[0], intTime[1], null, 1, duration, false, appCloseTime);
	}

	/**
	 * 发送数据到服务器端，详细流程是：<br>
	 * 在新线程中生成{@link #generateSendData(Context, long, boolean)}对象，并调用{@link #sendEventsToServer(SendData, long)}发送数据。<br>
	 * 
	 * @param context 上下文环境
	 * @param time 当前时间
	 * @param setPath 是否设置轨迹信息
	 */
	private static synchronized void startEventSender(final Context context, final long time, final boolean setPath) {
		// sendWay is fixed at SEND_WAY_OPEN, so the branch that starts a thread is the one taken.
		// The other branches return without sending.
		switch (sendWay) {
		case SEND_WAY_DAY: // 每日发送
			break;
		case SEND_WAY_REAL_TIME: // 实时发送
			break;
		case SEND_WAY_WIFI: // WiFi发送
			break;
		case SEND_WAY_OPEN: // 启动时发送
		default:
			// The synchronized modifier covers only starting the thread, not the network work.
			// Open times are posted before the main payload, and each step handles its own
			// failures, so a failed open upload does not stop the main one.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendOpenEventsToServer(context, time);
					SendData data = generateSendData(context, time, setPath);
					sendEventsToServer(data, time);
				}
			}).start();
			break;
		}
	}
	
	private static void sendOpenEventsToServer(Context context, long time) {
		// Each app version with unsent open rows gets its own request, with its own try block, so
		// one version failing leaves the others unaffected.
		String[] appVersions = MFOpenEvent.getAppVersions(dbManager, false);
		if (appVersions != null && appVersions.length > 0) {
			for (String appVersion : appVersions) {
				List<Integer> eventIds = new ArrayList<Integer>();
				List<MFOpenEvent> openEvents = null;
				// A null version leaves openEvents null and is skipped by the next check, so
				// appVersion.equals below is never reached with null.
				if (appVersion != null) {
					openEvents = MFOpenEvent.getEvents(dbManager, appVersion, false);
				}
				if (openEvents == null || openEvents.size() <= 0) {
					continue;
				}

				// Rows with an empty version are marked sent without being uploaded, so they are
				// not picked up again.
				if (appVersion.equals("")) { // appVersion为空的不统计
					for (MFOpenEvent openEvent : openEvents) {
						eventIds.add(openEvent.getId());
					}
					MFOpenEvent.signSentEvent(dbManager, eventIds);
					continue;
				}
				
				HttpURLConnection connection = null;
				JSONObject json = new JSONObject();
				try {
					// Times are sent in seconds, rounded to the nearest one; for example, 1234567
					// ms becomes 1235.
					json.put("send_time", Math.round(time / 1000.0));
					json.put("dev_id", MFStatInfo.getString("dev_id", null));
					// The dev_id_udf field is only present when its stored value is 1; the server
					// sees no field at all otherwise.
					int isDevIdUndefined = MFStatInfo.getInt("dev_id_udf", 0);
					if (isDevIdUndefined == 1) {
						json.put("dev_id_udf", isDevIdUndefined);
					}
					json.put("app_ver", appVersion);
					
					JSONArray openArray = new JSONArray();
					for (MFOpenEvent openEvent : openEvents) {
						openArray.put(Math.round(openEvent.getTime() / 1000.0));
						eventIds.add(openEvent.getId());
					}
					
					json.put("open", openArray);
					
					if (DEBUG) {
						Log.d(LOG_TAG, "[sendOpenEventsToServer]json: " + json.toString());
					}
					
					// 初始化数据流
					byte[] data = json.toString().getBytes("utf-8");
					
					String appKey = getAppKey(context);
					
					// 准备发送数据到服务器
					URL url = new URL(COLLECTOR_OPEN + appKey);
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setReadTimeout(20 * 1000);
					connection.setConnectTimeout(20 * 1000);
					connection.setRequestMethod("POST");
					connection.setUseCaches(false);
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type", "application/octet-stream");
					connection.setRequestProperty("Content-Length", Integer.toString(data.length));

					connection.connect();

					// 发送数据流
					DataOutputStream output = new DataOutputStream(connection.getOutputStream());
					output.write(data);
					output.flush();
					output.close();
					
					int httpCode = connection.getResponseCode();
					// Only status 200 counts as success, and the response body is not read. On
					// success the rows of this version are marked sent and history is cleared for
					// today's yyyyMMdd date; any other status keeps the rows for the next launch.
					if (httpCode == HttpURLConnection.HTTP_OK) {
						LogUtils.writeLog("更新Open数据已发送，准备清空历史数据");
						MFOpenEvent.signSentEvent(dbManager, eventIds);
						MFOpenEvent.clearHistoryEvents(dbManager, getDateAndHour(time)[0]);
						LogUtils.writeLog("更新Open数据已发送，清空历史数据");
						
						if (DEBUG) {
							Log.d(LOG_TAG, "[sendOpenEventsToServer]Send open events success: " + url);
						}
					} else {
						if (DEBUG) {
							Log.d(LOG_TAG, "[sendOpenEventsToServer]Send open events fail: " + url);
						}
					}
				} catch (JSONException e) {
					Log.e(Mofang.LOG_TAG, "[sendOpenEventsToServer]JSONException");
					if (Mofang.isDebug()) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(Mofang.LOG_TAG, "[sendOpenEventsToServer]UnsupportedEncodingException");
					if (Mofang.isDebug()) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					Log.e(Mofang.LOG_TAG, "[sendOpenEventsToServer]IOException");
					if (Mofang.isDebug()) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					Log.e(Mofang.LOG_TAG, "[sendOpenEventsToServer]Exception");
					if (Mofang.isDebug()) {
						e.printStackTrace();
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}
	}
	
	/**
	 * 发送数据到服务器端
	 * @param data 待发送数据对象
	 */
	private static void sendEventsToServer(SendData data, long time) {
		// A null result from generateSendData means there was nothing to send, or the build
		// failed, so no request is made.
		if (data == null) {
			return;
		}
		
		HttpURLConnection connection = null;
		Deflater compresser = null;
		DataOutputStream output = null;
		try{
			byte[] input = data.getJson().toString().getBytes("utf-8");
			// The default Deflater writes zlib-format output. The loop drains it in 128-byte
			// chunks, growing outputByte by copying; for example, a 300-byte compressed result
			// arrives as 128 + 128 + 44, and size ends equal to outputByte.length.
			compresser = new Deflater();
			compresser.setInput(input);
			compresser.finish();
			int size = 0;
			byte[] outputByte = new byte[0];
			byte[] bytes = new byte[128];
			while (!compresser.finished()) {
				int n = compresser.deflate(bytes);
				int newSize = outputByte.length + n;
				byte[] b = new byte[newSize];
				
				for (int i = 0; i < outputByte.length; i++) {
					b[i] = outputByte[i];
				}
				
				for (int i = 0; i < n; i++) {
					b[outputByte.length + i] = bytes[i];
				}
				
				outputByte = b;
				size += n;
			}
			
			// 准备发送数据到服务器
			URL url = new URL(COLLECTOR + appKey);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setReadTimeout(20 * 1000);
			connection.setConnectTimeout(20 * 1000);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "application/octet-stream");

			connection.connect();

			// 发送数据流
			output = new DataOutputStream(connection.getOutputStream());
			output.write(outputByte);
			output.flush();
			
			int httpCode = connection.getResponseCode();
			// A status other than 200 returns at once; the finally block still closes the stream,
			// ends the deflater and disconnects, and no row is marked sent.
			if (httpCode != HttpURLConnection.HTTP_OK) {
				return;
			}
			
			if (DEBUG) {
				Log.i(Mofang.LOG_TAG, "[sendEventsToServer]Send to " + COLLECTOR + appKey + "["+size+"]: " + data.getJson().toString());
				LogUtils.writeLog("[sendEventsToServer]Send to " + COLLECTOR + appKey + "["+size+"]: " + data.getJson().toString());
			}
			
			BufferedReader reader = null;
			StringBuffer sb = new StringBuffer();
			try {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} catch (IOException e) {
				LogUtils.writeLog("[sendEventsToServer]IOException: get response");
				Log.e(Mofang.LOG_TAG, "[sendEventsToServer]IOException: get response");
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						LogUtils.writeLog("[sendEventsToServer]IOException: reader.close()");
						Log.e(Mofang.LOG_TAG, "[sendEventsToServer]IOException: reader.close()");
						e.printStackTrace();
					}
				}
			}
			
			String response = sb.toString();
			if (DEBUG) {
				Log.d(Mofang.LOG_TAG, "[sendEventsToServer]Server response: " + response);
				LogUtils.writeLog("[sendEventsToServer]Server response: " + response);
			}
			
			// 更新数据，清空历史发送的数据，准备下次发送
			if (response.indexOf("HTTPSQS_PUT_OK") > -1) {
				LogUtils.writeLog("更新数据已发送，准备清空历史数据");
				MFStatEvent.signSentEvent(dbManager, data.getIdList());
				MFStatEvent.clearAccessPath(dbManager);
				MFStatEvent.clearHistoryEvents(dbManager, getDateAndHour(time)[0]);
				LogUtils.writeLog("更新数据已发送，清空历史数据");
				MFStatInfo.putLong("latest_send_time", System.currentTimeMillis());
			}
			
			LogUtils.writeLog("数据发送成功");
		} catch (UnsupportedEncodingException e) {
			Log.e(Mofang.LOG_TAG, "[sendEventsToServer]UnsupportedEncodingException");
			LogUtils.writeLog("[sendEventsToServer]UnsupportedEncodingException");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			LogUtils.writeLog("[sendEventsToServer]MalformedURLException");
			Log.e(Mofang.LOG_TAG, "[sendEventsToServer]MalformedURLException");
			e.printStackTrace();
		} catch (ProtocolException e) {
			LogUtils.writeLog("[sendEventsToServer]ProtocolException");
			Log.e(Mofang.LOG_TAG, "[sendEventsToServer]ProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.writeLog("[sendEventsToServer]IOException");
			Log.e(Mofang.LOG_TAG, "[sendEventsToServer]IOException");
			e.printStackTrace();
		} catch (Exception e) {
			LogUtils.writeLog("[sendEventsToServer]Exception");
			Log.e(Mofang.LOG_TAG, "[sendEventsToServer]Exception");
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					LogUtils.writeLog("[sendEventsToServer]IOException: output.close()");
					Log.e(Mofang.LOG_TAG, "[sendEventsToServer]IOException: output.close()");
					e.printStackTrace();
				}
			}
			// end() frees the deflater's native buffers, which is why it runs in the finally block
			// on every path.
			if (compresser != null) {
				compresser.end();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	/**
	 * 生成诸如{@link #sendEventsToServer(SendData, long)}方法所需要的对象。<br>
	 * 
	 * @param context 上下文环境
	 * @param time 当前时间，用于计算日期和小时
	 * @param setPath 是否需要发送访问路径信息
	 * @return 待发送数据对象
	 */
	private static SendData generateSendData(Context context, long time, boolean setPath) {
		// The payload is built in fixed sections: base info, per-date events, updates, the path
		// and pages (only when setPath is true), crashes, then pushes. Each section that finds
		// data sets isSendData; the base fields alone never do. A failure in the register request
		// returns null for the whole payload, so nothing is sent and every row stays unsent.
		boolean isSendData = false; // 是否需要发送数据（检测所有变量，只要有一个变量不为空，则为true）
		int[] intTime = getDateAndHour(time);
		
		List<Integer> eventIds = new ArrayList<Integer>(); // 事件记录id
		
		// 构建Json对象
		JSONObject json = new JSONObject();
		try{
			// base相关信息
			json.put("send_time", Math.round(time / 1000.0));
			// The install date falls back to the current yyyyMMdd date when none is stored.
			json.put("install_date", MFStatInfo.getInt("install_date", intTime[0]));
			json.put("dev_id", MFStatInfo.getString("dev_id", null));
			int isDevIdUndefined = MFStatInfo.getInt("dev_id_udf", 0);
			if (isDevIdUndefined == 1) {
				json.put("dev_id_udf", isDevIdUndefined);
			}
			json.put("sdk_ver", MFStatInfo.getString("sdk_ver", null));
			json.put("app_ver", MFStatInfo.getString("app_ver", null));
			json.put("channel", MFStatInfo.getString("channel", null));
			json.put("os", "Android");
			json.put("os_ver", MFStatInfo.getString("os_ver", null));
			json.put("carrier", MFStatInfo.getString("carrier", null));
			
			// The network is reported as WiFi if the WiFi network is connected or connecting.
			// Otherwise a connected or connecting mobile network gives "2G/3G", narrowed to "2G"
			// or "3G" for the listed radio types; types not listed keep "2G/3G". With no context
			// or no active network, the value stays "NONE".
			String network = "NONE";
			State gprs = null;
			
			if(null != context){
				ConnectivityManager cn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cn != null) {
					NetworkInfo wifiInfo = cn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiInfo != null) {
						gprs = wifiInfo.getState();
					}
				}
				if (gprs == State.CONNECTED || gprs == State.CONNECTING) {
					network = "WiFi";
				} else {
					if (cn != null) {
						NetworkInfo netInfo = cn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (netInfo != null) {
							gprs = netInfo.getState();
						}
						if (gprs == State.CONNECTED || gprs == State.CONNECTING) {
							network = "2G/3G";
							
							TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
							switch (telephonyManager.getNetworkType()) {
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
								network = "2G";
								break;
								
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
								network = "3G";
								break;
							}
						}
					}
				}
			}
			
			json.put("access", network);
			json.put("resolution", MFStatInfo.getString("resolution", null));
			json.put("model", MFStatInfo.getString("model", null));
			// The timezone defaults to 8 when MFStatInfo has no stored value.
			json.put("timezone", MFStatInfo.getInt("timezone", 8));
			json.put("language", MFStatInfo.getString("language", null));
			json.put("country", MFStatInfo.getString("country", null));
			json.put("device_id", MFStatInfo.getString("device_id", null));
			json.put("mac_addr", MFStatInfo.getString("mac_addr", null));
			
			boolean appVersionUpdate = false; // App版本更新状态
			
			// 事件相关信息
			int[] dates = MFStatEvent.getEventDates(dbManager);
			// Every date that has event rows becomes a key in the data object, written as its
			// yyyyMMdd string.
			if (dates != null && dates.length > 0) {
				isSendData = true;
				
				if (DEBUG) {
					Log.d(LOG_TAG, "event date num = " + dates.length);
				}
				
				JSONObject data = new JSONObject();
				for (int date : dates) {
					if (DEBUG) {
						Log.d(LOG_TAG, "event date = " + date);
					}
					
					JSONObject dateEvent = new JSONObject();
					
					String oldVersion = null; // 上次记录App版本
					List<MFStatEvent> install = MFStatEvent.getEvents(dbManager, "install", null, date, false);
					List<MFStatEvent> upgrade = MFStatEvent.getEvents(dbManager, "upgrade", null, date, false);
					// An install or upgrade row on this date triggers a register check with the
					// server to learn the app version it last knew for this device; this happens
					// again for each such date.
					if ((install != null && install.size() > 0) || (upgrade != null && upgrade.size() > 0)) { // 有安装或更新事件
						// 初始化参数
				        HttpParams param = new BasicHttpParams();
				        
				        // 设置连接超时时间
				        HttpConnectionParams.setConnectionTimeout(param, 20 * 1000);
				        
				        // 设置读取数据连接超时时间
				        HttpConnectionParams.setSoTimeout(param, 20 * 1000);
				        
				        // 创建客户端对象
				        HttpClient httpClient = new DefaultHttpClient(param);
				        
						String appKey = getAppKey(context);
						// The key must be at least 8 characters long and end in hex digits. The
						// last 8 are read as hexadecimal and sent as decimal text; for example, a
						// key ending in 0000001f gives appId "31".
						long longAppId = Long.valueOf(appKey.substring(appKey.length() - 8), 16);
						String appId = Long.valueOf(longAppId).toString();
				        String devId = MFStatInfo.getString("dev_id", "");
				        int installDate = intTime[0];
				        if (install != null && install.size() > 0) {
				        	installDate = install.get(0).getDate();
				        }
				        String channel = MFStatInfo.getString("channel", "");
				        String appVer = MFStatInfo.getString("app_ver", "");
				        if (DEBUG) {
				        	Log.d(LOG_TAG, "appId: " + appId);
				        }
				        // The checksum input joins the fields with colons. Each MD5 byte becomes
				        // two lowercase hex digits, with zero padding, so byte 0x0a gives "0a" and
				        // the digest is always 32 characters.
				        String sum = devId + ":" + appId + ":" + channel + ":" + appVer + ":" + installDate;
				        if (DEBUG) {
				        	Log.d(LOG_TAG, "check device register md5 plaint: " + sum);
				        }
				        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
				        byte[] digest = md5Digest.digest(sum.getBytes());
				        StringBuilder buf = new StringBuilder();
				        for (int i = 0; i < digest.length; i++) {
				                String b = Integer.toHexString(digest[i] & 0xFF);
				                if (b.length() == 1) {
				                        buf.append('0');
				                }
				                buf.append(b);
				        }
				        String md5 = buf.toString();
				        // The path segments are the checksum, app key, device id, install date,
				        // channel and app version; only the app version is URL-encoded.
				        String url = REGISTER + md5 + "/" + appKey + "/" + devId + "/" + installDate + "/" + channel + "/" + URLEncoder.encode(appVer, "UTF-8");
				        if (DEBUG) {
				        	Log.d(LOG_TAG, "check device register url: " + url);
				        }
				        HttpPost post = new HttpPost(url);
				        post.setHeader("Accept-Encoding", "gzip, deflate");
				        
				        String responseStr;
				        try {
				        	responseStr = null;
				        	HttpResponse response = httpClient.execute(post);
				        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				                InputStream is = response.getEntity().getContent();
				                
				                if (is != null) {
				                    Header header = response.getFirstHeader("Content-Encoding");
				                    // The response is decompressed only when the server marks it
				                    // gzip, which the Accept-Encoding header above allows.
				                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
				                        is = new GZIPInputStream(is);
				                    }
				                    
				                    BufferedReader reader = null;
				                    StringBuffer sb = new StringBuffer();
				                    try {
				                        reader = new BufferedReader(new InputStreamReader(is));
				                        String line;
				                        while ((line = reader.readLine()) != null) {
				                            sb.append(line).append("\r\n");
				                        }
				                        responseStr = sb.toString();
				                    } catch (IOException e) {
				                        throw e;
				                    } finally {
				                        if (reader != null) {
				                            reader.close();
				                        }
				                        if (is != null) {
				                            is.close();
				                        }
				                    }
				                }
				        	} else {
				        		// A status other than 200 leaves responseStr null, so oldVersion
				        		// stays null and the date is treated as having no known earlier
				        		// version.
				        		if (DEBUG) {
				        			Log.d(LOG_TAG, "check device register http status: " + response.getStatusLine().getStatusCode());
				        		}
				        	}
				        } catch (UnsupportedEncodingException e) {
				        	e.printStackTrace();
				                
							return null;
						} catch (ClientProtocolException e) {
							e.printStackTrace();
				                
							return null;
						} catch (IOException e) {
							e.printStackTrace();
				                
							return null;
						} catch (Exception e) {
							e.printStackTrace();
				                
							return null;
						} finally {
							httpClient.getConnectionManager().shutdown();
						}
				        
				        if (DEBUG) {
				        	Log.d(LOG_TAG, "check device register response: " + responseStr);
				        }
				        if (responseStr != null && responseStr.trim().length() > 0) {
				        	// A body that is not JSON throws a JSONException, which the outer
				        	// catch turns into a null payload. A missing status counts as 1, and
				        	// only status 1 supplies the earlier app_ver.
				        	JSONObject responseJson = new JSONObject(responseStr);
				        	int status = responseJson.optInt("status", 1);
				        	if (status == 1) {
					        	oldVersion = responseJson.optString("app_ver", null);
				        	}
				        }
					}
					
					// With a version from the server, the installed versionName is compared
					// against it: a difference reports "upgrade" with the old version and sets
					// appVersionUpdate. Without one, an install row reports the hour of the last
					// install on this date. Upgrade rows without a server version add nothing to
					// the payload.
					if (oldVersion != null) { // 安装过，检查更新信息
						String appVersion = null;
						try {
							PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
							appVersion = packageInfo.versionName;
						} catch (NameNotFoundException e1) {
							Log.e(LOG_TAG, "[generateSendData]Get app version error");
							e1.printStackTrace();
						}
						if (appVersion != null) {
							if (!appVersion.equals(oldVersion)) { // App版本更新了
								dateEvent.put("upgrade", oldVersion);
								appVersionUpdate = true;
							}
						}
						
						// 没有更新信息，则不填充，当作本次还是原版本
					} else if (install != null && install.size() > 0) { // 第一次安装
						dateEvent.put("install", install.get(install.size() - 1).getHour());
					}
					
					// 记录安装和更新事件id
					if (install != null && install.size() > 0) {
						for (MFStatEvent event : install) {
							eventIds.add(event.getId());
						}
					}
					if (upgrade != null && upgrade.size() > 0) {
						for (MFStatEvent event : upgrade) {
							eventIds.add(event.getId());
						}
					}
					
					// 统计是否是归来用户
					List<MFStatEvent> returnUser = MFStatEvent.getEvents(dbManager, "return", null, date, false);
					if (returnUser != null && returnUser.size() > 0) {
						dateEvent.put("returned", 1);
						
						// 记录事件id
						for (MFStatEvent event : returnUser) {
							eventIds.add(event.getId());
						}
					}
					
					// 统计启动App的小时
					List<MFStatEvent> openEvents = MFStatEvent.getEvents(dbManager, "open", null, date, false);
					if (openEvents != null && openEvents.size() > 0) {
						JSONObject openJson = new JSONObject();
						Map<Integer, Integer> hourData = new HashMap<Integer, Integer>();
						for (MFStatEvent openEvent : openEvents) {
							int hourCount = 0;
							if (hourData.containsKey(openEvent.getHour())) {
								hourCount = hourData.get(openEvent.getHour());
							}
							hourData.put(openEvent.getHour(), hourCount + 1);
							
							eventIds.add(openEvent.getId());
						}
						Iterator<Integer> iter = hourData.keySet().iterator();
						while (iter.hasNext()) {
							Integer key = iter.next();
							openJson.put(Integer.toString(key), hourData.get(key));
						}
						dateEvent.put("open", openJson);
						
						// 检查是否为每天第一次启动
						List<MFStatEvent> sentOpenEvents = MFStatEvent.getEvents(dbManager, "open", null, date, true);
						// The day counts as having its first launch in this batch when none of its
						// open rows has been sent yet.
						if (sentOpenEvents == null || sentOpenEvents.size() == 0) { // 当前日志没有已发送的Open，则为当天第一次启动
							dateEvent.put("daily_first", 1);
						}
					}
					
					List<MFStatEvent> closeEvents = MFStatEvent.getEvents(dbManager, "close", null, date, false);
					if (closeEvents != null && closeEvents.size() > 0) {
						JSONArray close = new JSONArray();
						for (MFStatEvent closeEvent : closeEvents) {
							close.put(Math.round(closeEvent.getDuration() / 1000.0));
							
							eventIds.add(closeEvent.getId());
						}
						dateEvent.put("close", close);
					}
					
					// 统计开发者自定义事件
					List<MFStatEvent> devEvents = MFStatEvent.getEvents(dbManager, "developer", null, date, false);
					if (devEvents != null && devEvents.size() > 0) {
						JSONObject devJson = new JSONObject();
						Map<String, MFStatEvent> devDataMap = new HashMap<String, MFStatEvent>();
						for (MFStatEvent devEvent : devEvents) {
							MFStatEvent mapData = null;
							mapData = devDataMap.get(devEvent.getValue());
							if (mapData == null) {
								mapData = new MFStatEvent();
								mapData.setValue(devEvent.getValue());
							}
							mapData.setCount(mapData.getCount() + devEvent.getCount());
							if (devEvent.isFirst()) {
								mapData.setFirst(true);
							}
							devDataMap.put(devEvent.getValue(), mapData);
							
							eventIds.add(devEvent.getId());
						}
						Iterator<String> iter = devDataMap.keySet().iterator();
						while (iter.hasNext()) {
							String key = iter.next();
							
							JSONArray devJsonValue = new JSONArray();
							MFStatEvent mapData = devDataMap.get(key);
							devJsonValue.put(mapData.getCount()).put(mapData.isFirst() ? 1 : 0);
							devJson.put(key, devJsonValue);
						}
						dateEvent.put("event", devJson);
					}
					
					// A date is added even when none of the event kinds above matched, in which
					// case it is an empty object.
					data.put(Integer.toString(date), dateEvent);
				}
				json.put("data", data);
			}
			
			// 应用更新统计
			List<MFStatEvent> updateEvents = MFStatEvent.getEvents(dbManager, "update", null, 0, false);
			if (updateEvents != null && updateEvents.size() > 0) {
				isSendData = true;
				
				JSONArray update = new JSONArray();
				boolean existAppVersionUpdate = false;
				for (MFStatEvent updateEvent : updateEvents) {
					if ("app_ver".equals(updateEvent.getValue())) {
						existAppVersionUpdate = true;
					}
					update.put(updateEvent.getValue());
					eventIds.add(updateEvent.getId());
				}
				// A version change found by the register check adds "app_ver" to the update list,
				// but only when no stored update row already holds it, so it appears once.
				if (appVersionUpdate && !existAppVersionUpdate) {
					update.put("app_ver");
				}
				json.put("update", update);
			}
			
			// 访问路径
			if (setPath) {
				List<MFStatAccessPath.Node> accessNodes = MFStatAccessPath.getAccessNodes();
				List<MFStatEvent> pathEvents = MFStatEvent.getEvents(dbManager, "path", null, 0, false);
				List<MFStatEvent> nodeEvents = MFStatEvent.getEvents(dbManager, "node", null, 0, false);
				// Path data comes from the in-memory access nodes plus the path and node rows
				// stored in earlier rounds, and both are merged into one set of totals.
				if ((accessNodes != null && accessNodes.size() > 0) || (pathEvents != null && pathEvents.size() > 0) || (nodeEvents != null && nodeEvents.size() > 0)) {
					Map<String, Integer> pathMap = new HashMap<String, Integer>();
					Map<String, MFStatAccessPath.Node> nodeMap = new HashMap<String, MFStatAccessPath.Node>();
					if (accessNodes != null && accessNodes.size() > 0) {
						for (int i = 0; i < accessNodes.size(); i++) {
							MFStatAccessPath.Node accessNode = accessNodes.get(i);
							// Nodes with a null activity separate sessions. For example, [null, A,
							// B, null, A] gives paths ">A":2, "A>B":1, "B>":1 and "A>":1, and
							// pages A with count 2 and exit 1, and B with count 1 and exit 1.
							if (accessNode.getActivity() == null) { // 入口分隔节点，跳过
								continue;
							}
							
							MFStatAccessPath.Node mapNode = nodeMap.get(accessNode.getActivity());
							if (mapNode != null) {
								mapNode.incCount();
								mapNode.setDuration(mapNode.getDuration() + accessNode.getDuration());
							} else {
								mapNode = new MFStatAccessPath.Node();
								mapNode.setActivity(accessNode.getActivity());
								mapNode.setCount(1);
								mapNode.setDuration(accessNode.getDuration());
							}
							
							// Path
							String accessPath = null;
							// A page reached directly after a separator, or first in the list, is
							// an entry and is recorded with a leading ">".
							if ((i > 0 && accessNodes.get(i - 1).getActivity() == null) || i == 0) { // 入口
								accessPath = ">" + mapNode.getActivity();
							} else {
								accessPath = accessNodes.get(i - 1).getActivity() + ">" + mapNode.getActivity();
							}
							int pathCount = 1;
							if (pathMap.containsKey(accessPath)) {
								pathCount += pathMap.get(accessPath);
							}
							pathMap.put(accessPath, pathCount);
							
							// 是否结束
							if ((i < accessNodes.size() - 1 && accessNodes.get(i + 1).getActivity() == null) || i == accessNodes.size() - 1) { // 结束互动
								mapNode.incExit();
								
								accessPath = mapNode.getActivity() + ">";
								pathCount = 1;
								if (pathMap.containsKey(accessPath)) {
									pathCount += pathMap.get(accessPath);
								}
								pathMap.put(accessPath, pathCount);
							}
							
							nodeMap.put(mapNode.getActivity(), mapNode);
						}
					}
					// Counts from path rows stored earlier are added to the matching keys in the
					// map, or start new keys.
					if (pathEvents != null && pathEvents.size() > 0) {
						for (MFStatEvent pathEvent : pathEvents) {
							if (pathMap.containsKey(pathEvent.getValue())) {
								pathMap.put(pathEvent.getValue(), pathMap.get(pathEvent.getValue()) + pathEvent.getCount());
							} else {
								pathMap.put(pathEvent.getValue(), pathEvent.getCount());
							}
						}
					}
					if (nodeEvents != null && nodeEvents.size() > 0) {
						for (MFStatEvent nodeEvent : nodeEvents) {
							MFStatAccessPath.Node mapNode = nodeMap.get(nodeEvent.getValue());
							if (mapNode != null) {
								mapNode.setCount(mapNode.getCount() + nodeEvent.getCount());
								mapNode.setExit(mapNode.getExit() + nodeEvent.getExit());
								mapNode.setDuration(mapNode.getDuration() + nodeEvent.getDuration());
								
								nodeMap.put(nodeEvent.getValue(), mapNode);
							} else {
								MFStatAccessPath.Node mapNode1 = new MFStatAccessPath.Node();
								mapNode1.setActivity(nodeEvent.getValue());
								mapNode1.setCount(nodeEvent.getCount());
								mapNode1.setExit(nodeEvent.getExit());
								mapNode1.setDuration(nodeEvent.getDuration());
								
								nodeMap.put(nodeEvent.getValue(), mapNode1);
							}
						}
					}
					
					// 清空数据
					MFStatInfo.putString("user_activities", "");
					MFStatEvent.clearAccessPath(dbManager);
					
					if (pathMap.size() > 0) {
						isSendData = true;
						
						JSONObject paths = new JSONObject();
						Iterator<String> pathKeys = pathMap.keySet().iterator();
						while (pathKeys.hasNext()) {
							String pathKey = pathKeys.next();
							paths.put(pathKey.substring(pathKey.lastIndexOf(".") + 1), pathMap.get(pathKey));
							MFStatEvent.addEvent(dbManager, "path", intTime[0], intTime[1], pathKey, pathMap.get(pathKey), 0, false, resumeTime);
						}
						
						json.put("path", paths);
					}
					
					if (nodeMap.size() > 0) {
						isSendData = true;
						
						JSONObject pages = new JSONObject();
						Iterator<String> pageKeys = nodeMap.keySet().iterator();
						while (pageKeys.hasNext()) {
							String pageKey = pageKeys.next();
							MFStatAccessPath.Node node = nodeMap.get(pageKey);
							JSONArray pageInfo = new JSONArray();
							pageInfo.put(node.getCount());
							pageInfo.put(node.getExit());
							// Page durations are summed in milliseconds and sent as rounded
							// seconds.
							pageInfo.put(Math.round(node.getDuration() / 1000.0));
							// Page keys in the payload keep only the text after the last dot, so
							// "com.x.MainActivity" becomes "MainActivity"; the stored node rows
							// keep the full name.
							pages.put(pageKey.substring(pageKey.lastIndexOf(".") + 1), pageInfo);
							MFStatEvent.addEvent(dbManager, "node", intTime[0], intTime[1], pageKey, node.getCount(), node.getExit(), node.getDuration(), false, resumeTime);
						}
						
						json.put("page", pages);
					}
				}
			}
			
			// Crash数据记录
			List<MFStatEvent> crashEvents = MFStatEvent.getEvents(dbManager, "crash", null, 0, false);
			Map<String, CrashData> crashMap = new HashMap<String, CrashData>();
			if (crashEvents != null && crashEvents.size() > 0) {
				for (MFStatEvent event : crashEvents) {
					if (DEBUG) {
						Log.d(Mofang.LOG_TAG, "[generateSendData]crash: " + event.getValue());
					}
					
					// Each value is the JSON written by onError. Crashes with the same stack share
					// one MD5 key, keep the name and stack of the first row, and collect every
					// time in seconds.
					JSONObject exceptionJson = new JSONObject(event.getValue());
					String exceptionName = exceptionJson.optString("name");
					String exceptionStack = exceptionJson.optString("stack");
					
					MessageDigest md5Encoder = MessageDigest.getInstance("MD5");
					byte[] md5Bytes = md5Encoder.digest(exceptionStack.getBytes("utf-8"));
					StringBuilder md5Hex = new StringBuilder();
					for (byte b : md5Bytes) {
						// Values below 0x10 get a leading zero so that each byte yields two hex
						// digits.
						if ((b & 0xFF) < 0x10) {
							md5Hex.append('0');
						}
						md5Hex.append(Integer.toHexString(b & 0xFF));
					}
					String md5 = md5Hex.toString().toLowerCase();
					CrashData crashData = crashMap.get(md5);
					if (crashData == null) {
						crashData = new CrashData();
						crashData.setName(exceptionName);
						crashData.setStack(exceptionStack);
					}
					crashData.addTime(event.getTime());
					
					crashMap.put(md5, crashData);
					
					eventIds.add(event.getId());
				}
			}
			if (crashMap.size() > 0) {
				isSendData = true;
				
				JSONObject crash = new JSONObject();
				Iterator<String> crashMd5s = crashMap.keySet().iterator();
				while (crashMd5s.hasNext()) {
					String md5 = crashMd5s.next();
					CrashData crashData = crashMap.get(md5);
					JSONObject crashObject = new JSONObject();
					crashObject.put("name", crashData.getName());
					crashObject.put("stack", crashData.getStack());
					JSONArray timeArray = new JSONArray();
					for (long crashTime : crashData.getTimeList()) {
						timeArray.put(crashTime);
					}
					crashObject.put("time", timeArray);
					
					crash.put(md5, crashObject);
				}
				json.put("crash", crash);
			}
			
			// Push统计
			//推送接收
			List<MFStatEvent> notificationReciveEvents = MFStatEvent.getEvents(dbManager, "notification_receive", null, 0, false);
			if (notificationReciveEvents!=null && notificationReciveEvents.size()>0) {
				isSendData = true;
				JSONArray pushReceive = new JSONArray();
				Map<String, String> pushReceiveMap = new HashMap<String, String>();
				for (MFStatEvent notificationEvent : notificationReciveEvents) {
					// Repeated notification ids appear once in the array, in the order they were
					// first seen, and only the first row of each id is added to eventIds.
					if (!pushReceiveMap.containsKey(notificationEvent.getValue())) {
						pushReceive.put(notificationEvent.getValue());
						pushReceiveMap.put(notificationEvent.getValue(), notificationEvent.getValue());
						eventIds.add(notificationEvent.getId());
					}
				}
				json.put("push_recv", pushReceive);
			}
			
			//推送点击
			List<MFStatEvent> notificationOpenEvents = MFStatEvent.getEvents(dbManager, "notification_open", null, 0, false);
			if (notificationOpenEvents!=null && notificationOpenEvents.size()>0) {
				isSendData = true;
				JSONArray pushOpen = new JSONArray();
				Map<String, String> pushOpenMap = new HashMap<String, String>();
				for (MFStatEvent notificationEvent : notificationOpenEvents) {
					if (!pushOpenMap.containsKey(notificationEvent.getValue())) {
						pushOpen.put(notificationEvent.getValue());
						pushOpenMap.put(notificationEvent.getValue(), notificationEvent.getValue());
						eventIds.add(notificationEvent.getId());
					}
				}
				json.put("push_open", pushOpen);
			}
			
			if (DEBUG) {
				Log.d(LOG_TAG, "[generateSendData]json: " + json.toString());
			}
			
			LogUtils.writeLog("检测是否发送数据: " + isSendData);
			
			// The ids travel with the JSON so that sendEventsToServer can mark exactly these rows
			// as sent once the server confirms.
			if (isSendData) {
				SendData data = new SendData();
				data.setJson(json);
				data.setIdList(eventIds);
				
				LogUtils.writeLog("需要发送数据: " + data);
				
				if (DEBUG) {
					Log.i(LOG_TAG, "[generateSendData]data = " + data.toString());
					LogUtils.writeLog("[generateSendData]data =  " + data.toString());
				}

				return data;
			}
		} catch (JSONException e) {
			Log.e(Mofang.LOG_TAG, "[generateSendData]JSONException");
			if (Mofang.isDebug()) {
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e(Mofang.LOG_TAG, "[generateSendData]NoSuchAlgorithmException");
			if (Mofang.isDebug()) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(Mofang.LOG_TAG, "[generateSendData]UnsupportedEncodingException");
			if (Mofang.isDebug()) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * 待发送数据对象
	 *
	 */
	private static class SendData {
		/**
		 * Holds the payload and the database ids it covers; the ids are marked sent only after the
		 * server reply carries the success marker.
		 */
		private JSONObject json;
		private List<Integer> idList;
		
		public JSONObject getJson() {
			return json;
		}
		public void setJson(JSONObject json) {
			this.json = json;
		}
		public List<Integer> getIdList() {
			return idList;
		}
		public void setIdList(List<Integer> idList) {
			this.idList = idList;
		}
	}
	
	/**
	 * 获得小时和日期数组，数组第一位为日期（格式yyyyMMdd），例如20121222，第二位为小时（格式H，24小时制），例如12。
	 * @param time 要格式化的时间
	 * @return 返回数组{日期，小时}
	 */
	private static int[] getDateAndHour(long time) {
		// New formatters are made on every call because SimpleDateFormat is not thread-safe and
		// this method runs on both the UI thread and the sender thread. Times are formatted in the
		// default time zone; for example, 09:30 gives hour 9.
		Date today = new Date(time);
		SimpleDateFormat dateDf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat hourDf = new SimpleDateFormat("H");
		
		return new int[] {Integer.parseInt(dateDf.format(today)),Integer.parseInt(hourDf.format(today))};
	}
	
	/**
	 * Collects one crash group: the name and stack of its first occurrence, and the time of every
	 * occurrence.
	 */
	private static class CrashData {
		private String name;
		private String stack;
		private List<Long> timeList;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getStack() {
			return stack;
		}
		public void setStack(String stack) {
			this.stack = stack;
		}
		public List<Long> getTimeList() {
			return timeList;
		}
		/**
		 * Times are stored in seconds, rounded to the nearest one, and the list is created on the
		 * first call, so getTimeList returns null until a time has been added.
		 */
		public synchronized void addTime(long time) {
			if (this.timeList == null) {
				this.timeList = new ArrayList<Long>();
			}
			
			this.timeList.add(Math.round(time / 1000.0));
		}
	}

	/**
	 * A console trace that splices the value 555 into an access-path string at the entry for one
	 * fixed id, printing each intermediate piece along the way.
	 */
	public static void main(String[] args) {
		String accessPath = "";
		
		System.out.println("[updateAccessDuration] id = " + "719155321" + ", accessPath = " + accessPath);
		
		String str2 = ";" + "719155321" + ",";
		System.out.println("str2 = " + str2);
		String[] str1And3456 = accessPath.split(str2);
		System.out.println("str1And3456.length = " + str1And3456.length);
		System.out.println("str1And3456[0] = " + str1And3456[0]);
		
		// When the ";id," separator is missing, the split returns one element, so the text after
		// the first comma is taken as the part that follows the id.
		if (str1And3456.length == 1) {
			str2 = "719155321" + ",";
			str1And3456 = new String[] {"", accessPath.substring(accessPath.indexOf(",") + 1)};
		}
		System.out.println("str1And3456[1] = " + str1And3456[1]);

		String str1 = str1And3456[0];
		System.out.println("str1 = " + str1);
		System.out.println("str2 = " + str2);
		String str3 = str1And3456[1].substring(0, str1And3456[1].indexOf(","));
		System.out.println("str3 = " + str3);
		String str4 = ",";
		System.out.println("str4 = " + str4);
		String str56 = str1And3456[1].substring(str1And3456[1].indexOf(",") + 1);
		String str5 = Long.toString(555);
		System.out.println("str5 = " + str5);
		String str6 = "";
		if (str56.indexOf(";") > 0) {
			str6 = str56.substring(str56.indexOf(";"));
		}
		System.out.println("str6 = " + str6);
		accessPath = str1 + str2 + str3 + str4 + str5 + str6;
		System.out.println("accessPath = " + accessPath);
	}
}
