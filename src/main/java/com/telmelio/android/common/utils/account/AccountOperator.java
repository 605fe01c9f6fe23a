/*
 * Stores a single account record, a JSON string encoded as Base64, in the "userInfo" column of
 * "user_table" through UserAccountDB. insertAccount clears the table before it inserts.
 * readAccount decodes the first row it finds. Each method opens its own database handle in the
 * shared database field and closes it through close before returning, so a handle stays open only
 * while a method runs.
 */
package com.telmelio.android.common.utils.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

public class AccountOperator {
	
	private static final String TAG = "AccountOperator";
	public static String ACCOUNT_DESC = "userInfo";
	private UserAccountDB accountDB ;
	private SQLiteDatabase database ;
	
	public AccountOperator(Context context){
		accountDB = new UserAccountDB(context);
	}
	
	public void insertAccount(String jsonStr){
		if (jsonStr!=null) {
			// Clearing first keeps at most one saved account, which matters because readAccount
			// returns only the first row it reads.
			deleteAccount();
			database = accountDB.getWritableDatabase();
			byte src[] = jsonStr.getBytes();
			// The CRLF flag only controls line breaks in the encoded text, and readAccount decodes
			// with the same flag.
			String des = Base64.encodeToString(src, Base64.CRLF);
			ContentValues values = new ContentValues();
			values.put(ACCOUNT_DESC, des);
			database.insert("user_table", null, values);
			close(null, database);
		}
	}
	
	public void deleteAccount(){
		database = accountDB.getWritableDatabase();
		database.delete("user_table", null, null);
		close(null, database);
	}
	
	public String readAccount(){
		String jsonStr = "";
		database = accountDB.getReadableDatabase();
		Cursor cursor = database.query("user_table",new String[]{ACCOUNT_DESC}, 
				null,null,null,null,null,null);
		
		if(cursor!=null){
			// Returns on the first row after closing the cursor and database; with no rows it
			// falls through and returns the empty string.
			while (cursor.moveToNext()) {
				String des = cursor.getString(cursor.getColumnIndex(ACCOUNT_DESC));
				byte[] bytesSrc = Base64.decode(des, Base64.CRLF);
				close(cursor, database);
				return new String(bytesSrc);
			}
		}
		close(cursor, database);
		return jsonStr;
	}
	
	public boolean haveAccount(){
		database = accountDB.getReadableDatabase();
		long num = DatabaseUtils.queryNumEntries(database, "user_table");
		close(null, database);
		// True when the table holds at least one row.
		return num>0;
	}
	
	public void close(Cursor cursor,SQLiteDatabase database){
		if(cursor!=null)
			cursor.close();
		if(database!=null)
			database.close();
	}

}
