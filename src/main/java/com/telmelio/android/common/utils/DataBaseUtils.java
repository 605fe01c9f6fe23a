/*
 * Provides static helpers over the shared SQLite helper Env.dbHelper for a fixed set of tables,
 * each described by a column-name array and a parallel column-type array. Public methods check
 * their arguments, pick the arrays that match the table name, and hand off to private helpers.
 * Those helpers open a database through getSQLiteDatabase, build SQL whose "?" placeholders are
 * filled by getSelectArgs, and close cursor and database through closeCursor after each operation.
 * Most operations lock on the table-name String. Single-row reads return a JSONObject
 * synchronously, while all-row reads run on a worker thread and reach the GetDataListener through
 * a Handler.
 */
package com.telmelio.android.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telmelio.android.common.config.Env;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * Title: 数据库工具类
 * </P>
 * <P>
 * Description: 数据库工具类 包含了数据库操作与转换工具
 * </P>
 */
public class DataBaseUtils
{
    // int 类型
    public static final int INT_DB = 1;
    // long类型
    public static final int LONG_DB = 2;
    // float类型 
    public static final int FLOAT_DB = 3;
    // double类型
    public static final int DOUBLE_DB = 4;
    // String类型
    public static final int STRING_DB = 5;
    // boolean类型
    public static final int BOOLEAN_DB = 6;
    
    // 搜索历史记录表
    private static final String SEARCH_HISTORY_KEYS[] =
    { "name" };
    /**
     * Type codes run parallel to SEARCH_HISTORY_KEYS: the code at index i tells the readers which
     * Cursor getter to use for the column name at index i.
     */
    private static final Integer SEARCH_HISTORY_VALUES[] =
    { STRING_DB };
    // 我关注的表
    private static final String MY_FOCUS_KEYS[] = { "gameId" };
    /**
     * Same index pairing as the other *_VALUES arrays: the one column gameId is read as a string.
     */
    private static final Integer MY_FOCUS_VALUES[] = { STRING_DB };
    
    // 预约礼包的表
    private static final String BOOK_GIFT_KEYS[] = { "giftId" };
    /**
     * Parallel to BOOK_GIFT_KEYS: giftId is read as a string.
     */
    private static final Integer BOOK_GIFT_VALUES[] = { STRING_DB };
    
    // 预约礼包同步的表
    private static final String BOOK_GIFT_SYNC_KEYS[] = { "id", "status", "cardCode" };
    /**
     * Three entries pairing with id, status and cardCode in order, so status comes back as an int
     * and the other two as strings.
     */
    private static final Integer BOOK_GIFT_SYNC_VALUES[] = { STRING_DB, INT_DB, STRING_DB };
    
    // 社区支持的表
    private static final String SUPPORT_COMMENT_KEYS[] = { "commentId", "createTime" };
    /**
     * Both commentId and createTime are read as strings, so createTime reaches callers as text.
     */
    private static final Integer SUPPORT_COMMENT_VALUES[] = { STRING_DB, STRING_DB };
    
    /**
     * 插入数据表行
     * @param mTableName 表名
     * @param mRow
     *            表数据
     */
    public static void insert(final String mTableName, final Object mRow[]) throws SQLException
    {
        // An empty table name or a null row makes insert do nothing, and so does a table name that
        // none of the branches below matches.
        if(!TextUtils.isEmpty(mTableName) && mRow != null)
        {
            // The name must equal one of the literals exactly as written, including
            // "book_gif_table", because that literal is also what the read methods match.
            if("search_history_table".equals(mTableName))
            {
                // The row must hold exactly one value per key, in key order; a row of the wrong
                // length is dropped without any error.
                if(isEquleLength(SEARCH_HISTORY_KEYS, mRow))
                {
                    // A SQLException thrown by insertData is not caught here and passes to the
                    // caller, as the throws clause declares.
                    insertData(mTableName, SEARCH_HISTORY_KEYS, mRow);
                }
            }
            else if("my_focus_table".equals(mTableName))
            {
                // my_focus_table takes a one-element row holding the gameId.
                if(isEquleLength(MY_FOCUS_KEYS, mRow))
                {
                    insertData(mTableName, MY_FOCUS_KEYS, mRow);
                }
            }
            else if("book_gif_table".equals(mTableName))
            {
                // book_gif_table takes a one-element row holding the giftId.
                if(isEquleLength(BOOK_GIFT_KEYS, mRow))
                {
                    insertData(mTableName, BOOK_GIFT_KEYS, mRow);
                }
            }
            else if ("book_gift_sync_table".equals(mTableName)) {
                // book_gift_sync_table needs three values ordered id, status, cardCode, for
                // example {"a1", 2, "x9"}.
                if (isEquleLength(BOOK_GIFT_SYNC_KEYS, mRow)) {
                    insertData(mTableName, BOOK_GIFT_SYNC_KEYS, mRow);
                }
            }
            else if ("support_comment".equals(mTableName)) {
                // support_comment needs two values ordered commentId, createTime.
                if (isEquleLength(SUPPORT_COMMENT_KEYS, mRow)) {
                    insertData(mTableName, SUPPORT_COMMENT_KEYS, mRow);
                }
            }
        }
    }
    
