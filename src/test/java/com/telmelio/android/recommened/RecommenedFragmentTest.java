package com.telmelio.android.recommened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadService;
import com.telmelio.android.common.widget.FocusMapView;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;
import com.telmelio.android.main.MainActivity;
import com.telmelio.android.recommened.special.SpecialTopicTerminalActivity;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class RecommenedFragmentTest extends AppTestCase {

    @Test
    public void recommendTabShowsFocusTopicsAndGameListsAndOpensWhatIsTapped() {
        Activity activity = openRecommendTab();
        FocusMapView focus = (FocusMapView) activity.findViewById(R.id.recommened_main_fv_focus);
        ViewPager slides = (ViewPager) focus.getChildAt(0);
        frames(activity, 800);
        int first = slides.getCurrentItem();

        // a tap on the shown slide opens its link; the carousel moves on by itself
        tap(focus, focus.getWidth() / 2, focus.getHeight() / 2);
        pass(100);
        assertOpensSlide(activity, first);
        frames(activity, 3200);
        assertEquals(first + 1, slides.getCurrentItem());

        // the topic strip: newest topic first
        Intent opened;
        View strip = activity.findViewById(R.id.recommened_main_hv_special);
        tap(strip, 20, strip.getHeight() / 2);
        pass(500);
        opened = nextStarted(activity);
        assertEquals(SpecialTopicTerminalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("key_id"));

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
        assertTrue(requested("recommend/games?code=recomendgame"));

        // a row opens the game page, its button hands the game to the download service
        GridView grid = grid(pages, 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        opened = nextStarted(activity);
        assertEquals(GameTerminalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("key_id"));
        onWifi(activity);
        ViewGroup button = (ViewGroup) grid.getChildAt(1).findViewById(R.id.recommened_game_btn_download);
        button.getChildAt(0).performClick();
        Intent service = lastStartedService(activity);
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        DownloadFile file = (DownloadFile) service.getSerializableExtra("downloadFile");
        assertEquals("糖果消消乐园", file.getName());
        assertTrue(file.getAndroidApk().endsWith(".apk"));

        // pulling the page down reloads the head and the shown list; the list's answer ends the
        // refresh, which notes its time
        int before = server.getRequestLog().size();
        View scroll = activity.findViewById(R.id.recommened_main_sv);
        drag(scroll, 170, 400);
        pass(2000);
        List<String> log = server.getRequestLog().subList(before, server.getRequestLog().size());
        assertTrue(log.toString(), contains(log, "recommend/focusAndSpecial"));
        assertTrue(log.toString(), contains(log, "recommend/games?code=recomendgame"));
        long refreshed = activity.getSharedPreferences("PullToRefresh", 0).getLong(RecommenedFragment.class.getName(), 0);
        assertTrue(System.currentTimeMillis() - refreshed < 3000);
    }

    @Test
    public void aCarouselFilledAgainAfterItWasLaidOutOpensThePictureItShows() {
        Activity activity = openRecommendTab();
        FocusMapView focus = (FocusMapView) activity.findViewById(R.id.recommened_main_fv_focus);
        ViewPager slides = (ViewPager) focus.getChildAt(0);
        frames(activity, 800);
        // pulled down from the carousel (a finger on it holds its timer for 3 s), the page reloads
        // its head and the laid-out carousel is given its pictures again
        int before = server.getRequestLog().size();
        drag(activity.findViewById(R.id.recommened_main_sv), 80, 400);
        pass(1500);
        assertTrue(contains(server.getRequestLog().subList(before, server.getRequestLog().size()), "recommend/focusAndSpecial"));
        tap(focus, focus.getWidth() / 2, focus.getHeight() / 2);
        pass(100);
        assertOpensSlide(activity, slides.getCurrentItem());
    }

    /** The carousel's slides (3, repeated) open a game, a gift and a topic. */
    private static void assertOpensSlide(Activity activity, int item) {
        Intent opened = nextStarted(activity);
        Class<?>[] targets = {GameTerminalActivity.class, GiftTerminalActivity.class, SpecialTopicTerminalActivity.class};
        String[] ids = {"1", "3", "1"};
        assertEquals(targets[item % 3].getName(), opened.getComponent().getClassName());
        assertEquals(ids[item % 3], opened.getStringExtra("key_id"));
    }

    @Test
    public void aListThatFailsToLoadShowsTheErrorAndATapReloadsIt() {
        server.failNext("recommend/games?code=perfectgame");
        Activity activity = openRecommendTab();
        ViewPager pages = (ViewPager) activity.findViewById(R.id.recommened_main_vp_game);
        View page = pages.getChildAt(0);
        View error = page.findViewById(R.id.app_exception);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.recommened_game_list_fragment_lv).getVisibility());
        error.performClick();
        pass(1500);
        assertEquals("星海远征", rowName(pages, 0, 0));
    }

    public static Activity openRecommendTab() {
        return started(MainActivity.class, null);
    }

    /** Starts the screen, lets it load, and taps away the first-run guide lying over it. */
    public static Activity started(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        pass(2500);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View guide = content.getChildAt(content.getChildCount() - 1);
        if (!(guide instanceof ViewGroup)) {
            guide.performClick();
        }
        return activity;
    }

    /** Lets ms pass with the window drawn every frame, as a device does (scroll animations run in draw). */
    public static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    public static void onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static Intent lastStartedService(Activity activity) {
        Intent last = null;
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    /** The texts the latest toast shows (the app's toasts have their own layout). */
    public static List<String> toastTexts() {
        List<String> l = new ArrayList<String>();
        collect(ShadowToast.getLatestToast().getView(), l);
        return l;
    }

    private static void collect(View v, List<String> l) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            l.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), l);
            }
        }
    }

    public static boolean requested(String part) {
        return contains(server.getRequestLog(), part);
    }

    public static boolean contains(List<String> log, String part) {
        for (String s : log) {
            if (s.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static GridView grid(ViewPager pages, int page) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View v = pages.getChildAt(i);
            if (v.getLeft() == page * pages.getWidth()) {
                return (GridView) v.findViewById(R.id.recommened_game_list_fragment_lv);
            }
        }
        throw new AssertionError("page " + page + " not laid out");
    }

    public static String rowName(ViewPager pages, int page, int row) {
        View item = grid(pages, page).getChildAt(row);
        return ((TextView) item.findViewById(R.id.recommened_game_tv_name)).getText().toString();
    }

    /** A finger moving down from y by dy pixels. */
    public static void drag(View view, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // a frame (and its layout pass) between two moves, as on a device
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
