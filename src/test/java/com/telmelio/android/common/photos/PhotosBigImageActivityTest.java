/*
 * Opens the screenshot tab of game 1, taps the third screenshot and runs PhotosBigImageActivity on
 * the resulting intent. It then checks the n/total counter, where the top and bottom bars sit, a
 * swipe past the last picture, saving the shown picture under CacheManager.downloadDir, tap
 * toggling of the bars, and the use time added on pause. The static swipe and tapAndWait helpers
 * build touch input from MotionEvents and then wait for the pager and bars to settle.
 */
package com.telmelio.android.common.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.pcgroup.android.framework.cache.CacheManager;

import com.telmelio.android.AppTestCase;
import com.velrelin.android.basic.MFStatInfo;
import com.telmelio.android.common.R;
import com.telmelio.android.common.model.ScreenShot;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class PhotosBigImageActivityTest extends AppTestCase {

    @Test
    public void screenshotsOpenFullScreenSwipeCountAndSave() {
        Activity game = start(GameTerminalActivity.class, new Intent().putExtra("key_id", "1"));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) game.findViewById(R.id.game_terminal_fragment_layout_indicator)).getChildAt(0);
        // Clicking the second tab brings up the screenshot grid looked up below; pass(1500) gives
        // it time to load.
        tabs.getChildAt(1).performClick();
        pass(1500);
        GridView shots = (GridView) game.findViewById(R.id.game_terminal_screenShot_fragment_grid);
        // Position 2 is the third picture, which is why the counter reads 3/4 once the viewer is
        // up.
        shots.performItemClick(shots.getChildAt(2), 2, 2);
        Intent intent = started(PhotosBigImageActivity.class);

        // shownAt is taken just before the viewer starts, so the time measured on leaving bounds
        // how long it was on screen.
        long shownAt = System.currentTimeMillis();
        ActivityController<PhotosBigImageActivity> viewer = Robolectric.buildActivity(PhotosBigImageActivity.class, intent).setup();
        Activity photos = viewer.get();
        pass(500);
        TextView counter = (TextView) photos.findViewById(R.id.photos_big_image_top_right_text);
        assertEquals("3/4", counter.getText().toString());
        View pager = photos.findViewById(R.id.photos_base_big_image_viewpager);
        // the bars sit at the top and the bottom, thin over the picture
        View top = photos.findViewById(R.id.photos_top_layout), bottom = photos.findViewById(R.id.photos_photo_bottom_layout);
        // Positions are measured against the bars' shared parent, so top at 0 and bottom at the
        // parent height mean both bars touch the edges.
        int height = ((View) top.getParent()).getHeight();
        assertEquals(0, top.getTop());
        assertEquals(height, bottom.getBottom());
        // Each bar must be under a quarter of the parent; with a 1200 px parent, each must stay
        // under 300 px.
        assertTrue(top.getHeight() + " " + bottom.getHeight() + " of " + height,
                top.getHeight() > 0 && top.getHeight() < height / 4 && bottom.getHeight() > 0 && bottom.getHeight() < height / 4);
        assertTrue(pager.getHeight() > height / 2);
        swipe(pager, -1);
        assertEquals("4/4", counter.getText().toString());
        // A second left swipe on the last page keeps 4/4 and shows the last-page toast instead.
        swipe(pager, -1);
        assertEquals("4/4", counter.getText().toString());
        assertEquals("已经是最后一页了", toast());

        // save the shown picture (the 4th) to the download folder
        photos.findViewById(R.id.photos_big_image_bottom_right_layout).performClick();
        pass(1500);
        @SuppressWarnings("unchecked")
        String url = ((List<ScreenShot>) intent.getSerializableExtra(PhotosBaseActivity.TRANSFER_LIST)).get(3).getBigImage();
        File saved = new File(CacheManager.downloadDir, PhotosService.getCacheKey(url) + ".jpg");
        assertTrue(saved.length() > 0);
        assertEquals("图片已保存在" + CacheManager.downloadDir, toast());

        // a tap hides both bars, the next shows them again
        tapAndWait(pager);
        assertEquals(View.GONE, top.getVisibility());
        tapAndWait(pager);
        assertEquals(View.VISIBLE, top.getVisibility());

        // leaving adds the time spent here to the use time, once
        long used = MFStatInfo.getLong("user_duration", 0);
        long shown = System.currentTimeMillis() - shownAt;
        viewer.pause();
        long added = MFStatInfo.getLong("user_duration", 0) - used;
        // The added time must exceed half the measured time and not exceed it, which allows for
        // startup slack but rejects a double count.
        assertTrue(added + " of " + shown, added > shown / 2 && added <= shown);
    }

    /** A finger's swipe across the pager: direction -1 to the left (next picture), 1 to the right. */
    static void swipe(View pager, int direction) {
        // All events share the down time t; each move is stamped 10 ms later while the looper
        // idles 10 ms, so the pager sees a steady drag.
        long t = SystemClock.uptimeMillis();
        // A left swipe starts at 90% of the width and a right one at 10%, both at half height.
        float y = pager.getHeight() / 2, from = pager.getWidth() * (direction < 0 ? 0.9f : 0.1f);
        // Eight steps cover 80% of the width; on a 720 px pager each step is 72 px, negative for a
        // left swipe.
        float step = pager.getWidth() * 0.8f / 8 * direction;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 8; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + step * i, y, 0));
        }
        // Up is sent at t+90, 10 ms after the last move, at the end point; pass(800) lets the page
        // settle.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, from + step * 8, y, 0));
        pass(800);
    }

    static void tapAndWait(View view) {
        // Taps the centre, then allows 1200 ms for the bars to finish showing or hiding.
        tap(view, view.getWidth() / 2, view.getHeight() / 2);
        pass(1200);
    }
}
