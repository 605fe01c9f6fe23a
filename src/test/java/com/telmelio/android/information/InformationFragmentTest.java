/*
 * Walks the news tab of the main screen: the first page of 20 articles, the focus carousel,
 * loading the last page by pulling up, refreshing by pulling down, and opening an article from its
 * row. Each step drives gestures on the decor view and waits with frames before the list's row
 * texts are read.
 */
package com.telmelio.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.widget.FocusMapView;
import com.telmelio.android.main.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InformationFragmentTest extends NewsTestCase {

    @Test
    public void newsTabPagesRefreshesAndOpensArticles() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        frames(root, 1000);
        tap(root, 160, 200); // takes away the first-run guide of the Recommend tab
        // Tab 3 must hold InformationFragment; the wait lets its first page load.
        Fragment news = showTab(activity, 3);
        frames(root, 2000);
        assertTrue(news instanceof InformationFragment);
        ListView list = (ListView) news.getView().findViewById(R.id.app_pull_listview_fragment_listview);
        assertEquals(20, rowCount(list));
        assertTrue(texts(list), texts(list).contains("幻剑奇缘开测前瞻:五大门派全解析|"));

        // the carousel shows the focus pictures of the News channel; a picture opens what it links to
        assertTrue(server.getRequestLog().toString().contains("/sy/info/focus?channels=information&sign="));
        FocusMapView carousel = carousel(list);
        tap(carousel, carousel.getWidth() / 2, carousel.getHeight() / 2);
        pass(100);
        Intent opened = started(InformationArticleActivity.class);
        String id = opened.getStringExtra("key_id");
        assertTrue(id, Arrays.asList("1", "2").contains(id));

        // pulled up at the end, the list loads page 2, the last (27 articles)
        for (int i = 0; i < 6 && rowCount(list) == 20; i++) {
            drag(root, 400, 60);
            frames(root, 600);
        }
        assertEquals(27, rowCount(list));
        assertTrue(server.getRequestLog().toString().contains("/sy/info/list?&pageNo=2&pageSize=20&sign="));
        // At most four more pulls, until the last-page footer shows; the count must stay at 27.
        for (int i = 0; i < 4 && !texts(list).contains("已经是最后一页了"); i++) {
            drag(root, 400, 60);
            frames(root, 600);
        }
        assertTrue(texts(list), texts(list).contains("仙途问道攻略:新手前十天修炼路线|"));
        assertTrue(texts(list), texts(list).contains("已经是最后一页了"));
        assertEquals(27, rowCount(list));
        tapRow(list, "已经是最后一页了"); // the footer row (id -1) is no article

        // pulled down at the top, it starts again from page 1
        list.setSelection(0);
        frames(root, 300);
        drag(root, 100, 440);
        frames(root, 1500);
        assertEquals(20, rowCount(list));

        tapOn(row(list, "极速飞车手:新手漂移技巧指南"));
        frames(root, 300);
        assertEquals("2", started(InformationArticleActivity.class).getStringExtra("key_id"));
    }

    /**
     * Looks only at the list's rendered children, so the carousel must be on screen; otherwise the
     * test fails with an AssertionError.
     */
    private static FocusMapView carousel(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FocusMapView) {
                return (FocusMapView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no carousel on screen");
    }
}
