/*
 * Checks that application startup ran to its end, judged by what it leaves behind: the class of
 * the application object, the tables in the database of Env.dbHelper, the values set in Env, and a
 * Config count that is set late in startup.
 */
package com.telmelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmelio.android.common.config.Env;
import com.velrelin.android.basic.Mofang;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TelmeLioApplicationTest extends AppTestCase {

    @Test
    public void onCreateRunsToTheEnd() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TelmeLioApplication);

        SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
        Set<String> tables = new HashSet<String>();
        // sqlite_master lists each schema object once; filtering on type 'table' keeps only table
        // names and leaves out indexes and views.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String t : new String[] {"search_history_table", "my_gift_table", "my_focus_table",
                "book_gift_sync_table", "book_gif_table", "support_comment"}) {
            // The table name is the assertion message, so a failure says which table is missing.
            assertTrue(t, tables.contains(t));
        }

        assertEquals("com.telmelio.android", Env.packageName);
        assertEquals("1.0", Env.versionName);
        assertEquals(1, Env.versionCode);
        assertTrue(Env.screenWidth > 0 && Env.screenHeight > 0);
        // This is integer division: a 1080-pixel-wide screen gives 360, and a 721-pixel one gives
        // 240.
        assertEquals(Env.screenWidth / 3, Env.IMAGE_WIDTH_SIZE);
        assertEquals("mgbabybrowser", Env.schema);
        assertEquals("gzip", Env.additionalHttpHeaders.get("Accept-Encoding"));

        String devId = Mofang.getDevId(RuntimeEnvironment.getApplication());
        assertNotNull(devId);
        assertEquals(devId, Env.mofangDevId);
        // TelmeLioApplication's own part ran after BaseApplication's.
        assertEquals(5140, com.telmelio.android.common.config.Config.COUNT_RECOMMENED);
    }
}
