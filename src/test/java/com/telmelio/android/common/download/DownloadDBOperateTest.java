/*
 * Checks that a stored download row is matched by game id, not by URL: after the apk URL changes,
 * the update and both reads still reach the row that was saved under the old URL.
 */
package com.telmelio.android.common.download;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

/** down_apk_table: rows are found by game id. */
public class DownloadDBOperateTest extends DownloadTestCase {

    /**
     * Builds a download entry for game id 9, where only the apk URL varies.
     */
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
}
