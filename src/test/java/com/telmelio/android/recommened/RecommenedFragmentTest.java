/*
 * Drives the recommend tab of MainActivity: the focus carousel, the topic strip, the two paged
 * game lists and pull-to-refresh. Taps are made at coordinates and checked through the activity
 * each one starts. The server's request log shows which lists were loaded or reloaded.
 * assertOpensSlide maps a carousel position to the activity and key_id its slide opens. grid finds
 * a page's GridView by its left edge rather than by child index.
 */
package com.telmelio.android.recommened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.widget.FocusMapView;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;
import com.telmelio.android.main.MainActivity;
import com.telmelio.android.recommened.special.SpecialTopicTerminalActivity;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RecommenedFragmentTest extends AppTestCase {

    @Test
    public void recommendTabShowsFocusTopicsAndGameListsAndOpensWhatIsTapped() {
        Activity activity = start(MainActivity.class, null);
        View root = activity.getWindow().getDecorView();
        FocusMapView focus = (FocusMapView) activity.findViewById(R.id.recommened_main_fv_focus);
        ViewPager slides = (ViewPager) focus.getChildAt(0);
        // The carousel must be laid out before it is tapped at half its width and height.
        frames(root, 800);
        int first = slides.getCurrentItem();

        // a tap on the shown slide opens its link; the carousel moves on by itself
        tap(focus, focus.getWidth() / 2, focus.getHeight() / 2);
        pass(100);
        assertOpensSlide(first);
        // 3200 ms of frames must move the carousel exactly one slide; first + 1 is expected, with
        // no wrap-around.
        frames(root, 3200);
        assertEquals(first + 1, slides.getCurrentItem());

        // the topic strip: newest topic first
        View strip = activity.findViewById(R.id.recommened_main_hv_special);
        // x = 20 lands on the leftmost item, the newest topic, whose key_id is 1.
        tap(strip, 20, strip.getHeight() / 2);
        pass(500);
        assertEquals("1", started(SpecialTopicTerminalActivity.class).getStringExtra("key_id"));

        // page 0 (优秀新游) lists the perfectgame channel, page 1 (编辑推荐) the recomendgame one
        ViewPager pages = (ViewPager) activity.findViewById(R.id.recommened_main_vp_game);
        assertEquals("星海远征", rowName(pages, 0, 0));
        assertEquals("铁骑三国志", rowName(pages, 0, 1));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recommened_fragment_indicator)).getChildAt(0);
        assertEquals("编辑推荐", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        pass(1500);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("糖果消消乐园", rowName(pages, 1, 1));
        // Switching to page 1 must have requested the recomendgame channel.
        assertNotNull(lastRequest("recommend/games?code=recomendgame"));

        // a row opens the game page, its button hands the game to the download service
        GridView grid = grid(pages, 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("1", started(GameTerminalActivity.class).getStringExtra("key_id"));
        // The network type is set before the press; downloadStarted then yields the file handed to
        // the download service.
        network(ConnectivityManager.TYPE_WIFI);
        press(grid.getChildAt(1).findViewById(R.id.recommened_game_btn_download));
        DownloadFile file = downloadStarted();
        assertEquals("糖果消消乐园", file.getName());
        assertTrue(file.getAndroidApk().endsWith(".apk"));

        // pulling the page down reloads the head and the shown list; the list's answer ends the
        // refresh, which notes its time
        int before = server.getRequestLog().size();
        View scroll = activity.findViewById(R.id.recommened_main_sv);
        // Drags from y = 170 to 570, pulling the page down by 400 px.
        drag(scroll, 170, 570);
        pass(2000);
        List<String> log = server.getRequestLog().subList(before, server.getRequestLog().size());
        assertFalse(log.toString(), requests(log, "recommend/focusAndSpecial").isEmpty());
        assertFalse(log.toString(), requests(log, "recommend/games?code=recomendgame").isEmpty());
        // The refresh time is stored under the fragment's class name; a missing value reads as 0,
        // which fails the 3000 ms window.
        long refreshed = activity.getSharedPreferences("PullToRefresh", 0).getLong(RecommenedFragment.class.getName(), 0);
        assertTrue(System.currentTimeMillis() - refreshed < 3000);
    }

    @Test
    public void aCarouselFilledAgainAfterItWasLaidOutOpensThePictureItShows() {
        Activity activity = start(MainActivity.class, null);
        FocusMapView focus = (FocusMapView) activity.findViewById(R.id.recommened_main_fv_focus);
        ViewPager slides = (ViewPager) focus.getChildAt(0);
        frames(activity.getWindow().getDecorView(), 800);
        // pulled down from the carousel (a finger on it holds its timer for 3 s), the page reloads
        // its head and the laid-out carousel is given its pictures again
        int before = server.getRequestLog().size();
        // Starts at y = 80, on the carousel itself, unlike the first test's drag from 170.
        drag(activity.findViewById(R.id.recommened_main_sv), 80, 480);
        pass(1500);
        assertFalse(requests(server.getRequestLog().subList(before, server.getRequestLog().size()), "recommend/focusAndSpecial").isEmpty());
        tap(focus, focus.getWidth() / 2, focus.getHeight() / 2);
        pass(100);
        // The current item is read after the refill, so the tap must open the slide shown now.
        assertOpensSlide(slides.getCurrentItem());
    }

    /** The carousel's slides (3, repeated) open a game, a gift and a topic. */
    private static void assertOpensSlide(int item) {
        List<Class<? extends Activity>> targets = Arrays.asList(GameTerminalActivity.class, GiftTerminalActivity.class,
                SpecialTopicTerminalActivity.class);
        // A position is reduced modulo 3; e.g. item 4 gives 4 % 3 = 1, the gift page with key_id
        // 3.
        String[] ids = {"1", "3", "1"};
        assertEquals(ids[item % 3], started(targets.get(item % 3)).getStringExtra("key_id"));
    }

    @Test
    public void aListThatFailsToLoadShowsTheErrorAndATapReloadsIt() {
        // Only the next perfectgame request fails, so the reload after the tap succeeds.
        server.failNext("recommend/games?code=perfectgame");
        Activity activity = start(MainActivity.class, null);
        ViewPager pages = (ViewPager) activity.findViewById(R.id.recommened_main_vp_game);
        // Right after start, child 0 is taken to be page 0.
        View page = pages.getChildAt(0);
        View error = page.findViewById(R.id.app_exception);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The list is INVISIBLE, not GONE, while the error view is shown.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.recommened_game_list_fragment_lv).getVisibility());
        error.performClick();
        pass(1500);
        assertEquals("星海远征", rowName(pages, 0, 0));
    }

    private static GridView grid(ViewPager pages, int page) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View v = pages.getChildAt(i);
            // Page n sits at left = n * pager width; e.g. with width 480, page 1 is the child at
            // left 480.
            if (v.getLeft() == page * pages.getWidth()) {
                return (GridView) v.findViewById(R.id.recommened_game_list_fragment_lv);
            }
        }
        // Reached when no child starts at that offset, for instance a page the pager has not
        // created.
        throw new AssertionError("page " + page + " not laid out");
    }

    private static String rowName(ViewPager pages, int page, int row) {
        return text(grid(pages, page).getChildAt(row), R.id.recommened_game_tv_name);
    }
}
