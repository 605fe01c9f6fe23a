/*
 * Acts as the shared access point for storing download records. Each method opens the database
 * through one DownLoadDBHelper, maps table rows to DownloadFile objects or DownloadFile fields to
 * columns, and closes cursors through the inherited helpers. Every query and write method here is
 * synchronized on the instance, so calls through the shared instance run one at a time across
 * threads. Key-based methods take a column name and compare it with the value's string form. Most
 * of them catch exceptions, print them and return a default instead of throwing.
 */
package com.telmelio.android.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

public class DownloadDBOperate extends DownLoadDB{

    /**
     * Replaced on every getInstance call, but the helper keeps the context it was given when the
     * first instance was built.
     */
    public static Context context;

    public static DownloadDBOperate dbOperate;// 单例对象

    /**
     * Creates the shared instance only on the first call; later calls just replace the static
     * context. Class-level locking keeps two threads from each creating an instance.
     */
    public static synchronized DownloadDBOperate getInstance(Context context) {
        DownloadDBOperate.context = context;
        if (null == dbOperate) {
            dbOperate = new DownloadDBOperate(context);
        }
        return dbOperate;
    }

    private DownLoadDBHelper dbHelper;

	/**
	 * Each instance built here has its own helper and its own lock, separate from the shared one.
	 */
	public DownloadDBOperate(Context context){
        dbHelper=new DownLoadDBHelper(context);
    }

    /**
     * 获取所有下载文件
     * @return
     * @throws Exception
     */
	public synchronized ArrayList<DownloadFile> getAllDownloadFile() throws Exception{
        // Reads every row with no filter or ordering, so the list follows SQLite's row order, and
        // an empty table gives an empty list. A failing query is not caught here and reaches the
        // caller through the declared exception.
        ArrayList<DownloadFile> ems=new ArrayList<>();
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Cursor cursor=db.query("down_apk_table", null, null, null, null, null, null);
        DownloadFile em = null;
        while (cursor != null && cursor.moveToNext()) {
            em = new DownloadFile();
            // game_id is read as text and becomes the record id, the same value that update,
            // delete and isExist match on.
            em.setId(getStringColumnValue("game_id", cursor));
            em.setAndroidApk(getStringColumnValue("game_url", cursor));
            em.setAndroidVersion(getStringColumnValue("game_version_name", cursor));
            em.setAndroidVersionCode(getStringColumnValue("game_version_code", cursor));
            em.setAndroidPackageName(getStringColumnValue("game_package_name", cursor));
            // Integer columns read as -1 only when the column is missing from the cursor, as
            // getIntColumnValue defines.
            em.setStatus(getIntColumnValue("game_status", cursor));
            em.setNtpStatus(getIntColumnValue("game_before_pause_status", cursor));
            em.setExistStatus(getIntColumnValue("game_app_exist_before_status", cursor));
            em.setTotalLength(getIntColumnValue("game_total_length", cursor));
            em.setPercent(getIntColumnValue("game_down_percent", cursor));
            em.setCurrentLength(getIntColumnValue("game_current_length", cursor));
            em.setApkName(getStringColumnValue("game_apk_name",cursor));
            em.setSavePath(getStringColumnValue("game_save_path",cursor));
            em.setName(getStringColumnValue("game_name",cursor));
            em.setAndroidIcon(getStringColumnValue("game_icon",cursor));
            em.setAndroidSize(getStringColumnValue("game_size",cursor));
            em.setGameTypeName(getStringColumnValue("game_type_name",cursor));
            ems.add(em);
        }

            closeDB(cursor,db);

        return ems;
    }


