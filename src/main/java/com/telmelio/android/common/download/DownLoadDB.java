/*
 * Reads named columns from the current cursor row without failing on bad input, and closes
 * cursors, for the class that queries the download table. Each reader looks up the column index
 * first. It returns null for text, or -1 for numbers, when the column name is empty, the cursor is
 * null or the column is not in the result.
 */
package com.telmelio.android.common.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DownLoadDB {

    public String getStringColumnValue(String columnName,Cursor cursor) {
        String value = null;
        if (!TextUtils.isEmpty(columnName) && cursor != null) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex > -1) {
                value = cursor.getString(columnIndex);
            }
        }
        return value;
    }

    public int getIntColumnValue(String columnName,Cursor cursor) {
        // -1 is the fallback for a missing column or cursor, but a stored value of -1 reads the
        // same, so callers cannot tell the two apart.
        int value = -1;
        if (!TextUtils.isEmpty(columnName) && cursor != null) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex > -1) {
                value = cursor.getInt(columnIndex);
            }
        }
        return value;
    }

    public float getFloatColumnValue(String columnName,Cursor cursor) {
        // Same -1 fallback as the int reader, here as a float.
        float value = -1;
        if (!TextUtils.isEmpty(columnName) && cursor != null) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex > -1) {
                value = cursor.getFloat(columnIndex);
            }
        }
        return value;
    }

    /**
     * Delegates to closeCursor, so a call with a null cursor, as the write methods make, closes
     * nothing.
     */
    public void closeDB(Cursor cursor, SQLiteDatabase db) {
        closeCursor(cursor);
    }

    public void closeCursor(Cursor cursor){
        if (cursor != null) {
            cursor.close();
        }
    }
}
