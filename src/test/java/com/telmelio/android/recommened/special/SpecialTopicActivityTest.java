/*
 * Drives the special-topic screens through the main screen and the shared test server. The first
 * test pages the topic list, which shows two topics per row, opens a topic and checks its title,
 * text and game grid. The second opens a topic from a focus slide on the recommend tab. The third
 * fails a "load more" by pointing the list URL at another path for one tap, then retries it, and
 * opens a topic id the server does not know. The list URL is a static field, so it is always
 * restored in a finally block.
 */
package com.telmelio.android.recommened.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.widget.pulllistview.PullListView;
import com.telmelio.android.common.widget.pulllistview.PullListViewFooter;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SpecialTopicActivityTest extends TabScreenTestCase {

    /** "View more" lists the topics 20 at a time; a topic shows its games, which download and open. */
    @Test
    public void topicsListedAndShown() {
        network(ConnectivityManager.TYPE_WIFI);
        openTab(0);
        // "View more" on the recommend tab is the way into the topic list that this test uses;
        // follow() returns the activity that the click started.
        main.findViewById(R.id.recommened_main_tv_viewMore).performClick();
        SpecialTopicActivity topics = follow(SpecialTopicActivity.class).get();
        pass(1500);
        ListView list = (ListView) topics.findViewById(R.id.recommened_special_list_fragment_list);
        // Rows hold two topics each, so 20 topics make 20 / 2 = 10 rows.
        assertEquals(10, rowCount(list)); // 20 topics, two a row
        tapFooter(list);
        pass(1500);
        // The second page adds the last 3 topics, so 23 topics fill ceil(23 / 2) = 12 rows, and
        // the request log shows page 2 asked for with the same page size of 20.
        assertEquals(12, rowCount(list)); // 23 topics
        assertTrue(server.getRequestLog().toString().contains("special/list?pageNo=2&pageSize=20"));

        ((ViewGroup) row(list, "星际题材精选")).getChildAt(0).performClick();
        SpecialTopicTerminalActivity topic = follow(SpecialTopicTerminalActivity.class).get();
        pass(1500);
        assertEquals("星际题材精选", text(topic, R.id.recommened_special_terminal_fragment_tv_title).trim());
        assertEquals("浩瀚宇宙与未知地底，这些作品带你探索未知。", text(topic, R.id.recommened_special_terminal_fragment_tv_content).trim());
        GridView games = (GridView) topic.findViewById(R.id.recommened_special_terminal_fragment_list);
        assertTrue(textList(games).containsAll(Arrays.asList("星海远征", "暗影猎人", "迷宫探险家")));
        // press() is used on the download button; a WiFi network was set at the start of the test,
        // before the download.
        press(row(games, "暗影猎人").findViewById(R.id.recommened_game_btn_download));
        assertEquals("7", downloadStarted().getId());
        tapRow(games, "迷宫探险家");
        assertEquals("11", started(GameTerminalActivity.class).getStringExtra("key_id"));
    }

    /** The recommend tab's focus slide with a topic-terminal link opens that topic. */
    @Test
    public void topicLinkOpensTheTopic() {
        openTab(0);
        ViewGroup focus = (ViewGroup) main.findViewById(R.id.recommened_main_fv_focus);
        ViewPager pager = null;
        // The loop takes the first child of the focus view that is a ViewPager; the slides live in
        // that pager.
        for (int i = 0; pager == null; i++) {
            if (focus.getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) focus.getChildAt(i);
            }
        }
        // the third slide of three: "星际题材精选专题", mgbabybrowser://topic-terminal/1
        pager.setCurrentItem(pager.getCurrentItem() + (5 - pager.getCurrentItem() % 3) % 3, false);
        pass(300);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the page whose left edge equals the pager's scroll offset is on screen, so only
            // that slide gets the click.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        Intent topic = started(SpecialTopicTerminalActivity.class);
        assertEquals("1", topic.getStringExtra("key_id"));
    }

    /** A failed "load more" can be tapped again; a topic the server does not know shows no data. */
    @Test
    public void failedPageRetriedAndUnknownTopic() {
        // The list activity is built directly, without going through the main screen, because this
        // test needs only the list.
        SpecialTopicActivity topics = Robolectric.buildActivity(SpecialTopicActivity.class).setup().get();
        pass(1500);
        PullListView list = (PullListView) topics.findViewById(R.id.recommened_special_list_fragment_list);
        String url = Interface.SPECIAL_LIST;
        try {
            // For the duration of the one footer tap, the list URL points at a path the server
            // does not serve, so the page-2 request fails.
            Interface.SPECIAL_LIST = url.replace("special/list", "special/gone");
            tapFooter(list);
            pass(1500);
        } finally {
            Interface.SPECIAL_LIST = url;
        }
        // After the failure the footer goes back to "click to load" and the page number stays at
        // 1. The next tap therefore asks for page 2 again, and the list reaches the full 12 rows.
        assertEquals(PullListViewFooter.STATUS_CLICK_LOAD, list.getFooterStatus());
        assertEquals(1, list.getPageNo());
        tapFooter(list);
        pass(1500);
        assertEquals(12, rowCount(list));

        // "999" is an id the server has no topic for, so the terminal's load view has to show the
        // no-data text.
        Intent unknown = new Intent().putExtra("key_id", "999");
        SpecialTopicTerminalActivity topic = Robolectric.buildActivity(SpecialTopicTerminalActivity.class, unknown)
                .setup().get();
        pass(1500);
        assertTrue(textList(topic.findViewById(R.id.recommened_special_terminal_fragment_load)).contains("暂无数据"));
    }
}
