package com.telmelio.android.common.download;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

/** down_apk_table: rows are found by game id, and an older table is rebuilt on upgrade. */
public class DownloadDBOperateTest extends DownloadTestCase {

    private static DownloadFile game(String apk) throws Exception {
        return DownloadFile.parse(new JSONObject().put("id", "9").put("name", "迷宫").put("androidApk", apk));
    }

    @Test
    public void changesReachTheRowOfTheSameGameWhenItsUrlMoved() throws Exception {
        DownloadDBOperate db = DownloadDBOperate.getInstance(app);
        DownloadFile file = game("http://dl.example/a/migong.apk");
        file.setStatus(3);
        file.setCurrentLength(1000);
        db.saveDownloadFile(file, file.getAndroidApk());

        file.setAndroidApk("http://dl.example/b/migong.apk");
        file.setStatus(4);
        file.setCurrentLength(2000);
        db.update(file, "暂停");
        assertEquals(4, db.getDownloadFile("game_id", "9").getStatus());
        assertEquals(2000, db.getDownloadLength(file));
    }

    @Test
    public void anOlderTableIsRebuiltOnUpgrade() throws Exception {
        File path = app.getDatabasePath("down_apk_table");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE down_apk_table (id INTEGER PRIMARY KEY, game_id INTEGER, game_url TEXT)");
        old.setVersion(99);
        old.close();

        DownloadDBOperate db = DownloadDBOperate.getInstance(app);
        db.saveDownloadFile(game("http://dl.example/a/migong.apk"), "");
        assertEquals("迷宫", db.getDownloadFile("game_id", "9").getName());
    }
}
