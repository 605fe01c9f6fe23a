package com.telmelio.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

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
        watch(root, 1000);
        tap(root, 160, 200); // takes away the first-run guide of the Recommend tab
        ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        watch(root, 2000);
        Fragment news = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(news instanceof InformationFragment);
        ListView list = (ListView) news.getView().findViewById(R.id.app_pull_listview_fragment_listview);
        assertEquals(20, rows(list));
        assertTrue(texts(list), texts(list).contains("幻剑奇缘开测前瞻:五大门派全解析|"));

        // the carousel shows the focus pictures of the News channel; a picture opens what it links to
        assertTrue(server.getRequestLog().toString().contains("/sy/info/focus?channels=information&sign="));
        FocusMapView carousel = carousel(list);
        tap(carousel, carousel.getWidth() / 2, carousel.getHeight() / 2);
        pass(100);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationArticleActivity.class.getName(), opened.getComponent().getClassName());
        String id = opened.getStringExtra("key_id");
        assertTrue(id, Arrays.asList("1", "2").contains(id));

        // pulled up at the end, the list loads page 2, the last (27 articles)
        for (int i = 0; i < 6 && rows(list) == 20; i++) {
            drag(root, 400, 60);
            watch(root, 600);
        }
        assertEquals(27, rows(list));
        assertTrue(server.getRequestLog().toString().contains("/sy/info/list?&pageNo=2&pageSize=20&sign="));
        for (int i = 0; i < 4 && !texts(list).contains("已经是最后一页了"); i++) {
            drag(root, 400, 60);
            watch(root, 600);
        }
        assertTrue(texts(list), texts(list).contains("仙途问道攻略:新手前十天修炼路线|"));
        assertTrue(texts(list), texts(list).contains("已经是最后一页了"));
        assertEquals(27, rows(list));

        // pulled down at the top, it starts again from page 1
        list.setSelection(0);
        watch(root, 300);
        drag(root, 100, 440);
        watch(root, 1500);
        assertEquals(20, rows(list));

        tapOn(row(list, "极速飞车手:新手漂移技巧指南"));
        watch(root, 300);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("key_id"));
    }

    private static FocusMapView carousel(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FocusMapView) {
                return (FocusMapView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no carousel on screen");
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