    /**
     * 数据库查询数据
     * @param key
     * @param value
     * @return
     */
    public synchronized DownloadFile getDownloadFile(String key,Object value){
        // Stays null when the input check fails, when no row matches, or when the query throws
        // before any row is read.
        DownloadFile em=null;
        // An empty column name or a null value returns null without opening the database.
        if (TextUtils.isEmpty(key) || value == null) {
            return em;
        }
        SQLiteDatabase db=null;
        Cursor cursor=null;
        try {
            db=dbHelper.getReadableDatabase();
            // The key becomes a column name in the WHERE clause and the value is bound as text.
            // For example, key game_status with value 3 gives WHERE game_status = ? with "3"
            // bound.
            cursor = db.query("down_apk_table", null, key+" = ?", new String[]{""+value}, null, null, null);
            // Each matching row replaces em, so when several rows match, the last one read is
            // returned.
            while (cursor != null && cursor.moveToNext()) {
                em = new DownloadFile();
                em.setId(getStringColumnValue("game_id", cursor));
                em.setAndroidApk(getStringColumnValue("game_url", cursor));
                em.setAndroidVersion(getStringColumnValue("game_version_name", cursor));
                em.setAndroidVersionCode(getStringColumnValue("game_version_code", cursor));
                em.setAndroidPackageName(getStringColumnValue("game_package_name", cursor));
                em.setStatus(getIntColumnValue("game_status", cursor));
                em.setNtpStatus(getIntColumnValue("game_before_pause_status", cursor));
                em.setExistStatus(getIntColumnValue("game_app_exist_before_status", cursor));
                em.setTotalLength(getIntColumnValue("game_total_length", cursor));
                em.setPercent(getIntColumnValue("game_down_percent", cursor));
                em.setCurrentLength(getIntColumnValue("game_current_length", cursor));
                em.setApkName(getStringColumnValue("game_apk_name", cursor));
                em.setSavePath(getStringColumnValue("game_save_path", cursor));
                em.setName(getStringColumnValue("game_name", cursor));
                em.setAndroidIcon(getStringColumnValue("game_icon", cursor));
                em.setAndroidSize(getStringColumnValue("game_size", cursor));
                em.setGameTypeName(getStringColumnValue("game_type_name", cursor));
            }
        } catch (Exception ex) {
            // The error is printed and swallowed, so the caller gets null or whatever em held when
            // the failure happened.
            ex.printStackTrace();
        } finally {
            closeDB(cursor, db);
        }
        return em;
    }


    /**
     * 数据库查询数据
     * @param key
     * @param value
     * @return
     */
    public synchronized ArrayList<DownloadFile> getDownloadFileListByKey(String key,Object value){
        // Null means invalid input. Otherwise the list is created before the query, so no match or
        // a caught failure returns an empty list, or the rows read before the failure.
        ArrayList<DownloadFile> ems=null;
        if (TextUtils.isEmpty(key)|| value == null) {
            return ems;
        }
        SQLiteDatabase db=null;
        ems = new ArrayList<>();
        Cursor cursor=null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("down_apk_table", null, key+" = ?", new String[]{""+value}, null, null, null);
            DownloadFile em = null;
            // Unlike getDownloadFile, every matching row is kept, in cursor order.
            while (cursor != null && cursor.moveToNext()) {
                em = new DownloadFile();
                em.setId(getStringColumnValue("game_id", cursor));
                em.setAndroidApk(getStringColumnValue("game_url", cursor));
                em.setAndroidVersion(getStringColumnValue("game_version_name", cursor));
                em.setAndroidVersionCode(getStringColumnValue("game_version_code", cursor));
                em.setAndroidPackageName(getStringColumnValue("game_package_name", cursor));
                em.setStatus(getIntColumnValue("game_status", cursor));
                em.setNtpStatus(getIntColumnValue("game_before_pause_status", cursor));
                em.setExistStatus(getIntColumnValue("game_app_exist_before_status", cursor));
                em.setTotalLength(getIntColumnValue("game_total_length", cursor));
                em.setPercent(getIntColumnValue("game_down_percent", cursor));
                em.setCurrentLength(getIntColumnValue("game_current_length", cursor));
                em.setApkName(getStringColumnValue("game_apk_name",cursor));
                em.setSavePath(getStringColumnValue("game_save_path",cursor));
                em.setName(getStringColumnValue("game_name",cursor));
                em.setAndroidIcon(getStringColumnValue("game_icon",cursor));
                em.setAndroidSize(getStringColumnValue("game_size",cursor));
                em.setGameTypeName(getStringColumnValue("game_type_name",cursor));
                ems.add(em);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            closeDB(cursor,db);
        }
        return ems;
    }

