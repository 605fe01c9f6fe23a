/*
 * Stand-in for the maker's framework class cn.com.pcgroup.android.framework.db.DBHelper;
 * written from this project's calls (BaseApplication, Env, DataBaseUtils, CacheManager).
 */
package cn.com.pcgroup.android.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database whose tables are described by one ";"-separated string of SQL statements.
 */
public class DBHelper extends SQLiteOpenHelper {

	private final String createSql;
	private final String upgradeSql;

	/**
	 * @param createSql  statements run when the database is created
	 * @param upgradeSql statements run when the version rises (may be null); the create
	 *                   statements run after them, so IF NOT EXISTS tables appear in old files
	 */
	public DBHelper(Context context, int version, String dbName, String createSql, String upgradeSql) {
		super(context, dbName, null, version);
		this.createSql = createSql;
		this.upgradeSql = upgradeSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execAll(db, createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		execAll(db, upgradeSql);
		execAll(db, createSql);
	}

	private static void execAll(SQLiteDatabase db, String sql) {
		if (sql == null) {
			return;
		}
		for (String statement : sql.split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}
}