    /**
     * 更新行
     * @param mTableName
     *            表名
     * @param mValues
     *            更新键值对
     * @param mUpDateArg
     *            更新条件
     */
    public static void upDateRow(final String mTableName, final ContentValues mValues,
            final String mUpDateArg)
    {
        // Because a non-empty condition is required, this method cannot update every row;
        // clearColum is the path that does that.
        if(!TextUtils.isEmpty(mTableName) && !TextUtils.isEmpty(mUpDateArg)
                && mValues != null)
        {
            // The lock is the String object itself, so two calls only exclude each other when they
            // pass the same instance, as interned literals are.
            synchronized(mTableName)
            {
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(true);
                if(mSQLiteDatabase != null)
                {
                    // The condition goes in as raw SQL with no bind arguments, so mUpDateArg must
                    // be a complete WHERE expression with its values already written in.
                    mSQLiteDatabase.update(mTableName, mValues, mUpDateArg, null);
                    // The database is closed after every call; the helper opens it again on the
                    // next getWritableDatabase or getReadableDatabase call.
                    closeCursor(null, mSQLiteDatabase);
                }
            }
        }
    }
    
    
    /**
     * 删除行
     * @param mTableName
     *            表名
     * @param mUpDateArg
     *            删除条件
     */
    public static boolean deleteRow(final String mTableName,final String mUpDateArg)
    {
        // Stays false when an argument is empty, when no helper is set, or when the condition
        // matches no row.
        boolean mResult = false;
        if(!TextUtils.isEmpty(mTableName) && !TextUtils.isEmpty(mUpDateArg))
        {
            synchronized(mTableName)
            {
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(true);
                if(mSQLiteDatabase != null)
                {
                    // delete returns the number of removed rows; the condition is raw SQL with no
                    // bind arguments, as in upDateRow.
                    int mCount = mSQLiteDatabase.delete(mTableName, mUpDateArg, null);
                    closeCursor(null, mSQLiteDatabase);
                    if(mCount > 0)
                    {
                        mResult = true;
                    }
                }
            }
        }
        return mResult;
    }

    /**
     * 更新列
     * @param mTableName
     *            表名
     * @param mValues
     *            更新数据键值对
     * @param mUpDateArg
     *            更新条件
     */
    public static void upDateColumn(final String mTableName, final ContentValues mValues,
            final String mUpDateArg)
    {
        // Same checks, lock and raw-condition update as upDateRow.
        if(!TextUtils.isEmpty(mTableName) && !TextUtils.isEmpty(mUpDateArg)
                && mValues != null)
        {
            synchronized(mTableName)
            {
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(true);
                if(mSQLiteDatabase != null)
                {
                    mSQLiteDatabase.update(mTableName, mValues, mUpDateArg, null);
                    closeCursor(null, mSQLiteDatabase);
                }
            }
        }
    }

    /**
     * 清空列
     * @param mTableName 表名
     * @param mColumName
     *            所要清空的列名
     */
    public static void clearColum(final String mTableName, final String mColumName)
    {
        if(!TextUtils.isEmpty(mTableName) && !TextUtils.isEmpty(mColumName))
        {
            synchronized(mTableName)
            {
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(true);
                if(mSQLiteDatabase != null)
                {
                    ContentValues mValues = new ContentValues();
                    // The column is set to an empty string, not to SQL NULL.
                    mValues.put(mColumName, "");
                    // A null where clause makes SQLite update every row of the table.
                    mSQLiteDatabase.update(mTableName, mValues, null, null);
                    closeCursor(null, mSQLiteDatabase);
                }
            }
        }
    }
    
    /**
     * 清空表
     * @param mTableName 表名
     */
    public static void clearTable(final String mTableName)
    {
        if(!TextUtils.isEmpty(mTableName))
        {
            synchronized(mTableName)
            {
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(true);
                if(mSQLiteDatabase != null)
                {
                    // Removes all rows but keeps the table; the name is joined straight into the
                    // SQL, so it must be a valid table identifier.
                    String mDeleStr = "delete from " + mTableName;
                    mSQLiteDatabase.execSQL(mDeleStr);
                    closeCursor(null, mSQLiteDatabase);
                }
            }
        }
    }

    /**
     * 删除数据库
     * @param mContext
     * @param mDataBaseName
     * @return
     */
    public static boolean deleteDataBase(final Context mContext,final String mDataBaseName)
    {
        boolean mResult = false;
        if(mContext != null && !TextUtils.isEmpty(mDataBaseName))
        {
            synchronized(mDataBaseName)
            {
                // Context.deleteDatabase removes the database file and returns whether it was
                // deleted; the lock is on the name String, not on the table locks used elsewhere.
                mResult = mContext.deleteDatabase(mDataBaseName);
            }
        }
        return mResult;
    }
    