    /**
     * 保存表中的一条记录
     * @param downloadFile
     * @return
     */
    public synchronized long saveDownloadFile(DownloadFile downloadFile,String Url){

        // isExist runs first and already returns false for a null record, so the null check after
        // it only guards the insert. A record whose game_id is already stored returns 0 and leaves
        // that row unchanged, so later progress has to go through update.
        if (!isExist(downloadFile) && downloadFile!=null) {
            // Stays 0 if opening the database or reading the record throws. Otherwise it takes the
            // value of insert, which is the new row id or -1 on error.
            long id=0;
            SQLiteDatabase db=null;
            try {
                db=dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // The string id is written into the INTEGER game_id column, and later lookups bind
                // that same string.
                cv.put("game_id", downloadFile.getId());
                cv.put("game_url", downloadFile.getAndroidApk());
                cv.put("game_version_name", downloadFile.getAndroidVersion());
                cv.put("game_version_code", downloadFile.getAndroidVersionCode());
                cv.put("game_package_name", downloadFile.getAndroidPackageName());
                cv.put("game_status", downloadFile.getStatus());
                cv.put("game_before_pause_status", downloadFile.getNtpStatus());
                cv.put("game_app_exist_before_status", downloadFile.getExistStatus());
                cv.put("game_total_length", downloadFile.getTotalLength());
                cv.put("game_down_percent", downloadFile.getPercent());
                cv.put("game_current_length", downloadFile.getCurrentLength());
                cv.put("game_apk_name",downloadFile.getApkName());
                cv.put("game_save_path",downloadFile.getSavePath());
                cv.put("game_name",downloadFile.getName());
                cv.put("game_icon",downloadFile.getAndroidIcon());
                cv.put("game_size",downloadFile.getAndroidSize());
                cv.put("game_type_name",downloadFile.getGameTypeName());
                id=db.insert("down_apk_table", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDB(null, db);
            }
            return id;
        }

        return 0;
    }


    /**
     * 更新表中的一条记录
     * @param downloadFile
     * @return
     */
    public synchronized long update(DownloadFile downloadFile,String url){
        // The number of rows changed, which is 0 for a null record, no match on game_id, or a
        // caught failure.
        long row=0;
        if (downloadFile!=null) {
            SQLiteDatabase db=null;
            try {
                db=dbHelper.getWritableDatabase();
                // Only the byte counts, percent and the two status columns are rewritten. URL,
                // names, paths and the other metadata keep the values saved at insert time.
                StringBuilder sb = new StringBuilder();
                // The placeholders must stay in the same order as the Object array below: total,
                // current, percent, pre-pause status, status, then id.
                sb.append("update ").append("down_apk_table").append(" set ");
                sb.append("game_total_length").append(" = ? ,");
                sb.append("game_current_length").append(" = ? ,");
                sb.append("game_down_percent").append(" = ? ,");
                sb.append("game_before_pause_status").append(" = ? ,");
                sb.append("game_status").append(" = ? ");
                sb.append("where ");
                sb.append("game_id").append(" = ?");

                SQLiteStatement statement = db.compileStatement(sb.toString());
                Object[] args = new Object[] {
                        downloadFile.getTotalLength(),
                        downloadFile.getCurrentLength(),
                        downloadFile.getPercent(),
                        downloadFile.getNtpStatus(),
                        downloadFile.getStatus(),
                        downloadFile.getId()
                };
                // Bind positions start at 1, hence i + 1. bindObjectToProgram chooses the bind
                // type from each value's class, so the int fields bind as numbers and the id binds
                // as text.
                for (int i = 0; i < args.length; i++) {
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
                }
                // Returns how many rows matched game_id. The schema does not make game_id unique,
                // so this can be more than one.
                row = statement.executeUpdateDelete();
                statement.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDB(null, db);
            }
        }
        return row;
    }


    /**
     * 删除一条记录
     * @param id
     * @return
     */
    public synchronized long delete(String id){
        // Rows removed, which stays 0 for an empty id or a caught failure.
        long row=0;
        if (!TextUtils.isEmpty(id)) {
            SQLiteDatabase db=null;
            try {
                db=dbHelper.getWritableDatabase();
                // Matches on game_id, the column that saveDownloadFile fills from getId.
                row = db.delete("down_apk_table", "game_id = ?", new String[]{id});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDB(null, db);
            }
        }
        return row;
    }


    /**
     * 删除一条记录
     * @param key
     * @param value
     * @return
     */
    public synchronized long deleteByKey(String key,Object value){
        // Removes every row whose given column equals the value's string form. For example, key
        // game_status with value 4 removes all rows whose status is 4.
        long row=0;
        if (!TextUtils.isEmpty(key) && value != null) {
            SQLiteDatabase db=null;
            try {
                db=dbHelper.getWritableDatabase();
                row = db.delete("down_apk_table", key+" = ?", new String[]{""+value});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDB(null, db);
            }
        }
        return row;
    }


    /**
     * 读取下载长度
     */
    public synchronized int getDownloadLength(DownloadFile downloadFile) {
        // Returns 0 for a null record, an empty id or no stored row, and also when the stored
        // length is 0, so the caller cannot tell these cases apart.
        int length = 0;
        if (downloadFile != null) {
            String id = downloadFile.getId();
            if (!TextUtils.isEmpty(id)) {
                // Unlike the key-based readers, nothing here is wrapped in try, so a database
                // error reaches the caller.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String sql = "select * from " + "down_apk_table" + " where " + "game_id"
                        + " = ?";
                Cursor cursor = db.rawQuery(sql, new String[] { id });
                // Only the first matching row is read.
                if (cursor.moveToNext()) {
                    // Reads the column directly rather than through getIntColumnValue, so the -1
                    // fallback does not apply here.
                    length = cursor.getInt(cursor
                            .getColumnIndex("game_current_length"));
                }
                closeDB(cursor, db);
            }
        }
        return length;
    }

    /**
     * 根据key查询该表的记录数
     * @return 该表的记录数
     */
    public synchronized int getNumByKey(String key,Object value) {
        // Counts matches by running a full SELECT and taking the cursor's row count. The result is
        // 0 for invalid input, no match or a caught failure.
        int num = 0;
        if (!TextUtils.isEmpty(key) && value != null) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("down_apk_table", null, key+" = ?", new String[]{""+value}, null, null, null);
                if (cursor != null) {
                    num = cursor.getCount();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeDB(cursor, db);
            }
        }
        return num;
    }

