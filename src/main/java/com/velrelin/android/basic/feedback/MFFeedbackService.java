/*
 * Keeps a local SQLite table of sent feedback and developer replies and syncs it with the feedback
 * server. update asks for replies newer than the latest stored one, stores each and posts the list
 * to the main thread. submit sends one feedback, stores it only when the server answers status 0,
 * then reports on the main thread. getLocalAllReply reads the table on the calling thread. Every
 * path opens the database through getDatabase, which creates the table when needed.
 */
package com.velrelin.android.basic.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.velrelin.android.basic.MFDatabaseManager;
import com.velrelin.android.basic.MFStatInfo;
import com.velrelin.android.basic.Mofang;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户反馈服务：提交反馈、取得开发者回复，反馈和回复都保存在本地数据库表feedback中。
 */
public class MFFeedbackService {
	
	private static final String FEEDBACK_URL = "http://feedback.example/feedback/";
	
	private static final String TABLE = "feedback";
	private static final String FIELD_ID = "id";
	private static final String FIELD_CONTENT = "content";
	private static final String FIELD_USER_TYPE = "user_type";
	private static final String FIELD_TIMESTAMP = "timestamp";
	private static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
			FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			FIELD_CONTENT + " TEXT, " +
			FIELD_USER_TYPE + " INTEGER DEFAULT 0, " +
			FIELD_TIMESTAMP + " INTEGER DEFAULT 0);";

	/**
	 * 后台取得本设备的新回复并保存到本地，在主线程中回调listener。
	 */
	public static void update(Context context, final MFFeedbackReplyListener listener) {
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<MFFeedback> replies = new ArrayList<MFFeedback>();
				try {
					SQLiteDatabase db = getDatabase(appContext);
					// since becomes the largest stored reply timestamp, so the server is asked
					// only for replies after the newest one already saved. Filtering on user_type
					// 1 keeps the user's own entries out of this bound.
					long since = 0;
					Cursor cur = db.rawQuery("select max(" + FIELD_TIMESTAMP + ") from " + TABLE + " where " + FIELD_USER_TYPE + "=?",
							new String[] {"1"});
					try {
						if (cur.moveToFirst()) {
							since = cur.getLong(0);
						}
					} finally {
						cur.close();
					}
					
					// Example: if the newest stored reply has timestamp 500, the request ends in
					// ?since=500.
					String response = Mofang.request(getUrl(appContext) + "?since=" + since, null);
					JSONArray array = new JSONObject(response).optJSONArray("replies");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							MFFeedback reply = new MFFeedback(item.optString("content"));
							reply.setUserType(1);
							// A missing timestamp becomes "0", which save then stores as 0 because
							// it parses.
							reply.setTimestamp(item.optString("timestamp", "0"));
							// Each reply is written as soon as it is read. A parse error partway
							// through the array therefore keeps the earlier replies, both in the
							// table and in the list passed to onDetectedNewReplies.
							save(db, reply);
							replies.add(reply);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						// Any failure before the first reply leaves the list empty, so network and
						// parse errors look the same as having no new replies.
						if (replies.isEmpty()) {
							listener.onDetectedNothing();
						} else {
							listener.onDetectedNewReplies(replies);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 后台提交反馈，成功后保存到本地，在主线程中回调listener。
	 */
	public static void submit(Context context, final MFFeedback feedback, final MFFeedbackSubmitListener listener) {
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					JSONObject body = new JSONObject();
					body.put("content", feedback.getFeedback());
					// A null timestamp removes the key from the body, because org.json drops a key
					// put with a null value.
					body.put("timestamp", feedback.getTimestamp());
					String response = Mofang.request(getUrl(appContext), body.toString());
					// A missing or non-numeric status reads as -1 and counts as failure, so
					// nothing is stored locally.
					if (new JSONObject(response).optInt("status", -1) == 0) {
						save(getDatabase(appContext), feedback);
						success = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				final boolean succeeded = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (succeeded) {
							listener.onSubmitSucceeded(feedback);
						} else {
							listener.onSubmitFailed();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * 本地保存的全部反馈和回复，按时间先后排列。
	 */
	public static List<MFFeedback> getLocalAllReply(Context context) {
		List<MFFeedback> list = new ArrayList<MFFeedback>();
		// Ordering by timestamp and then id keeps entries from the same second in insertion order,
		// with user feedback and replies interleaved.
		Cursor cur = getDatabase(context).rawQuery("select * from " + TABLE + " order by " + FIELD_TIMESTAMP + ", " + FIELD_ID, null);
		try {
			while (cur.moveToNext()) {
				MFFeedback feedback = new MFFeedback(cur.getString(cur.getColumnIndex(FIELD_CONTENT)));
				feedback.setUserType(cur.getInt(cur.getColumnIndex(FIELD_USER_TYPE)));
				// The stored integer is turned back into a string to match the timestamp type of
				// MFFeedback.
				feedback.setTimestamp(Long.toString(cur.getLong(cur.getColumnIndex(FIELD_TIMESTAMP))));
				list.add(feedback);
			}
		} finally {
			cur.close();
		}
		return list;
	}
	
	private static SQLiteDatabase getDatabase(Context context) {
		SQLiteDatabase db = MFDatabaseManager.getInstance(context).getWritableDatabase();
		// Running CREATE TABLE IF NOT EXISTS on every open means each caller can query without a
		// separate setup step. It does nothing once the table exists.
		db.execSQL(CREATE_SQL);
		return db;
	}
	
	private static void save(SQLiteDatabase db, MFFeedback feedback) {
		long timestamp = 0;
		try {
			timestamp = Long.parseLong(feedback.getTimestamp());
		} catch (NumberFormatException e) {
			// Long.parseLong also throws NumberFormatException on null, so a feedback with no
			// timestamp is stored with the current time in seconds.
			timestamp = System.currentTimeMillis() / 1000;
		}
		ContentValues cv = new ContentValues();
		cv.put(FIELD_CONTENT, feedback.getFeedback());
		cv.put(FIELD_USER_TYPE, feedback.getUserType());
		cv.put(FIELD_TIMESTAMP, timestamp);
		db.insert(TABLE, null, cv);
	}
	
	private static String getUrl(Context context) {
		MFStatInfo.init(context);
		// The path carries the app key and device id, so feedback and replies are kept per device.
		// MFStatInfo.init runs before those ids are read.
		return Mofang.getServerUrl(FEEDBACK_URL + Mofang.getAppKey(context) + "/" + Mofang.getDevId(context));
	}
}
