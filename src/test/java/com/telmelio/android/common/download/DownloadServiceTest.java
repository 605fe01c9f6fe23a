/*
 * Tests the download service through the main screen's download buttons. State is read from three
 * places: each button's text and ring, the stored row, and the server's request log. Requested
 * service starts are delivered inside run and runUntil, which is why a button can still show its
 * old text right after a press.
 */
package com.telmelio.android.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.telmelio.android.common.R;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Downloading a game from its button: two at a time, pause, resume, cancel, and a failed download. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadServiceTest extends DownloadTestCase {

    @Test
    public void downloadsTwoAtATimeAndResumesWhereItPaused() throws Exception {
        server.setApkRate(1 << 20);
        Activity main = startMain().get();
        final List<DownloadProgressBar> bars = views(main.getWindow().getDecorView(), DownloadProgressBar.class);
        final DownloadFile first = game(bars.get(0));
        for (int i = 0; i < 3; i++) {
            press(bars.get(i));
        }
        // No service has run yet, so this press has not been taken up. Once two downloads are
        // running, the same button reads 等待, which shows that only two run at a time.
        assertEquals("启动", text(bars.get(2)));
        runUntil("two running", () -> "暂停".equals(text(bars.get(0))) && "暂停".equals(text(bars.get(1))));
        assertEquals("等待", text(bars.get(2)));

        // Progress reaches the button: status 3 draws its percent in the ring.
        runUntil("progress", () -> ring(bars.get(0)).getProgress() > 0);
        assertEquals(3, ring(bars.get(0)).getStatus());
        assertEquals("暂停", text(bars.get(0)));

        press(bars.get(0));
        runUntil("pause", () -> "继续".equals(text(bars.get(0))));
        // The stored byte count at the pause; the resumed request's range is later expected to
        // start here.
        final int paused = row(first.getId()).getCurrentLength();
        assertEquals(4, status(first.getId()));
        assertTrue(paused > 0);
        // The freed place goes to the waiting one.
        runUntil("third starts", () -> ring(bars.get(2)).getStatus() == 3);

        press(bars.get(0));
        runUntil("all done", () -> "安装".equals(text(bars.get(0))) && "安装".equals(text(bars.get(1)))
                && "安装".equals(text(bars.get(2))));
        // Resuming asks only for the rest: if the pause stored 300000 bytes, the log holds a line
        // ending in Range: bytes=300000-.
        assertTrue(server.getRequestLog().contains("GET /dl.games-site.example/apk/"
                + first.getApkName() + " Range: bytes=" + paused + "-"));
        for (int i = 0; i < 3; i++) {
            DownloadFile row = row(game(bars.get(i)).getId());
            assertEquals(5, row.getStatus());
            assertEquals(100, row.getPercent());
            File apk = new File(DownloadParams.DOWN_PATH, game(bars.get(i)).getApkName());
            assertEquals(apk.getPath(), row.getSavePath());
            // The file on disk must match the stored total length exactly, so a resume that
            // restarted or repeated bytes fails here.
            assertEquals(row.getTotalLength(), apk.length());
            assertTrue(row.getTotalLength() > 0);
        }
    }

    @Test
    public void cancelFromTheDownloadingListDropsTheDownload() throws Exception {
        server.setApkRate(1 << 19);
        Activity main = startMain().get();
        final DownloadProgressBar bar = views(main.getWindow().getDecorView(), DownloadProgressBar.class).get(0);
        final DownloadFile game = game(bar);
        press(bar);
        runUntil("running", () -> ring(bar).getProgress() > 0);

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        run(500);
        ViewPager pager = (ViewPager) main.findViewById(R.id.personal_main_vp);
        pager.setCurrentItem(1);
        run(1000);
        // Held before the delete so its visibility can still be checked after the list changes.
        View item = pager.findViewById(R.id.personal_game_download_item_ll_main);
        assertEquals(game.getName(), text(pager, R.id.personal_game_download_item_tv_name));
        pager.findViewById(R.id.personal_game_download_item_btn_delete).performClick();
        confirm();
        run(1000);

        // A cancel removes everything the download made: the list item, the stored row, the
        // partial file and the notification, and the button's text goes back to 下载.
        assertFalse(item.isShown());
        assertNull(row(game.getId()));
        assertFalse(new File(DownloadParams.DOWN_PATH, game.getApkName()).exists());
        assertNull(notification(game.getId()));
        assertEquals("下载", text(bar));
    }

    @Test
    public void aFailedDownloadStopsForLater() throws Exception {
        Activity main = startMain().get();
        // A game whose apk URL points at none_1.apk on the server; it is started directly through
        // DownloadUtils, not through a button.
        JSONObject json = new JSONObject().put("id", "77").put("name", "坏链接")
                .put("androidApk", server.url() + "/dl.games-site.example/apk/none_1.apk");
        DownloadUtils.onClickDown(main, DownloadFile.parse(json));
        run(1000);

        DownloadFile row = row("77");
        assertEquals(4, row.getStatus());
        // The failed download is stored as paused, with 3 (the running state) kept in its ntp
        // status, and its notification reads as a pause.
        assertEquals(3, row.getNtpStatus());
        assertEquals("坏链接暂停下载", notification("77").tickerText);
    }
}
