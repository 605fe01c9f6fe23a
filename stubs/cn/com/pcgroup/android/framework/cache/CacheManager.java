/*
 * Stand-in for the maker's framework class cn.com.pcgroup.android.framework.cache.CacheManager;
 * written from this project's calls (BaseApplication, CacheUtils, PhotosBaseActivity) and the
 * HTTP client stand-in's use of it.
 */
package cn.com.pcgroup.android.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.pcgroup.android.framework.db.DBHelper;
import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * The framework's directories and its HTTP response cache.
 * <p>
 * A cached response is a file named after the MD5 of its URL, in the internal cache directory
 * (type 1) or the external one (type 2). Its record (url, type, file, size, time stored, expiry)
 * lives in table {@code http_cache} of {@link #dbHelper}'s database.
 */
public class CacheManager {

	private static final String TAG = "CacheManager";
	private static final String TABLE = "http_cache";
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " (url TEXT PRIMARY KEY, type INTEGER, file TEXT, size INTEGER, time INTEGER, expire INTEGER)";

	/** Internal storage cache (type 1). */
	private static final int TYPE_INTERNAL = 1;
	/** External storage cache (type 2). */
	private static final int TYPE_EXTERNAL = 2;

	/** Database holding the cache records; set by the application after it opens it. */
	public static DBHelper dbHelper;

	public static File logDir;
	public static File downloadDir;
	public static File offlineUnZip;
	public static File offlineZip;

	private static File internalCacheDir;
	private static File externalCacheDir;
	private static DBHelper tableReadyFor;

	/**
	 * Lays out the directories: logs, downloads and offline packages under the app's external
	 * files directory (internal files when there is none) in a folder named appDirName;
	 * responses under the internal and external cache directories. Called by
	 * CommonApplication.onCreate.
	 */
	public static synchronized void init(Context context, String appDirName) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File root = new File(base, appDirName != null ? appDirName : "app");
		logDir = new File(root, "log");
		downloadDir = new File(root, "download");
		offlineZip = new File(root, "offline/zip");
		offlineUnZip = new File(root, "offline/unzip");
		internalCacheDir = new File(context.getCacheDir(), "http");
		File external = context.getExternalCacheDir();
		externalCacheDir = new File(external != null ? external : context.getCacheDir(), "http_ext");
		for (File dir : new File[] { logDir, downloadDir, offlineZip, offlineUnZip, internalCacheDir, externalCacheDir }) {
			dir.mkdirs();
		}
	}

	/**
	 * The cached body for url if it has not expired, else null.
	 */
	public static byte[] getCache(String url) {
		return read(url, true);
	}

	/**
	 * The cached body for url whether or not it has expired; null when nothing is cached.
	 */
	public static byte[] getCacheIgnoreExpire(String url) {
		return read(url, false);
	}

	/**
	 * Stores data as the response for url in the cache of the given type (2 = external, any
	 * other = internal), valid for the given number of seconds. Replaces an earlier entry.
	 */
	public static synchronized void putCache(String url, byte[] data, int type, int seconds) {
		SQLiteDatabase db = openDatabase();
		File dir = dirFor(type);
		if (db == null || dir == null || url == null || data == null) {
			return;
		}
		try {
			dir.mkdirs();
			File file = new File(dir, md5(url));
			File tmp = new File(dir, file.getName() + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				return;
			}
			String oldFile = queryFile(db, url);
			if (oldFile != null && !oldFile.equals(file.getPath())) {
				new File(oldFile).delete();
			}
			long now = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("type", type == TYPE_EXTERNAL ? TYPE_EXTERNAL : TYPE_INTERNAL);
			values.put("file", file.getPath());
			values.put("size", data.length);
			values.put("time", now);
			values.put("expire", now + seconds * 1000L);
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (IOException e) {
			Log.w(TAG, "not cached: " + url + ": " + e);
		} catch (RuntimeException e) {
			// the shared database may have been closed by another user meanwhile
			Log.w(TAG, "not cached: " + url + ": " + e);
		}
	}

	/**
	 * Bytes held by the cached responses of one type (1 = internal, 2 = external).
	 */
	public static synchronized long getUsedCacheSize(int type) {
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return 0;
		}
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT SUM(size) FROM " + TABLE + " WHERE type = ?",
					new String[] { String.valueOf(type) });
			return c.moveToFirst() ? c.getLong(0) : 0;
		} catch (RuntimeException e) {
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Removes every cached response, internal and external.
	 */
	public static synchronized void clearAllCache() {
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			try {
				db.delete(TABLE, null, null);
			} catch (RuntimeException e) {
				Log.w(TAG, "records not cleared: " + e);
			}
		}
		FileUtils.deleteDirectory(internalCacheDir, false);
		FileUtils.deleteDirectory(externalCacheDir, false);
	}

	/**
	 * Removes the expired responses of one type.
	 */
	public static synchronized void clearNeedClearCache(int type) {
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return;
		}
		String where = "type = ? AND expire < ?";
		String[] args = new String[] { String.valueOf(type), String.valueOf(System.currentTimeMillis()) };
		Cursor c = null;
		try {
			c = db.query(TABLE, new String[] { "file" }, where, args, null, null, null);
			while (c.moveToNext()) {
				new File(c.getString(0)).delete();
			}
			c.close();
			c = null;
			db.delete(TABLE, where, args);
		} catch (RuntimeException e) {
			Log.w(TAG, "expired entries not cleared: " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Deletes files in the cache directories that no record names, and records whose file is
	 * gone.
	 */
	public static synchronized void clearUnUserFile() {
		SQLiteDatabase db = openDatabase();
		if (db == null) {
			return;
		}
		Set<String> known = new HashSet<String>();
		Set<String> lost = new HashSet<String>();
		Cursor c = null;
		try {
			c = db.query(TABLE, new String[] { "url", "file" }, null, null, null, null, null);
			while (c.moveToNext()) {
				String path = c.getString(1);
				if (path != null && new File(path).isFile()) {
					known.add(path);
				} else {
					lost.add(c.getString(0));
				}
			}
			c.close();
			c = null;
			for (String url : lost) {
				db.delete(TABLE, "url = ?", new String[] { url });
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "unused files not cleared: " + e);
			return;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		for (File dir : new File[] { internalCacheDir, externalCacheDir }) {
			File[] files = dir == null ? null : dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile() && !known.contains(files[i].getPath())) {
					files[i].delete();
				}
			}
		}
	}

	private static synchronized byte[] read(String url, boolean onlyFresh) {
		SQLiteDatabase db = openDatabase();
		if (db == null || url == null) {
			return null;
		}
		String path = null;
		Cursor c = null;
		try {
			c = db.query(TABLE, new String[] { "file", "expire" }, "url = ?", new String[] { url }, null, null, null);
			if (c.moveToFirst() && (!onlyFresh || c.getLong(1) > System.currentTimeMillis())) {
				path = c.getString(0);
			}
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (path == null) {
			return null;
		}
		try {
			return FileUtils.readBytes(new FileInputStream(path));
		} catch (IOException e) {
			// the file went away: forget the record too
			try {
				db.delete(TABLE, "url = ?", new String[] { url });
			} catch (RuntimeException ignored) {
			}
			return null;
		}
	}

	private static String queryFile(SQLiteDatabase db, String url) {
		Cursor c = db.query(TABLE, new String[] { "file" }, "url = ?", new String[] { url }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Opens the shared database and makes sure the cache table exists; null when unusable. */
	private static SQLiteDatabase openDatabase() {
		DBHelper helper = dbHelper;
		if (helper == null) {
			return null;
		}
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (tableReadyFor != helper) {
				db.execSQL(CREATE_TABLE);
				tableReadyFor = helper;
			}
			return db;
		} catch (RuntimeException e) {
			Log.w(TAG, "cache database unusable: " + e);
			return null;
		}
	}

	private static File dirFor(int type) {
		return type == TYPE_EXTERNAL ? externalCacheDir : internalCacheDir;
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
