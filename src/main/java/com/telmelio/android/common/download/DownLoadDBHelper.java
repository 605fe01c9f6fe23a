/*
 * Opens the SQLite database that holds one row per tracked APK download, and creates its table on
 * first use. The database file and the table share the name down_apk_table. Its id column is the
 * row key, while game_id carries the record id that the data methods match on.
 */
package com.telmelio.android.common.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownLoadDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION=100;

    private static final String DOWN_APK_DB ="CREATE TABLE IF NOT EXISTS down_apk_table ( "
            +"id INTEGER PRIMARY KEY,"
            +"game_id INTEGER,"
            +"game_url TEXT,"
            +"game_version_name NVARCHAR(255),"
            +"game_version_code NVARCHAR(255),"
            +"game_package_name NVARCHAR(255),"
            +"game_status INTEGER,"
            +"game_before_pause_status INTEGER,"
            +"game_app_exist_before_status INTEGER,"
            +"game_total_length INTEGER,"
            +"game_down_percent INTEGER,"
            +"game_current_length INTEGER,"
            +"game_save_path TEXT,"
            +"game_apk_name NVARCHAR(255),"


            +"game_name NVARCHAR(255),"
            +"game_icon TEXT,"
            +"game_size NVARCHAR(255),"
            +"game_type_name NVARCHAR(255));";


    public DownLoadDBHelper(Context context) {
        // Null selects the default cursor factory. Raising DB_VERSION makes existing installs run
        // onUpgrade the next time the database is opened.
        super(context, "down_apk_table", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DOWN_APK_DB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS download");
        // The create statement uses IF NOT EXISTS, so an existing down_apk_table keeps its columns
        // and rows through this call.
        onCreate(db);
    }
}
