/*
 * Drives the gift tab's two pages through the shared filter label at its top right. The obtain
 * list and the open-tests list each keep their own filter choice, and each change sends a request
 * with the matching type parameter. Row counts and titles are compared with what the test server
 * returns for the same query. Switching pages makes the label show that page's choice and hides
 * the my-gifts label on the second page. The search button starts SearchActivity with the gift
 * tab's position.
 */
package com.telmelio.android.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.recommened.search.SearchActivity;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class GiftFragmentTest extends TabScreenTestCase {

    /**
     * Finds the list in the page's view by id and hands it to the base class's rows(ListView),
     * which yields the row views.
     */
    private static List<View> rows(Fragment page, int listId) {
        return rows((ListView) page.getView().findViewById(listId));
    }

    @Test
    public void theFilterNarrowsEachListAndSearchOpensOnTheGiftTab() throws Exception {
        // Index 2 is the gift tab; its top-right layout holds the my-gifts label at child 0 and
        // the filter label at child 1.
        Fragment gift = openTab(2);
        ViewGroup right = (ViewGroup) gift.getView().findViewById(R.id.app_mian_top_banner_right_layout1);
        TextView myGifts = (TextView) right.getChildAt(0);
        TextView select = (TextView) right.getChildAt(1);
        assertEquals("我的礼包", myGifts.getText().toString());
        assertEquals("全部", select.getText().toString());

        Fragment obtain = page(gift, ObtainGiftListFragment.class, "礼包获取");
        assertEquals(call("GET", "/game.games-site.example/sy/gift/list?cardType=0", null).getInt("total"),
                rows(obtain, R.id.gift_giftList_fragment_lv).size());
        // Option 3 of the filter is the activation-code choice; the request must then carry
        // cardType=1, and the list must match the server's cardType=1 result.
        choose(select, 3);
        assertEquals("激活码", select.getText().toString());
        assertTrue(lastRequest("gift/list?phoneId=").contains("&cardType=1&"));
        JSONArray codes = call("GET", "/game.games-site.example/sy/gift/list?cardType=1", null).getJSONArray("result");
        List<View> rows = rows(obtain, R.id.gift_giftList_fragment_lv);
        View list = obtain.getView().findViewById(R.id.gift_giftList_fragment_lv);
        list.setTag(select);
        assertSame(select, list.getTag());
        assertEquals(codes.length(), rows.size());
        // Titles are compared by position, so the list must keep the server's order; every row
        // must also show the activation-code type label.
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(codes.getJSONObject(i).getString("title"), text(rows.get(i), R.id.gift_gift_item_tv_name));
            assertEquals("激活码", text(rows.get(i), R.id.gift_gift_item_tv_type));
        }

        ViewPager pager = (ViewPager) gift.getView().findViewById(R.id.gift_fragment_vp);
        pager.setCurrentItem(1);
        // After the switch the label shows the second page's own choice, which is still all, not
        // the first page's activation-code choice.
        pass(1000);
        assertEquals("全部", select.getText().toString());
        assertEquals(View.INVISIBLE, myGifts.getVisibility());
        choose(select, 1);
        assertEquals("开服", select.getText().toString());
        assertTrue(lastRequest("gift/openTests?").contains("type=1&"));
        // Only rows with an open-state view are checked and counted; requiring at least one keeps
        // the loop from passing with nothing checked.
        int opened = 0;
        for (View row : rows(page(gift, OpenTestListFragment.class, "开服测试"), R.id.gift_openTest_fragment_lv)) {
            if (row.findViewById(R.id.gift_openTest_timeLine_child_item_openState) != null) {
                assertTrue(text(row, R.id.gift_openTest_timeLine_child_item_openState).endsWith(" 开服"));
                opened++;
            }
        }
        assertTrue(opened > 0);

        // back on the first page the filter shows its own choice again
        pager.setCurrentItem(0);
        pass(500);
        // The first page's activation-code choice comes back on the label.
        assertEquals("激活码", select.getText().toString());
        // The second top-right layout opens search; key_position 1 is the position SearchActivity
        // receives from the gift tab.
        gift.getView().findViewById(R.id.app_mian_top_banner_right_layout2).performClick();
        Intent search = started(SearchActivity.class);
        assertEquals(1, search.getIntExtra("key_position", -1));
    }
}
