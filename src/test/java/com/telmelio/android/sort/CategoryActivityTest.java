/*
 * Opens a category from the rankings tab's category page and checks its two game lists against the
 * test server. The category grid is compared with the type list that the test fetches from the
 * server itself: two types per row, with the last type located by row and cell. The category
 * screen is then started by hand from the intent that the cell click produced. The test then
 * checks the weekly and popularity lists, each by the request it makes and its first three names,
 * and opens the first game.
 */
package com.telmelio.android.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.model.CategoryType;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class CategoryActivityTest extends TabScreenTestCase {

    /**
     * Joins the names of the first n rows with commas; n = 3 gives "a,b,c". n must not be larger
     * than the number of rows.
     */
    private static String names(List<View> rows, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(i == 0 ? "" : ",").append(text(rows.get(i), R.id.sort_game_item_tv_name));
        }
        return b.toString();
    }

    @Test
    public void aCategoryCellOpensItsGamesByWeekAndByPopularity() throws Exception {
        Fragment sort = openTab(1);
        ((ViewPager) sort.getView().findViewById(R.id.sort_main_vp)).setCurrentItem(4);
        pass(1500);
        List<View> grid = rows(pullList(page(sort, SortCategoryTypeFragment.class, "分类排行")));
        JSONArray types = call("GET", "/game.games-site.example/sy/category/types", null).getJSONArray("result");
        // The grid has two types per row, so the row count rounds up: 15 types give (15 + 1) / 2 =
        // 8 rows.
        assertEquals((types.length() + 1) / 2, grid.size());
        int k = types.length() - 1;
        assertEquals("棋牌桌游", types.getJSONObject(k).getString("name"));
        // Type k sits in row k / 2 and cell k % 2; for example, k = 14 is the first cell of row 7.
        View cell = ((ViewGroup) grid.get(k / 2)).getChildAt(k % 2);
        assertEquals("棋牌桌游", text(cell, R.id.sort_category_item_tv_name));

        cell.performClick();
        Intent next = nextStarted();
        assertEquals("16", ((CategoryType) next.getParcelableExtra("category")).getId());
        // The cell's click only records an intent, so the test starts CategoryActivity itself with
        // that intent, carrying category id 16.
        FragmentActivity category = start(CategoryActivity.class, next);
        assertEquals("棋牌桌游", text(category.getWindow().getDecorView(), R.id.app_top_banner_left_text));
        Fragment lists = category.getSupportFragmentManager().getFragments().get(0);

        // 一周 asks for sort type 2 (weekly downloads), 人气 for 1 (all downloads)
        assertNotNull(lastRequest("category/detail?typeId=16&sortType=2&pageNo=1&pageSize=20"));
        List<View> week = rows(pullList(page(lists, CategoryGameListFragment.class, "一周")));
        assertEquals(15, week.size());
        assertEquals("麻将茶馆,飞行棋派对,天元围棋", names(week, 3));

        ((ViewPager) lists.getView().findViewById(R.id.sort_category_fragment_vp)).setCurrentItem(1);
        pass(1500);
        assertNotNull(lastRequest("category/detail?typeId=16&sortType=1&pageNo=1&pageSize=20"));
        ListView popular = pullList(page(lists, CategoryGameListFragment.class, "人气"));
        List<View> rows = rows(popular);
        assertEquals("楚河汉界,天元围棋,欢乐斗牌", names(rows, 3));
        assertEquals("1", text(rows.get(0), R.id.sort_game_item_tv_ranking));

        // The position is shifted by the header count so that the click lands on the first game
        // row, whose rank shows "1".
        popular.performItemClick(rows.get(0), popular.getHeaderViewsCount(), 0);
        assertEquals("101", started(GameTerminalActivity.class).getStringExtra("key_id"));
    }
}