    /**
     * 删除表
     * @param mTablName
     *            删除表名 建议使用常量 确保不会误删
     */
    public static void deleteTable(final String mTablName)
    {
        if(!TextUtils.isEmpty(mTablName))
        {
            synchronized(mTablName)
            {
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(true);
                if(mSQLiteDatabase != null)
                {
                    // DROP TABLE without IF EXISTS makes execSQL throw SQLException when the table
                    // is absent, and this method does not catch it.
                    String mDeleStr = "DROP TABLE " + mTablName;
                    mSQLiteDatabase.execSQL(mDeleStr);
                    closeCursor(null, mSQLiteDatabase);
                }
            }
        }
    }
   
    /**
     * 获取DB中的一个值
     * @param mTablName  表名
     * @param mQueryKeys 条件键值对
     * @param mKey       所要查询的键
     * @param mValueType 值类型
     * @return 返回DB中所对于的值
     */
    @SuppressWarnings("unchecked")
    public static Object getAValueFromDB(final String mTablName, final Map<String, Object> mQueryKeys,
            final String mKey, int mValueType)
    {
        Object mObject = null;
        // At least one condition entry is required, so this method never reads an unfiltered
        // column.
        if (!TextUtils.isEmpty(mTablName) && !TextUtils.isEmpty(mKey) && mQueryKeys != null && mQueryKeys.size() > 0) {
            synchronized (mTablName) {
                // A read-only handle is enough because the method only runs a select.
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(false);
                if (mSQLiteDatabase != null) {
                    StringBuilder mSelectSb = new StringBuilder();
                    Set<?> mQueryKVS = mQueryKeys.entrySet();
                    if (mQueryKVS != null) {
                        Iterator<?> mQuerykvsIte = mQueryKVS.iterator();
                        if (mQuerykvsIte != null) {
                            // Builds "select KEY from TABLE where a=? and b=?", one placeholder
                            // per kept entry; the values are bound later through getSelectArgs.
                            mSelectSb.append("select ").append(mKey).append(" from ").append(mTablName)
                                    .append(" where ");
                            Map.Entry<String, Object> mEntry;
                            while (mQuerykvsIte.hasNext()) {
                                mEntry = (Map.Entry<String, Object>) mQuerykvsIte.next();
                                if (mEntry != null) {
                                    String mArgKey = mEntry.getKey();
                                    Object mArgValue = mEntry.getValue();
                                    // Entries with an empty key or a null value get no
                                    // placeholder; getSelectArgs skips the same entries, which
                                    // keeps placeholders and arguments the same in number and
                                    // order.
                                    if (!TextUtils.isEmpty(mArgKey) && mArgValue != null) {
                                        // " and " is added only while the iterator has more
                                        // entries, so the last entry closes the clause with no
                                        // joiner.
                                        if (mQuerykvsIte.hasNext()) {
                                            mSelectSb.append(mArgKey).append("=?").append(" and ");
                                        } else {
                                            mSelectSb.append(mArgKey).append("=?");
                                        }
                                    }
                                }
                            }
                        }

                    }
                    if (mSelectSb != null) {
                        Cursor mQueryCursor = mSQLiteDatabase.rawQuery(mSelectSb.toString(), getSelectArgs(mQueryKeys));
                        // Every matching row overwrites mObject, so the result comes from the last
                        // row the cursor returns; with no match it stays null.
                        while (mQueryCursor != null && mQueryCursor.moveToNext()) {
                            int mIndexId = mQueryCursor.getColumnIndex(mKey);
                            // The type code chooses the getter: for example INT_DB with key
                            // "status" yields an Integer, and BOOLEAN_DB yields the column as a
                            // byte array from getBlob.
                            if (mValueType == INT_DB) {
                                mObject = mQueryCursor.getInt(mIndexId);
                            } else if (mValueType == LONG_DB) {
                                mObject = mQueryCursor.getLong(mIndexId);
                            } else if (mValueType == FLOAT_DB) {
                                mObject = mQueryCursor.getFloat(mIndexId);
                            } else if (mValueType == DOUBLE_DB) {
                                mObject = mQueryCursor.getDouble(mIndexId);
                            } else if (mValueType == STRING_DB) {
                                mObject = mQueryCursor.getString(mIndexId);
                            } else if (mValueType == BOOLEAN_DB) {
                                mObject = mQueryCursor.getBlob(mIndexId);
                            }
                        }
                        // Closes both the cursor and the database before the lock is released.
                        closeCursor(mQueryCursor, mSQLiteDatabase);
                    }
                }
            }
        }

        // Returns null for empty arguments, for a missing helper, for no match, or for a type code
        // outside 1 to 6.
        return mObject;
    }
    
