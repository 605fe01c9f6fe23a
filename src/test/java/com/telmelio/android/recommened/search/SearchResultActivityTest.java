package com.telmelio.android.recommened.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.utils.GiftUtils;
import com.telmelio.android.information.InformationArticleActivity;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import org.junit.Before;
import org.junit.Test;

public class SearchResultActivityTest extends TabScreenTestCase {

    @Before
    public void freshPhone() {
        // a phone that has booked and obtained nothing on the shared server yet
        Env.mofangDevId = "search-phone-" + System.nanoTime();
    }

    /**
     * 星海 from the Rankings tab, results open on games: a game row downloads and opens the game, a gift row
     * obtains, an article row opens the reader.
     */
    @Test
    public void resultsOfEachKind() {
        network(ConnectivityManager.TYPE_WIFI);
        SearchResultActivity results = search(openSearch(1), "星海", 0);
        assertTrue(server.getRequestLog().toString().contains("search/games?keywords=%E6%98%9F%E6%B5%B7&pageNo=1"));

        ListView games = tab(results, 0);
        press(row(games, "星海远征").findViewById(R.id.sort_game_item_download));
        assertEquals("1", downloadStarted().getId());
        tapRow(games, "星海远征");
        assertEquals("1", started(GameTerminalActivity.class).getStringExtra("key_id"));

        ListView gifts = tab(results, 1);
        View gift = row(gifts, "星海远征新手礼包");
        gift.findViewById(R.id.gift_gift_item_btn_getGift).performClick();
        pass(1000);
        assertEquals("领取成功", toast());
        gift = row(gifts, "星海远征新手礼包");
        String code = server.getObtainedCode("1", Env.mofangDevId);
        assertEquals(code, text(gift, R.id.gift_gift_item_tv_leftNum));
        assertEquals(6, GiftUtils.getAGiftFromDB("1").getStatus());

        ListView articles = tab(results, 2);
        tapRow(articles, "星海远征版本更新：新舰船与星域开放");
        assertEquals("3", started(InformationArticleActivity.class).getStringExtra("key_id"));
    }

    /** 礼包 from the Gift tab, results open on gifts: one is booked, a sold-out one offers nothing; no game matches. */
    @Test
    public void giftRowsBookOrOfferNothing() {
        SearchResultActivity results = search(openSearch(2), "礼包", 1);
        ListView gifts = tab(results, 1);
        View booking = row(gifts, "幻剑奇缘预约礼包");
        assertEquals("未发放", text(booking, R.id.gift_gift_item_tv_leftNum));
        booking.findViewById(R.id.gift_gift_item_btn_getGift).performClick();
        pass(1000);
        assertEquals("预订成功", toast());
        ImageButton button = (ImageButton) row(gifts, "幻剑奇缘预约礼包").findViewById(R.id.gift_gift_item_btn_getGift);
        assertEquals(R.drawable.gift_have_order_btn_bg, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(5, GiftUtils.getAGiftFromDB("4").getStatus());

        View soldOut = row(gifts, "暗影猎人猎手礼包");
        assertEquals(View.INVISIBLE, soldOut.findViewById(R.id.gift_gift_item_btn_getGift).getVisibility());

        View games = (View) tab(results, 0).getParent();
        assertTrue(textList(games.findViewById(R.id.app_pull_listview_fragment_loadview)).contains("暂无数据"));
    }

    /** 攻略 from the News tab, results open on articles: 21 found, 20 on page 1 and the last one on page 2. */
    @Test
    public void articleResultsPage() {
        SearchResultActivity results = search(openSearch(3), "攻略", 2);
        ListView articles = tab(results, 2);
        assertEquals(20, rowCount(articles));
        tapFooter(articles);
        pass(1500);
        assertEquals(21, rowCount(articles));
        assertTrue(server.getRequestLog().toString().contains("pageNo%3D2%26perPage%3D20"));
    }

    /** The search screen opened from the title bar of the main screen's tab. */
    private SearchActivity openSearch(int tab) {
        openTab(tab);
        main.findViewById(R.id.app_mian_top_banner_right_layout2).performClick();
        return follow(SearchActivity.class).get();
    }

    /** Searches the keyword and checks the results open on the tab the search was started for. */
    private static SearchResultActivity search(SearchActivity search, String keyword, int startTab) {
        enterKeyword(search, keyword);
        SearchResultActivity results = follow(SearchResultActivity.class).get();
        pass(1500);
        assertEquals(startTab, ((ViewPager) results.findViewById(R.id.search_result_activity_viewpager)).getCurrentItem());
        return results;
    }

    /** Shows a results tab by tapping its title and gives its list. */
    private static ListView tab(SearchResultActivity results, int position) {
        String[] titles = {"游戏", "礼包", "文章"};
        viewWithText(results.findViewById(R.id.search_result_activity_indicator), titles[position]).performClick();
        pass(1500);
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("transfer_position") == position) {
                return pullList(f);
            }
        }
        throw new AssertionError("no tab " + position);
    }
}