    /**
     * True when at least one row has a game_id equal to the record's id. False for a null record
     * or an empty id.
     */
    public synchronized boolean isExist(DownloadFile downloadFile) {
        boolean isExist = false;
        if (downloadFile != null) {
            String downId = downloadFile.getId();
            if (!TextUtils.isEmpty(downId)) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                if (db != null) {
                    String sql = "select * from " + "down_apk_table" + " where " + "game_id"
                            + " = ?";
                    Cursor cursor = db.rawQuery(sql, new String[] { downId });
                    // Any positive count means present, so duplicate rows also give true.
                    if (cursor != null && cursor.getCount() > 0) {
                        isExist = true;
                    }
                    closeDB(cursor, db);
                }
            }
        }
        return isExist;
    }

    /**
     * Runs the same presence test on any column. The key is placed in the SQL as a column name and
     * the value is bound, and a null value returns false without a query.
     */
    public synchronized boolean isExist(String key,String value){
        boolean isExist=false;
        if (!TextUtils.isEmpty(key)  && value != null) {
            SQLiteDatabase db=dbHelper.getReadableDatabase();
            if (db!=null) {
                String sql="select * from "+"down_apk_table"+" where "+key+" = ?";
                Cursor cursor=db.rawQuery(sql, new String[]{value});
                if (cursor!=null&&cursor.getCount()>0) {
                    isExist=true;
                }
                closeDB(cursor, db);
            }
        }
        return isExist;
    }
}
