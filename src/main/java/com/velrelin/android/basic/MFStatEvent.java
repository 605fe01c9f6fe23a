/*
 * Stores statistics events as rows of the "event" table and reads them back. addEvent inserts a
 * row with send set to 0. getEvents and getEventDates select unsent or sent rows. signSentEvent
 * sets send to 1 for given ids in one transaction. clearAccessPath deletes every path and node
 * row, and clearHistoryEvents deletes sent rows dated before a given day. The query methods return
 * null, not an empty result, when nothing matches.
 */
package com.velrelin.android.basic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计事件（open、close、developer、install、upgrade、return、update、path、node、crash、
 * notification_receive、notification_open），保存在数据库表event中，发送成功后标记为已发送。
 */
public class MFStatEvent {
	
	private static final String LOG_TAG = "Mofang_Debug_MFStatEvent";
	
	static final String TABLE_EVENT = "event";
	static final String FIELD_ID = "id";
	static final String FIELD_TYPE = "type";
	static final String FIELD_DATE = "date";
	static final String FIELD_HOUR = "hour";
	static final String FIELD_VALUE = "value";
	static final String FIELD_COUNT = "count";
	static final String FIELD_EXIT = "exits";
	static final String FIELD_DURATION = "duration";
	static final String FIELD_FIRST = "is_first";
	static final String FIELD_TIME = "time";
	static final String FIELD_SEND = "send";
	
	/**
	 * The defaults matter: a row inserted without these columns gets count 1 and 0 for the others.
	 * The id column is AUTOINCREMENT, so ids rise in insert order.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT + " (" +
			FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			FIELD_TYPE + " TEXT NOT NULL, " +
			FIELD_DATE + " INTEGER NOT NULL, " +
			FIELD_HOUR + " INTEGER DEFAULT 0, " +
			FIELD_VALUE + " TEXT, " +
			FIELD_COUNT + " INTEGER DEFAULT 1, " +
			FIELD_EXIT + " INTEGER DEFAULT 0, " +
			FIELD_DURATION + " INTEGER DEFAULT 0, " +
			FIELD_FIRST + " INTEGER DEFAULT 0, " +
			FIELD_TIME + " INTEGER DEFAULT 0, " +
			FIELD_SEND + " INTEGER DEFAULT 0);";
	
	/** 按日期汇总发送的事件类型（见Mofang.generateSendData的data部分） */
	private static final String DATE_TYPES = "'install','upgrade','return','open','close','developer'";
	
	private int id;
	private String type;
	private int date;		// 日期，yyyyMMdd
	private int hour;		// 小时，0-23
	private String value;
	private int count;
	private int exit;
	private long duration;	// 毫秒
	private boolean first;	// 是否当天第一次
	private long time;		// 事件产生时间，毫秒
	private boolean send;
	
	public MFStatEvent() {
	}
	
	/**
	 * Columns are looked up by name, so this needs a row from "select *" or any query that returns
	 * every listed column.
	 */
	private static MFStatEvent parse(Cursor cur) {
		MFStatEvent obj = new MFStatEvent();
		obj.id = cur.getInt(cur.getColumnIndex(FIELD_ID));
		obj.type = cur.getString(cur.getColumnIndex(FIELD_TYPE));
		obj.date = cur.getInt(cur.getColumnIndex(FIELD_DATE));
		obj.hour = cur.getInt(cur.getColumnIndex(FIELD_HOUR));
		obj.value = cur.getString(cur.getColumnIndex(FIELD_VALUE));
		obj.count = cur.getInt(cur.getColumnIndex(FIELD_COUNT));
		obj.exit = cur.getInt(cur.getColumnIndex(FIELD_EXIT));
		obj.duration = cur.getLong(cur.getColumnIndex(FIELD_DURATION));
		obj.first = cur.getInt(cur.getColumnIndex(FIELD_FIRST)) == 1;
		obj.time = cur.getLong(cur.getColumnIndex(FIELD_TIME));
		obj.send = cur.getInt(cur.getColumnIndex(FIELD_SEND)) == 1;
		return obj;
	}
	
	/**
	 * 查询事件，按产生顺序返回；没有时返回null。
	 * @param value 为null时不限
	 * @param date 为0时不限
	 * @param sent 是否已发送
	 */
	static List<MFStatEvent> getEvents(MFDatabaseManager dmanager, String type, String value, int date, boolean sent) {
		// Values go in as bound parameters, and only the column names are joined into the SQL.
		StringBuilder where = new StringBuilder(FIELD_TYPE + "=? and " + FIELD_SEND + "=?");
		List<String> params = new ArrayList<String>();
		params.add(type);
		params.add(sent ? "1" : "0");
		if (value != null) {
			where.append(" and ").append(FIELD_VALUE).append("=?");
			params.add(value);
		}
		// A date of 0 means no date filter, which works because yyyyMMdd dates are never 0.
		if (date != 0) {
			where.append(" and ").append(FIELD_DATE).append("=?");
			params.add(Integer.toString(date));
		}
		
		SQLiteDatabase db = dmanager.getReadableDatabase();
		Cursor cur = null;
		try {
			// Sorting by id gives insert order, since ids only grow.
			cur = db.rawQuery("select * from " + TABLE_EVENT + " where " + where + " order by " + FIELD_ID,
					params.toArray(new String[params.size()]));
			// No matching rows gives null rather than an empty list, so callers must check for
			// null.
			if (cur.getCount() > 0) {
				List<MFStatEvent> list = new ArrayList<MFStatEvent>(cur.getCount());
				while (cur.moveToNext()) {
					list.add(parse(cur));
				}
				return list;
			}
		} finally {
			if (cur != null) cur.close();
		}
		
		return null;
	}
	
