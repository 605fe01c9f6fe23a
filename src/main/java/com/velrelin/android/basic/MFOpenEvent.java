/*
 * Stores open events in the SQLite table "open", with one row per event holding its time, app
 * version and a sent flag. addEvent inserts an unsent row. getAppVersions and getEvents read rows
 * back by version and sent flag, and each returns null instead of an empty result. signSentEvent
 * marks given ids as sent, and clearHistoryEvents deletes sent rows older than a given day. Every
 * method reaches the database through an MFDatabaseManager that the caller passes in.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MFOpenEvent {
	
	private static final String LOG_TAG = "Mofang_Debug_MFOpenEvent";
	
	static final String TABLE_EVENT = "open";
	static final String FIELD_ID = "id";
	static final String FIELD_TIME = "time";
	static final String FIELD_SEND = "send";
	static final String FIELD_APP_VERSION = "app_version";

    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT + " (" +
    			FIELD_ID + " INTEGER PRIMARY KEY, " +
    			FIELD_TIME + " NUMERIC NOT NULL, " +
    			FIELD_SEND + " INTEGER DEFAULT 0);";
    
    /**
     * Adds the app_version column that CREATE_SQL lacks; existing rows get the empty string, the
     * same value persist writes for a null version.
     */
    static final String UPGRADE_SQL = "ALTER TABLE " + TABLE_EVENT + " ADD COLUMN " + FIELD_APP_VERSION + " TEXT DEFAULT '';";
	
	private int 		id;
	private long		time;			// 事件产生时间
	private String		appVersion;		// app版本号
	private boolean		send;			// 事件是否已发送
	
	public MFOpenEvent() {
		time = System.currentTimeMillis();
		send = false;
	}
	
	/**
	 * Builds an event from the cursor's current row and copies only the columns the cursor has. A
	 * row without app_version leaves the version null, and a missing time column keeps the
	 * construction time.
	 */
	static MFOpenEvent parse(Cursor cur) {
		MFOpenEvent obj = new MFOpenEvent();
		if (cur.getColumnIndex(FIELD_ID)>-1)
			obj.setId(cur.getInt(cur.getColumnIndex(FIELD_ID)));
		if (cur.getColumnIndex(FIELD_TIME)>-1)
			obj.setTime(cur.getLong(cur.getColumnIndex(FIELD_TIME)));
		if (cur.getColumnIndex(FIELD_APP_VERSION)>-1)
			obj.setAppVersion(cur.getString(cur.getColumnIndex(FIELD_APP_VERSION)));
		if (cur.getColumnIndex(FIELD_SEND)>-1)
			obj.setSend(cur.getInt(cur.getColumnIndex(FIELD_SEND))==1);
		return obj;
	}
	
	/**
	 * Inserts without an id so SQLite assigns the integer primary key; this object's id field is
	 * not updated.
	 */
	private void persist(MFDatabaseManager dmanager) {
		SQLiteDatabase db = dmanager.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TIME, getTime());
		cv.put(FIELD_APP_VERSION, null==getAppVersion() ? "" : getAppVersion());
		cv.put(FIELD_SEND, (isSend() ? 1 : 0));
		
		db.insert(TABLE_EVENT, null, cv);
	}
	
	static String[] getAppVersions(MFDatabaseManager dmanager, boolean send) {
		String where = " where " + FIELD_SEND + "=?";
		String[] params = new String[1];
		if (send)
			params[0] = "1";
		else
			params[0] = "0";
		
		SQLiteDatabase db = dmanager.getReadableDatabase();
		
		Cursor cur = null;
		try {
			cur = db.rawQuery("select distinct " + FIELD_APP_VERSION + " from " 
					+ TABLE_EVENT + where + " order by " + FIELD_APP_VERSION, params);
			// An empty result returns null rather than an empty array; otherwise the array gets
			// one slot per distinct version.
			if (cur.getCount()>0) {
				String[] arr = new String[cur.getCount()];
				int index = 0;
				while (cur.moveToNext()) {
					arr[index] = cur.getString(cur.getColumnIndex(FIELD_APP_VERSION));
					index ++;
				}
				
				return arr;
			}
		} finally {
			if (null!=cur) cur.close();
		}
		
		return null;
	}
	
	static List<MFOpenEvent> getEvents(MFDatabaseManager dmanager, String appVersion, boolean send) {
		String where = " where " + FIELD_APP_VERSION + "=? and " + FIELD_SEND + "=?";
		String[] params = new String[2];
		// A null version is queried as the empty string, which matches what persist stores for
		// null.
		if (null==appVersion)
			params[0] = "";
		else
			params[0] = appVersion;
		if (send)
			params[1] = "1";
		else
			params[1] = "0";
		
		SQLiteDatabase db = dmanager.getReadableDatabase();
		
		Cursor cur = null;
		try {
			cur = db.rawQuery("select * from " + TABLE_EVENT + where + " order by " + FIELD_TIME, params);
			if (cur.getCount()>0) {
				List<MFOpenEvent> list = new ArrayList<MFOpenEvent>(cur.getCount());
				while (cur.moveToNext()) {
					list.add(MFOpenEvent.parse(cur));
				}
				
				return list;
			}
		} finally {
			if (null!=cur) cur.close();
		}
		
		return null;
	}

    static void addEvent(MFDatabaseManager dmanager, String appVersion, long time) {
    	MFOpenEvent ev = new MFOpenEvent();
    	ev.setAppVersion(appVersion);
    	ev.setTime(time);
    
    	// Insert failures are printed and swallowed, so the caller gets no signal that the event
    	// was lost.
    	try {
    		ev.persist(dmanager);
    		if (Mofang.DEBUG) {
    			Log.d(LOG_TAG, "[addOpenEvent]" + ev);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }
    
    
    
    static void clearHistoryEvents(MFDatabaseManager dmanager, int date) {
    	SQLiteDatabase db = dmanager.getWritableDatabase();
    	
    	// 取指定日期的零点时刻，删除此前已发送的事件
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    	try {
    		// The int's digits are parsed as yyyyMMdd in the default time zone, which gives that
    		// day's midnight in milliseconds. Only rows with send=1 and an earlier time are
    		// deleted. A parse failure deletes nothing, but the debug logging below still runs.
    		long millionSeconds = df.parse(Integer.toString(date)).getTime();
    		db.delete(TABLE_EVENT, FIELD_SEND + "=? and " + FIELD_TIME + "<?", 
    				new String[]{"1", Long.toString(millionSeconds)});
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	
    	if (Mofang.DEBUG) {
    		Log.d(LOG_TAG, "[clearHistoryOpenEvents]" + date);
    		LogUtils.writeLog("Clear Open events success!");
    	}

    }
	
    static void signSentEvent(MFDatabaseManager dmanager, List<Integer> idList) {
    	SQLiteDatabase db = dmanager.getWritableDatabase();
    	LogUtils.writeLog("Sign Open events: " + idList);
    	// Runs one update per id, and ids with no matching row change nothing. The flag is written
    	// as "1", the value getAppVersions and getEvents query for.
    	for (int id : idList) {
    		ContentValues cv = new ContentValues();
    		cv.put(FIELD_SEND, "1");
    		
    		db.update(TABLE_EVENT, cv, FIELD_ID + "=?", 
    				new String[]{Integer.toString(id)});
    	}
    	
    	if (Mofang.DEBUG) {
			Log.d(LOG_TAG, "[signSentEvent]");
			LogUtils.writeLog("Sign Open events success!");
		}
    }
    
    
    @Override
    public String toString() {
    	return "{id="+id+", time="+time+
    			", appVersion=" + appVersion +
    			", send=" + send + "}";
    }

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public long getTime() {
		return time;
	}


	public void setTime(long time) {
		this.time = time;
	}


	public boolean isSend() {
		return send;
	}


	public void setSend(boolean send) {
		this.send = send;
	}


	public String getAppVersion() {
		return appVersion;
	}


	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}



	
}
