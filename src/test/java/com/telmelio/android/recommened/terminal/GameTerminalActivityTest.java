/*
 * Opens the game page for a given game id and checks it against the shared test server. The first
 * test reads the header fields, opens the screenshot, gift and open-test tabs in turn, and follows
 * and unfollows the game, checking both my_focus_table and the result the page hands back. The
 * second starts a download from the bottom bar, feeds a progress broadcast to the bar, and cancels
 * after confirming. The third makes the page request fail once and checks the no-data view and the
 * share toast.
 */
package com.telmelio.android.recommened.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.utils.DataBaseUtils;

import org.junit.Test;

public class GameTerminalActivityTest extends AppTestCase {

    @Test
    public void gamePageShowsTheGameFillsItsTabsFromTheServerAndFollows() {
        Activity page = open("3");
        assertEquals("铁骑三国志", text(page, R.id.app_top_banner_left_text));
        assertEquals("策略塔防", text(page, R.id.game_terminal_fragment_layout_tv_type));
        assertEquals("3.0.2", text(page, R.id.game_terminal_fragment_layout_tv_version));
        assertEquals("3.0M", text(page, R.id.game_terminal_fragment_layout_tv_size));
        assertEquals("87w+", text(page, R.id.game_terminal_fragment_layout_tv_down_num));
        // The update time is checked only for its yyyy-MM-dd shape, so the test does not depend on
        // the stored date.
        assertTrue(text(page, R.id.game_terminal_fragment_layout_tv_update_time).matches("\\d{4}-\\d{2}-\\d{2}"));
        // The count in brackets must match the number of comments the server holds for the game's
        // page URL, so adding a comment on the server changes the expected text without any edit
        // here.
        assertEquals("(" + server.getComments("http://game.games-site.example/sy/3.html").size() + ")",
                text(page, R.id.game_terminal_fragment_layout_tv_evaluation));
        // lastRequest finds the banner image request, which shows the page fetched the game's
        // banner.
        assertNotNull(lastRequest("banner/3.png"));
        assertTrue(text(page, R.id.game_terminal_gamedetail_content).startsWith("排兵布阵"));

        // The indicator's first child holds the tab titles in order. Index 0 is the detail already
        // shown; indexes 1, 2 and 3 open the screenshots, gifts and open-test tabs, and each gets
        // 1.5 s to load from the server.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.game_terminal_fragment_layout_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        pass(1500);
        assertEquals(4, ((GridView) page.findViewById(R.id.game_terminal_screenShot_fragment_grid)).getCount());
        tabs.getChildAt(2).performClick();
        pass(1500);
        ListView gifts = (ListView) page.findViewById(R.id.game_terminal_obtainGift_fragment_lv);
        assertEquals("铁骑三国志特权卡", ((TextView) gifts.getChildAt(0).findViewById(R.id.gift_gift_item_tv_name)).getText());
        tabs.getChildAt(3).performClick();
        pass(1500);
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.game_terminal_openTest_fragment_content);
        assertTrue(textList(rows).contains("虎牢关"));

        // follow, then unfollow: the row in my_focus_table and the page's result follow
        View follow = page.findViewById(R.id.app_top_banner_right_layout2);
        follow.performClick();
        // The first click adds a my_focus_table row for game 3 and sets result code 101. The
        // second click removes the row and sets 102. The result intent carries the game id back to
        // the caller.
        assertTrue(DataBaseUtils.isExistInDB("my_focus_table", "gameId", "3"));
        assertEquals(101, shadowOf(page).getResultCode());
        follow.performClick();
        assertFalse(DataBaseUtils.isExistInDB("my_focus_table", "gameId", "3"));
        assertEquals(102, shadowOf(page).getResultCode());
        assertEquals("3", shadowOf(page).getResultIntent().getStringExtra("key_id"));
    }

    @Test
    public void downloadBarStartsFollowsProgressAndCancels() {
        Activity page = open("4");
        // A WiFi network is set before the click, and the download starts straight away with the
        // button showing "启动中...".
        network(ConnectivityManager.TYPE_WIFI);
        Button download = (Button) page.findViewById(R.id.game_terminal_bottom_banner_btn_download);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        assertEquals("启动中...", download.getText().toString());
        DownloadFile file = downloadStarted();
        assertEquals("4", file.getId());
        // The save path must end with the APK's file name, which is the URL text after the last
        // '/'; for example ".../pkg/game.apk" gives "game.apk".
        assertTrue(file.getSavePath().endsWith(file.getAndroidApk().substring(file.getAndroidApk().lastIndexOf('/') + 1)));

        // the service's progress broadcast reaches the bar
        file.setStatus(3);
        file.setPercent(40);
        page.sendBroadcast(new Intent("com.telmelio.android.download.receiver").putExtra("downloadFile", file)
                .putExtra("speed", "100K/s").putExtra("life", "00:10"));
        pass(300);
        assertEquals("40%", text(page, R.id.game_terminal_bottom_banner_tv_percent));
        assertEquals(40, ((ProgressBar) page.findViewById(R.id.game_terminal_bottom_banner_pb_percent)).getProgress());
        assertEquals(View.INVISIBLE, download.getVisibility());

        // cancel asks first, then tells the service and shows the download button again
        page.findViewById(R.id.game_terminal_bottom_banner_btn_cancel).performClick();
        // Cancel first opens a confirmation; confirm() accepts it, and only then is the cancel
        // passed on.
        confirm();
        // downloadStarted() now returns the file handed on by the cancel; it carries status 10,
        // and the button comes back as "下载".
        DownloadFile cancelled = downloadStarted();
        assertEquals(10, cancelled.getStatus());
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals("下载", download.getText().toString());
    }

    @Test
    public void aPageThatFailsToLoadSaysSo() {
        // Only the next request matching the terminal URL for game 5 fails, so the page opens with
        // no game data.
        server.failNext("app/terminal?gameId=5&");
        Activity page = open("5");
        View load = page.findViewById(R.id.game_terminal_fragment_layout_loadView);
        assertEquals(View.VISIBLE, load.getVisibility());
        assertEquals("暂无信息", text(load, R.id.app_load_no_data));
        // With no game loaded, the bottom download bar stays hidden, and the share button answers
        // with a toast rather than sharing.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.game_terminal_fragment_layout_inc_bottom_banner).getVisibility());
        // sharing needs the game
        page.findViewById(R.id.app_top_banner_right_layout1).performClick();
        assertEquals("暂时无法操作", toast());
    }

    /**
     * Starts the game page the same way other screens do, with the id under "key_id".
     */
    private static Activity open(String gameId) {
        return start(GameTerminalActivity.class, new Intent().putExtra("key_id", gameId));
    }
}