	static void addEvent(MFDatabaseManager dmanager, String type, int date, int hour, String value) {
		// Shorthand for a single event: count 1, exit 0, duration 0, not first of the day,
		// timestamped now.
		addEvent(dmanager, type, date, hour, value, 1, 0, 0, false, System.currentTimeMillis());
	}
	
	static void addEvent(MFDatabaseManager dmanager, String type, int date, int hour, String value,
			int count, long duration, boolean first, long time) {
		// Same as the full form with exit set to 0.
		addEvent(dmanager, type, date, hour, value, count, 0, duration, first, time);
	}
	
	/**
	 * @param time 事件时间（毫秒），不大于0时取当前时间
	 */
	static void addEvent(MFDatabaseManager dmanager, String type, int date, int hour, String value,
			int count, int exit, long duration, boolean first, long time) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_DATE, date);
		cv.put(FIELD_HOUR, hour);
		cv.put(FIELD_VALUE, value);
		cv.put(FIELD_COUNT, count);
		cv.put(FIELD_EXIT, exit);
		cv.put(FIELD_DURATION, duration);
		cv.put(FIELD_FIRST, first ? 1 : 0);
		// A time of 0 or less is replaced by the current time.
		cv.put(FIELD_TIME, time > 0 ? time : System.currentTimeMillis());
		cv.put(FIELD_SEND, 0);
		
		// A failed insert is only printed and the event is dropped; the caller gets no error.
		try {
			dmanager.getWritableDatabase().insert(TABLE_EVENT, null, cv);
			if (Mofang.DEBUG) {
				Log.d(LOG_TAG, "[addEvent]" + type + " " + date + " " + hour + " " + value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 有未发送的按日期汇总事件的日期，升序；没有时返回null。
	 */
	static int[] getEventDates(MFDatabaseManager dmanager) {
		SQLiteDatabase db = dmanager.getReadableDatabase();
		Cursor cur = null;
		try {
			// Distinct unsent dates across the daily types only. For example, two unsent open rows
			// on day d1 and one install row on a later day d2 give {d1, d2}.
			cur = db.rawQuery("select distinct " + FIELD_DATE + " from " + TABLE_EVENT + " where "
					+ FIELD_SEND + "=? and " + FIELD_TYPE + " in (" + DATE_TYPES + ") order by " + FIELD_DATE,
					new String[] {"0"});
			if (cur.getCount() > 0) {
				int[] dates = new int[cur.getCount()];
				int index = 0;
				while (cur.moveToNext()) {
					dates[index++] = cur.getInt(0);
				}
				return dates;
			}
		} finally {
			if (cur != null) cur.close();
		}
		
		return null;
	}
	
	static void signSentEvent(MFDatabaseManager dmanager, List<Integer> idList) {
		SQLiteDatabase db = dmanager.getWritableDatabase();
		// Runs in one transaction, so either every listed id is marked sent or, if an update
		// throws, none are.
		db.beginTransaction();
		try {
			for (int id : idList) {
				ContentValues cv = new ContentValues();
				cv.put(FIELD_SEND, 1);
				db.update(TABLE_EVENT, cv, FIELD_ID + "=?", new String[] {Integer.toString(id)});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		LogUtils.writeLog("Sign events: " + idList);
	}
	
	/**
	 * 删除暂存的访问路径（path、node）事件。
	 */
	static void clearAccessPath(MFDatabaseManager dmanager) {
		// Deletes every path and node row, sent or not.
		dmanager.getWritableDatabase().delete(TABLE_EVENT, FIELD_TYPE + "=? or " + FIELD_TYPE + "=?",
				new String[] {"path", "node"});
	}
	
	/**
	 * 删除指定日期之前已发送的事件。
	 */
	static void clearHistoryEvents(MFDatabaseManager dmanager, int date) {
		// The "<" keeps sent rows on the given date and later, and unsent rows of any date are
		// never deleted here.
		dmanager.getWritableDatabase().delete(TABLE_EVENT, FIELD_SEND + "=? and " + FIELD_DATE + "<?",
				new String[] {"1", Integer.toString(date)});
		LogUtils.writeLog("Clear events before " + date);
	}
	
	@Override
	public String toString() {
		return "{id=" + id + ", type=" + type + ", date=" + date + ", hour=" + hour + ", value=" + value
				+ ", count=" + count + ", exit=" + exit + ", duration=" + duration + ", first=" + first
				+ ", time=" + time + ", send=" + send + "}";
	}

	public int getId() {
		return id;
	}

	public int getDate() {
		return date;
	}

	public int getHour() {
		return hour;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getExit() {
		return exit;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public long getTime() {
		return time;
	}

}
