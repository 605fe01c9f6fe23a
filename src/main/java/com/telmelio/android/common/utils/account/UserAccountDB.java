package com.telmelio.android.common.utils.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the signed-in account: table user_table, one row whose userInfo column is the
 * Base64-encoded account JSON written by AccountOperator.
 */
public class UserAccountDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "user_account.db";

	private static final int DB_VERSION = 1;

	public UserAccountDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user_table (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ AccountOperator.ACCOUNT_DESC + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only one so far.
	}

}