    /**
     * 根据数据表名和查询条件返回查询到的一行数据
     * @param mTablName
     *            数据表名
     * @param mQueryKeys
     *            查询条件 可以查询以逻辑and连接的多个条件
     * @return 返回查询到的一行数据
     */
    public static JSONObject getARowDataFromDB(final String mTablName, final Map<String, Object> mQueryKeys)
    {
        JSONObject mRowObject = null;
        // Unlike getAllDataFromDB, a null condition map is refused here and the method returns
        // null.
        if(!TextUtils.isEmpty(mTablName)
                && mQueryKeys != null)
        {
            // Each branch passes that table's key and type arrays to the private overload; an
            // unknown name returns null.
            if("search_history_table".equals(mTablName))
            {
                mRowObject = getARowDataFromDB(mTablName, mQueryKeys, SEARCH_HISTORY_KEYS, SEARCH_HISTORY_VALUES); 
            }
            else if("my_focus_table".equals(mTablName))
            {
                mRowObject = getARowDataFromDB(mTablName, mQueryKeys, MY_FOCUS_KEYS, MY_FOCUS_VALUES); 
            }
            else if("book_gif_table".equals(mTablName))
            {
                mRowObject = getARowDataFromDB(mTablName, mQueryKeys, BOOK_GIFT_KEYS, BOOK_GIFT_VALUES); 
            }
            else if ("book_gift_sync_table".equals(mTablName)) {
                mRowObject = getARowDataFromDB(mTablName, mQueryKeys, BOOK_GIFT_SYNC_KEYS, BOOK_GIFT_SYNC_VALUES);
            }
            else if ("support_comment".equals(mTablName)) {
                mRowObject = getARowDataFromDB(mTablName, mQueryKeys, SUPPORT_COMMENT_KEYS, SUPPORT_COMMENT_VALUES);
            }
        }
        
        
        return mRowObject;
    }
    
    /**
     * 根据数据表名和查询条件返回查询到的所有行数据
     * @param mTablName
     *            数据表名
     * @param mQueryKeys
     *            查询条件 可以查询以逻辑and连接的多个条件
     * @param mDataBaseListener 
     *            数据库回调类 。注意查询数据库是异步的数据返回也是异步的。返回数据是JSONArray类型
     */
    public static void getAllDataFromDB(final String mTablName,final Map<String, Object> mQueryKeys,final GetDataListener  mDataBaseListener)
    {
        // Only the table name is checked; a null condition map reaches getSelectString and gives
        // an unfiltered select of all rows.
        if(!TextUtils.isEmpty(mTablName))
        {
            // An unknown table name matches no branch, so no query runs and the listener is never
            // called.
            if("search_history_table".equals(mTablName))
            {
                getAllDataFromDB(mTablName, SEARCH_HISTORY_KEYS, SEARCH_HISTORY_VALUES, mQueryKeys, mDataBaseListener);
            }
            else if("my_focus_table".equals(mTablName))
            {
                getAllDataFromDB(mTablName, MY_FOCUS_KEYS, MY_FOCUS_VALUES, mQueryKeys, mDataBaseListener);
            }
            else if("book_gif_table".equals(mTablName))
            {
                getAllDataFromDB(mTablName, BOOK_GIFT_KEYS, BOOK_GIFT_VALUES, mQueryKeys, mDataBaseListener);
            }
            else if ("book_gift_sync_table".equals(mTablName)) {
                getAllDataFromDB(mTablName, BOOK_GIFT_SYNC_KEYS, BOOK_GIFT_SYNC_VALUES, mQueryKeys, mDataBaseListener);
            }
            else if ("support_comment".equals(mTablName)) {
                getAllDataFromDB(mTablName, SUPPORT_COMMENT_KEYS, SUPPORT_COMMENT_VALUES, mQueryKeys, mDataBaseListener);
            }
        }
        
    }
    
  
    /**
     * 返回表行数
     * @param mTablName
     *            表名
     * @return 返回表行数
     */
    public static long getDBTableCount(final String mTablName)
    {
        long mCount = 0;
        if(!TextUtils.isEmpty(mTablName))
        {
            synchronized(mTablName)
            {
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(false);
                if(mSQLiteDatabase != null)
                {
                    // DatabaseUtils.queryNumEntries runs a count over the whole table; the result
                    // stays 0 for an empty name or a missing helper.
                    mCount = DatabaseUtils.queryNumEntries(mSQLiteDatabase, mTablName);
                    closeCursor(null, mSQLiteDatabase);
                }
            }
        }
      
        return mCount;
    }
    
