/*
 * Records each uncaught exception as a "crash" event in the SDK database, then passes it on to the
 * handler installed before. init installs a single instance and remembers the previous default
 * handler. The event value is a JSON object holding the exception's text and its full stack trace.
 */
package com.velrelin.android.basic;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理器：把crash（{"name","stack"}）记录为魔方crash事件，再交给原来的处理器。
 */
public class MFCrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static MFCrashHandler instance = null;
	
	private MFDatabaseManager dbManager;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private MFCrashHandler(MFDatabaseManager dbManager, Thread.UncaughtExceptionHandler defaultHandler) {
		this.dbManager = dbManager;
		this.defaultHandler = defaultHandler;
	}
	
	/**
	 * 注册为默认的未捕获异常处理器；重复调用只更新数据库管理器。
	 */
	public static synchronized void init(MFDatabaseManager dbManager) {
		if (instance == null) {
			// The previous default is read before replacing it, so that handler can still be
			// called after the crash is recorded.
			instance = new MFCrashHandler(dbManager, Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(instance);
		} else {
			// A later init only swaps the database; the handler chain stays as first set up.
			instance.dbManager = dbManager;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Without a database manager, the crash is not recorded but is still passed on below.
		if (dbManager != null) {
			try {
				JSONObject exceptionJson = new JSONObject();
				exceptionJson.put("name", ex.toString());
				exceptionJson.put("stack", Log.getStackTraceString(ex));
				
				Date now = new Date();
				// The yyyyMMdd digits parse to an int in the same form as the event table's date
				// column; "H" gives the hour 0 to 23 with no leading zero.
				SimpleDateFormat dateDf = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat hourDf = new SimpleDateFormat("H");
				MFStatEvent.addEvent(dbManager, "crash", Integer.parseInt(dateDf.format(now)), Integer.parseInt(hourDf.format(now)), exceptionJson.toString());
			} catch (JSONException e) {
				// do nothing
			}
		}
		
		if (defaultHandler != null) {
			// Passing on keeps the handler that was in place before init working after the crash
			// is recorded.
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
