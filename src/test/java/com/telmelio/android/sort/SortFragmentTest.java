/*
 * Checks the four ranking lists of the rankings tab against answers that the test fetches straight
 * from the test server with the same channel and paging. For each page the test matches the
 * request made, each row's rank, name and count, and whether stars or downloads are shown. Only
 * the second list, "一周最佳", shows stars. It then opens and downloads the first foreign game. A
 * second test loads page 2 from the footer until the last page, then refreshes and expects exactly
 * one new page-1 request and a list cut back to 20 rows.
 */
package com.telmelio.android.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.RatingBar;

import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.widget.pulllistview.PullListView;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class SortFragmentTest extends TabScreenTestCase {

    /**
     * The test queries the server with this path directly and uses the answers as the expected
     * rows.
     */
    private static final String LIST = "/game.games-site.example/sy/category/games?channels=";

    private static PullListView list(Fragment sort, String title) {
        return (PullListView) pullList(page(sort, SortGameListFragment.class, title));
    }

    /** The rows show the server's ranking in order, with rank, name and downloads or stars. */
    private static void assertRanked(List<View> rows, JSONArray games, boolean stars) throws Exception {
        // Row i must carry rank i + 1 and the i-th server name. Either the star block or the
        // download block is shown, never both, and the rating must match starCode to within 0.01.
        assertEquals(games.length(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            assertEquals(String.valueOf(i + 1), text(row, R.id.sort_game_item_tv_ranking));
            assertEquals(games.getJSONObject(i).getString("name"), text(row, R.id.sort_game_item_tv_name));
            assertEquals(stars, shown(row, R.id.sort_game_item_parent_score));
            assertEquals(!stars, shown(row, R.id.sort_game_item_parent_download_nums));
            if (stars) {
                assertEquals(games.getJSONObject(i).getDouble("starCode"),
                        ((RatingBar) row.findViewById(R.id.sort_game_item_rt_score)).getRating(), 0.01);
            }
        }
    }

    @Test
    public void rankingsShowFourListsAndARowOpensOrDownloadsItsGame() throws Exception {
        Fragment sort = openTab(1);
        ViewPager pager = (ViewPager) sort.getView().findViewById(R.id.sort_main_vp);
        String[] titles = {"一周最热", "一周最佳", "国内最热", "国外最热"};
        String[] channels = {"weekhot", "weekperfect", "internalhot", "foreignhot"};
        for (int p = 0; p < 4; p++) {
            pager.setCurrentItem(p);
            pass(1500);
            String query = channels[p] + "&pageNo=1&pageSize=20";
            assertNotNull(lastRequest("category/games?channels=" + query));
            // The list is compared with a fresh GET for the same channel, page 1 and size 20;
            // stars are expected only on index 1.
            assertRanked(rows(list(sort, titles[p])), call("GET", LIST + query, null).getJSONArray("result"), p == 1);
        }

        PullListView foreign = list(sort, "国外最热");
        View first = rows(foreign).get(0);
        // This query gives no page parameters, and the test takes its first id as the first row's
        // game.
        String id = call("GET", LIST + "foreignhot", null).getJSONArray("result").getJSONObject(0).getString("id");
        // The header count is added so that the click lands on the first game row and not on a
        // header.
        foreign.performItemClick(first, foreign.getHeaderViewsCount(), 0);
        assertEquals(id, started(GameTerminalActivity.class).getStringExtra("key_id"));

        // WiFi is set before the download is pressed.
        network(ConnectivityManager.TYPE_WIFI);
        press(first.findViewById(R.id.sort_game_item_download));
        assertEquals(id, downloadStarted().getId());
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownStartsAgain() throws Exception {
        Fragment sort = openTab(1);
        ((ViewPager) sort.getView().findViewById(R.id.sort_main_vp)).setCurrentItem(2);
        pass(1500);
        PullListView list = list(sort, "国内最热");
        assertEquals(20, rows(list).size());

        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the adapter's last item, and the load-more click goes to its content view.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        footer.findViewById(R.id.pull_listview_footer_content).performClick();
        pass(1500);
        assertNotNull(lastRequest("channels=internalhot&pageNo=2&pageSize=20"));
        List<View> rows = rows(list);
        int total = call("GET", LIST + "internalhot&pageNo=1", null).getInt("total");
        // The total must lie between 21 and 40, so page 2 is the last page. For example, a total
        // of 27 gives 20 + 7 rows, the last rank "27", and the last-page hint.
        assertTrue(total > 20 && total <= 40);
        assertEquals(total, rows.size());
        assertEquals(String.valueOf(total), text(rows.get(total - 1), R.id.sort_game_item_tv_ranking));
        assertEquals("已经是最后一页了", text(footer, R.id.pull_listview_footer_hint_textview));

        // Counts the earlier page-1 requests, so that the refresh must add exactly one.
        int before = requests("channels=internalhot&pageNo=1&").size();
        // the refresh a pull-down starts (as after showing the cache)
        list.onAutoPullDown();
        pass(1500);
        assertEquals(before + 1, requests("channels=internalhot&pageNo=1&").size());
        // The refresh starts again from page 1, so the list is back to 20 rows instead of keeping
        // page 2.
        assertEquals(20, rows(list).size());
    }
}