    /**
     * 判断表中是否存在
     * @param mTablName 表名
     * @param mKey
     * @param mVulue
     * @return
     */
    public static boolean isExistInDB(final String mTablName, final String mKey,
            final Object mVulue)
    {
        // Unlike most methods here this one takes no table lock, and it builds the SQL by joining
        // the table and column names straight in.
        SQLiteDatabase mSQLiteDatabase = null;
        Cursor mQueryCursor = null;
        try
        {
            mSQLiteDatabase = getSQLiteDatabase(false);
            if(mSQLiteDatabase == null)
            {
                return false;
            }
            
            StringBuilder mSelectSb = new StringBuilder();
            mSelectSb.append("select * from ").append(mTablName).append(" where ").append(mKey);
            String mSelectArgs[] = null;
            if(mVulue != null)
            {
                // A non-null value is bound as text through String.valueOf, so an Integer 5 is
                // compared as "5".
                mSelectSb.append("=?");
                mSelectArgs = new String[] { String.valueOf(mVulue) };
            }
            else
            {
                mSelectSb.append("=null");
            }
            mQueryCursor = mSQLiteDatabase.rawQuery(mSelectSb.toString(), mSelectArgs);
            
            if(mQueryCursor == null)
            {
                return false;
            }
            else
            {
                // Any matching row makes the method return true; an empty cursor returns false.
                if(mQueryCursor.getCount() <= 0)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }
        catch(Exception e)
        {
            // Any exception, including a bad table or column name, is logged and reported as
            // false.
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Runs on every return path above, so the cursor and database are closed even after an
            // early return.
            closeCursor(mQueryCursor, mSQLiteDatabase);
        }
    }

    /**
     * 向数据表插入数据
     * 
     * @param mTableName
     *            数据表名
     * @param mRowKeys
     *            数据表列名 不定多个名字 根据插入数据库决定 注意的是 必须与插入数据类型一致 不能为null
     * @param mRow
     *            数据表行数据 不定多个数据 根据插入数据库决定 注意的是 必须与插入数据类型一致 不能为null
     */
    private static void insertData(final String mTableName, final String mRowKeys[],
            final Object mRow[]) throws SQLException
    {
    
        // Both arrays must be non-empty and the same length; otherwise nothing is written and no
        // error is raised.
        if(!TextUtils.isEmpty(mTableName) && mRowKeys != null && mRowKeys.length > 0
                && mRow != null && mRow.length > 0 && mRowKeys.length == mRow.length)
        {
            SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(true);
            if(mSQLiteDatabase != null)
            {
                // The loop writes the column list and the placeholder list at once; keys
                // {"id","status","cardCode"} give "insert into T(id,status,cardCode)
                // values(?,?,?)".
                int mLength = mRowKeys.length;
                StringBuilder mBuilder = new StringBuilder();
                mBuilder.append("insert into " + mTableName + "(");
                String mStr = "";
                for(int i = 0; i < mLength; i++)
                {
                    // Every key except the last is followed by a comma; the last closes the column
                    // list and opens values(.
                    if(i != (mLength - 1))
                    {
                        mStr += "?,";
                        mBuilder.append(mRowKeys[i] + ",");
                    }
                    else
                    {
                        mStr += "?)";
                        mBuilder.append(mRowKeys[i] + ") values(");
                    }
                }
                mBuilder.append(mStr);
                // 执行插入语句
                if(mBuilder != null && !"".equals(mBuilder))
                {
                    // execSQL binds mRow in order to the placeholders, so element i must match key
                    // i; a constraint failure throws SQLException to the caller.
                    mSQLiteDatabase.execSQL(mBuilder.toString(),mRow);
                    closeCursor(null, mSQLiteDatabase);
                }
            }
        }
    }

    /**
     * 传入参数必不能为null，且参数长度一一对应 。查询表中一行数据
     * 
     * @param mTableName
     *            数据表名
     * @param mQueryKeys
     *            查询条件
     * @param mKeys
     *            列名
     * @param mValues
     *            列类型 传参数时用提供的DataBaseUtils.xx_DB
     * @return 返回查询到的一行数据 如果出现异常或者没找到符合条件的数据 返回null
     */
    private static JSONObject getARowDataFromDB(final String mTableName,
            final Map<String, Object> mQueryKeys, final String mKeys[], final Integer mValues[])
    {
        // Returns null unless the text built from the cursor is classified as a JSON object and
        // parses.
        JSONObject mRowObject = null;
        String mRowString = null;
        // The key and type arrays must be non-null, non-empty and the same length, checked through
        // isEquleLength.
        if(!TextUtils.isEmpty(mTableName) && isEquleLength(mKeys, mValues))
        {
            synchronized(mTableName)
            {
                SQLiteDatabase mSQLiteDatabase = getSQLiteDatabase(false);
                if(mSQLiteDatabase != null)
                {
                    // Produces "select * from T where ..." with one placeholder per non-empty,
                    // non-null condition entry, matching getSelectArgs.
                    String mSelectStr = getSelectString(mTableName, mQueryKeys);
                    if(!TextUtils.isEmpty(mSelectStr))
                    {
                        // The JSON text is built by hand instead of through JSONObject, then
                        // parsed at the end.
                        StringBuilder mRowSb = new StringBuilder();
                        mRowSb.append("{");
                        int mKeyLength = mKeys.length;
                        Cursor mQueryCursor = mSQLiteDatabase.rawQuery(mSelectStr, getSelectArgs(mQueryKeys));
                        
                        // Rows are appended one after another into the same builder, with no
                        // separator between rows.
                        while(mQueryCursor != null && mQueryCursor.moveToNext())
                        {
                            for(int i = 0; i < mKeyLength; i++)
                            {
                                int mIndexId = mQueryCursor.getColumnIndex(mKeys[i]);
                                // A key not present in the result columns gets no entry in the
                                // text.
                                if(mIndexId > -1)
                                {
                                    // The type code at the same index as the key picks the getter;
                                    // for a book_gift_sync row the text reads
                                    // {"id":"a1","status":2,"cardCode":"x9"}.
                                    int mType = mValues[i];
                                    if(mType == INT_DB)
                                    {
                                        mRowSb.append("\"").append(mKeys[i]).append("\"");
                                        mRowSb.append(":");
                                        mRowSb.append(mQueryCursor.getInt(mIndexId));
                                    }
                                    else if(mType == LONG_DB)
                                    {
                                        mRowSb.append("\"").append(mKeys[i]).append("\"");
                                        mRowSb.append(":");
                                        mRowSb.append(mQueryCursor.getLong(mIndexId));
                                    }
                                    else if(mType == FLOAT_DB)
                                    {
                                        mRowSb.append("\"").append(mKeys[i]).append("\"");
                                        mRowSb.append(":");
                                        mRowSb.append(mQueryCursor.getFloat(mIndexId));
                                    }
                                    else if(mType == DOUBLE_DB)
                                    {
                                        mRowSb.append("\"").append(mKeys[i]).append("\"");
                                        mRowSb.append(":");
                                        mRowSb.append(mQueryCursor.getDouble(mIndexId));
                                    }
                                    else if(mType == STRING_DB)
                                    {
                                        mRowSb.append("\"").append(mKeys[i]).append("\"");
                                        mRowSb.append(":");
                                        // String values go between quotes as read from the cursor.
                                        mRowSb.append("\"").append(mQueryCursor.getString(mIndexId))
                                                .append("\"");
                                    }
                                    else if(mType == BOOLEAN_DB)
                                    {
                                        mRowSb.append("\"").append(mKeys[i]).append("\"");
                                        mRowSb.append(":");
                                        mRowSb.append("\"").append(mQueryCursor.getBlob(mIndexId))
                                                .append("\"");
                                    }
                                    
                                    // A comma follows every key except the last index.
                                    if(i != mKeyLength - 1)
                                    {
                                        mRowSb.append(",");
                                    }
                                }
                            }
                        }
                        if(mRowSb != null)
                        {
                            mRowSb.append("}");
                        }
                        if(mRowSb != null)
                        {
                            mRowString = mRowSb.toString();
                        }
                    }
                }
                // JsonTypeUtils must classify the text as an object before parsing is attempted;
                // otherwise the method returns null.
                if(mRowString != null
                        && JsonTypeUtils.JSON_TYPE.JSON_OBJECT == JsonTypeUtils.getJsonType(mRowString))
                {
                    try
                    {
                        // A parse failure is logged and null is returned.
                        mRowObject = new JSONObject(mRowString);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return mRowObject;
    }

    /**
     * 传入参数必不能为null，且参数长度一一对应 。查询表中所有符合条件的行 查询分二步进行 一步是查询 后一步是回调接口 回调接口数据类型为JSONArray
     * 
     * @param mTableName
     *            数据表名
     * @param mKeys
     *            列名
     * @param mValues
     *            列类型 传参数时用提供的DataBaseUtils.xx_DB
     * @param mQueryKeys
     *            查询条件
     * @param mDataBaseListener
     *            数据库类型回调
     */
    private static void getAllDataFromDB(final String mTableName, final String mKeys[],
            final Integer mValues[], final Map<String, Object> mQueryKeys, final GetDataListener mDataBaseListener)
    {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this method
        // must be called from a thread that has one, such as the main thread; the callbacks then
        // run on that thread.
        final Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message mMsg)
            {
                super.handleMessage(mMsg);
                if(mMsg != null)
                {
                    Bundle mBundle = mMsg.getData();
                    if(mBundle != null)
                    {
                        // The worker posts the whole result as a JSON array string under the key
                        // "result".
                        String mStr = mBundle.getString("result");
                        if(!TextUtils.isEmpty(mStr))
                        {
                            // Text not classified as a JSON array is reported to the listener
                            // through onFailure.
                            if(JsonTypeUtils.JSON_TYPE.JSON_ARRAY == JsonTypeUtils.getJsonType(mStr
                                    .toString()))
                            {
                                JSONArray mJsonArray;
                                try
                                {
                                    mJsonArray = new JSONArray(mStr.toString());
                                    if(mJsonArray != null)
                                    {
                                        if(mDataBaseListener != null)
                                        {
                                            // onSuccess receives the array of row objects, each
                                            // holding one entry per column found.
                                            mDataBaseListener.onSuccess(mJsonArray);
                                        }
                                    }
                                }
                                catch(JSONException e)
                                {
                                    if(mDataBaseListener != null)
                                    {
                                        // A parse failure is passed to onFailure with the
                                        // exception and a fixed message string.
                                        mDataBaseListener.onFailure(e,
                                                "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                                    }
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                if(mDataBaseListener != null)
                                {
                                    // Non-array text is reported as a RuntimeException with the
                                    // same fixed message.
                                    mDataBaseListener.onFailure(new RuntimeException(
                                            "no jsonarray data"), "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                                }
                            }
                        }
                        else
                        {
                            if(mDataBaseListener != null)
                            {
                                // An empty result string is reported as a RuntimeException with
                                // the same fixed message.
                                mDataBaseListener.onFailure(new RuntimeException("null string"),
                                        "\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                            }
                        }
                    }
                }
            }
        };
        // Each call creates its own single-thread executor and gives it one task.
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Cursor mQueryCursor = null;
                SQLiteDatabase mSQLiteDatabase = null;
                // The array starts empty, so a query that finds no rows still posts "[]".
                JSONArray mJsonArray = new JSONArray();
                // If the table name or arrays fail this check, nothing is posted and the listener
                // never hears back.
                if(!TextUtils.isEmpty(mTableName) && isEquleLength(mKeys, mValues))
                {
                    // The table lock is held on the worker for the whole query, so other locked
                    // operations on the same String instance wait for it.
                    synchronized(mTableName)
                    {
                        try
                        {
                            mSQLiteDatabase = getSQLiteDatabase(false);
                            if(mSQLiteDatabase != null)
                            {
                                String mSelectStr = getSelectString(mTableName, mQueryKeys);
                                // The select string and its arguments come from the same map, so
                                // the placeholders and bound values line up.
                                mQueryCursor = mSQLiteDatabase.rawQuery(mSelectStr, getSelectArgs(mQueryKeys));
                                if(mQueryCursor != null)
                                {
                                    int mKeyLength = mKeys.length;
                                    while(mQueryCursor != null && mQueryCursor.moveToNext())
                                    {
                                        // The row object is added to the array first and filled in
                                        // afterwards; the array holds the reference, so the filled
                                        // values appear in it.
                                        JSONObject mJsonOb = new JSONObject();
                                        mJsonArray.put(mJsonOb);
                                        for(int i = 0; i < mKeyLength; i++)
                                        {
                                            int mIndexId = mQueryCursor.getColumnIndex(mKeys[i]);
                                            if(mIndexId > -1)
                                            {
                                                int mType = mValues[i];
                                                if(mType == INT_DB)
                                                {
                                                    // JSONObject.put stores the value under the column
                                                    // name, with the getter chosen by the type code at
                                                    // the same index.
                                                    mJsonOb.put(mKeys[i],mQueryCursor.getInt(mIndexId));
                                                    
                                                }
                                                else if(mType == LONG_DB)
                                                {
                                                    mJsonOb.put(mKeys[i],mQueryCursor.getLong(mIndexId));
                                                }
                                                else if(mType == FLOAT_DB)
                                                {
                                                    mJsonOb.put(mKeys[i],mQueryCursor.getFloat(mIndexId));
                                                }
                                                else if(mType == DOUBLE_DB)
                                                {
                                                    mJsonOb.put(mKeys[i],mQueryCursor.getDouble(mIndexId));
                                                }
                                                else if(mType == STRING_DB)
                                                {
                                                    mJsonOb.put(mKeys[i],mQueryCursor.getString(mIndexId));
                                                }
                                                else if(mType == BOOLEAN_DB)
                                                {
                                                    // BOOLEAN_DB columns are stored as the byte array
                                                    // returned by getBlob.
                                                    mJsonOb.put(mKeys[i],mQueryCursor.getBlob(mIndexId));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The array is sent as a string in a Bundle and parsed again on the
                            // Handler's thread.
                            if(mJsonArray != null)
                            {
                                Message mMessage = Message.obtain();
                                Bundle mBundle = new Bundle();
                                mBundle.putString("result", mJsonArray.toString());
                                mMessage.setData(mBundle);
                                mHandler.sendMessage(mMessage);
                            }
                        }
                        catch(Exception e)
                        {
                            // Exceptions are only logged: no message is posted, so the listener
                            // receives neither callback.
                            e.printStackTrace();
                        }
                        finally
                        {
                            // Closes the cursor and the database before the lock is released.
                            closeCursor(mQueryCursor, mSQLiteDatabase);
                        }
                    }
                }
            }
        });
    }

    /**
     * 
     * @return 获取数据库操作类 dbHelper为空时返回null
     */
    private static SQLiteDatabase getSQLiteDatabase(boolean mReadOrWrite)
    {
        // Returns null when Env.dbHelper is unset, which makes every public method do nothing and
        // return its default.
        SQLiteDatabase mSQLiteDatabase = null;
        if(Env.dbHelper != null)
        {
            // true asks for a writable database, false for a readable one.
            if(mReadOrWrite)
            {
                mSQLiteDatabase = Env.dbHelper.getWritableDatabase();
            }
            else
            {
                mSQLiteDatabase = Env.dbHelper.getReadableDatabase();
            }
        }
        return mSQLiteDatabase;
    }

    /**
     * 关闭指针与数据库
     * 
     * @param mCursor
     * @param mSQLiteDatabase
     */
    private static synchronized void closeCursor(Cursor mCursor,
            SQLiteDatabase mSQLiteDatabase)
    {
        // Synchronized on the class, so closing is serialized across all tables; both arguments
        // may be null.
        if(mCursor != null)
        {
            mCursor.close();
        }
        if(mSQLiteDatabase != null)
        {
            mSQLiteDatabase.close();
        }
    }
    
    /**
     * 判断两个数组非空且长度相等
     * @param mArg0
     * @param mArg1
     * @return
     */
    private static boolean isEquleLength(Object mArg0[],Object mArg1[])
    {
        // True only when both arrays are non-null, the first is non-empty and the lengths match;
        // three keys with three values pass, three keys with two values fail.
        return (mArg0 != null && mArg1 != null && mArg0.length > 0 && mArg0.length == mArg1.length);
    }
    
    /**
     * Returns "select * from T where a=? and b=?" for a condition map, "select * from T" for a
     * null map, and null for an empty table name.
     */
    @SuppressWarnings("unchecked")
    private static String getSelectString(String mTableName,Map<String, Object> mQueryKeys)
    {
        StringBuilder mSelectSb = null;
        if(!TextUtils.isEmpty(mTableName))
        {
            mSelectSb = new StringBuilder();
            if(mQueryKeys != null)
            {
                Set<?> mQueryKVS = mQueryKeys.entrySet();
                if(mQueryKVS != null)
                {
                    Iterator<?> mQuerykvsIte = mQueryKVS.iterator();
                    if(mQuerykvsIte != null)
                    {
                        // The where keyword is written as soon as a map is given, before any entry
                        // is checked.
                        mSelectSb.append("select * from ").append(mTableName).append(" where ");
                        Map.Entry<String, Object> mEntry;
                        while (mQuerykvsIte.hasNext()) {
                            mEntry = (Map.Entry<String, Object>) mQuerykvsIte.next();
                            if(mEntry != null)
                            {
                                String mArgKey = mEntry.getKey();
                                Object mArgValue = mEntry.getValue();
                                // Applies the same filter as getSelectArgs, so each placeholder
                                // written here has a bound value there.
                                if(!TextUtils.isEmpty(mArgKey)
                                        && mArgValue != null)
                                {
                                    // " and " follows an entry only while more entries remain in
                                    // the iterator.
                                    if(mQuerykvsIte.hasNext())
                                    {
                                        mSelectSb.append(mArgKey).append("=?").append(" and ");
                                    }
                                    else
                                    {
                                        mSelectSb.append(mArgKey).append("=?");
                                    }
                                }
                            }
                        }
                    }
                }
                
            }
            else
            {
                // A null map gives an unfiltered select, which getAllDataFromDB uses to read every
                // row.
                mSelectSb.append("select * from ").append(mTableName);
            }
        }
        String mSelectStr = null;
        if(mSelectSb != null)
        {
            mSelectStr = mSelectSb.toString();
        }
        
        return mSelectStr;
    }
    
    /**
     * Builds the bind values for getSelectString's placeholders, in the map's iteration order.
     */
    private static String[] getSelectArgs(Map<String, Object> mQueryKeys)
    {
        // A null map returns null, which rawQuery accepts when the SQL has no placeholders.
        if(mQueryKeys == null)
        {
            return null;
        }
        List<String> mArgs = new ArrayList<String>();
        for(Map.Entry<String, Object> mEntry : mQueryKeys.entrySet())
        {
            // Same filter as getSelectString; both walk entrySet of the same map, so the order
            // matches as long as the map is not changed between the two calls.
            if(mEntry != null && !TextUtils.isEmpty(mEntry.getKey()) && mEntry.getValue() != null)
            {
                // Values are converted with String.valueOf, so an Integer 2 is bound as "2".
                mArgs.add(String.valueOf(mEntry.getValue()));
            }
        }
        return mArgs.toArray(new String[mArgs.size()]);
    }
}
