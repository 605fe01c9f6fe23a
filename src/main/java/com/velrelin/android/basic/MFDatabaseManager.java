/*
 * Opens the SDK's single SQLite database, "mofang.db" at version 1. On first creation it builds
 * the open-event table, adds its extra column, and builds the stat-event table. getInstance makes
 * one shared instance per process.
 */
package com.velrelin.android.basic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 魔方SDK数据库（单例），保存open事件表和统计事件表。
 */
public class MFDatabaseManager extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "mofang.db";
	private static final int DB_VERSION = 1;
	
	private static MFDatabaseManager instance = null;
	
	private MFDatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	public static synchronized MFDatabaseManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared instance does not hold on to whichever
			// component called first.
			instance = new MFDatabaseManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MFOpenEvent.CREATE_SQL);
		// Runs right after the create statement, so a new database already has the column the
		// upgrade statement adds. onCreate runs only when no database exists, so changing existing
		// databases needs DB_VERSION raised and steps added to onUpgrade.
		db.execSQL(MFOpenEvent.UPGRADE_SQL); // 增加app_version列
		db.execSQL(MFStatEvent.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 目前只有版本1
	}

}
