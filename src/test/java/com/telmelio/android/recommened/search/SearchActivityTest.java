/*
 * Checks the search screen: hot words, the keyword history kept in search_history_table, and
 * refusal of blank input. Each accepted keyword starts SearchResultActivity and is stored.
 * history() taps the box and reads the list as shown, whose last row 清空历史 clears everything, while
 * rows() reads the table directly so both views can be compared. The last test runs the preload,
 * so the server's twelve hot words replace the four asset words and are shown ten at a time.
 */
package com.telmelio.android.recommened.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.utils.InitUtils;
import com.telmelio.android.main.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SearchActivityTest extends TabScreenTestCase {

    /**
     * Hot words shipped with the app, shown while no server list is saved; compared as sets, so
     * their order is not checked.
     */
    private static final List<String> ASSET_WORDS = Arrays.asList("星海远征", "三国", "礼包", "攻略");

    /** Recommend tab search box: hot words, a search from one, history shown, tapped and cleared, back. */
    @Test
    public void searchFromTheRecommendTab() {
        openTab(0);
        main.findViewById(R.id.recommened_top_banner_layout_search).performClick();
        SearchActivity search = follow(SearchActivity.class).get();
        // nothing fetched yet: the words come from the asset
        assertEquals(new HashSet<String>(ASSET_WORDS), new HashSet<String>(hotWords(search)));

        viewWithText(search.findViewById(R.id.search_hot_layout_id), "三国").performClick();
        Intent results = started(SearchResultActivity.class);
        assertEquals("三国", results.getStringExtra("keywords"));
        // A search started from a hot word passes key_position 0.
        assertEquals(0, results.getIntExtra("key_position", -1));

        type(search, "星海");
        started(SearchResultActivity.class);
        // The list ends with the clear row, so two keywords give three rows, newest first.
        assertEquals(Arrays.asList("星海", "三国", "清空历史"), history(search));

        ListView list = (ListView) search.findViewById(R.id.search_history_listview);
        // Tapping a keyword row only fills the box; no activity starts.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("三国", ((EditText) search.findViewById(R.id.app_search_edit)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The clear row at index 2 empties both the shown list and the table.
        list.performItemClick(list.getChildAt(2), 2, 2);
        pass(100);
        assertEquals(0, list.getCount());
        assertEquals(0, rows().size());

        // back closes the history list, then the screen
        search.findViewById(R.id.search_back).performClick();
        assertEquals(View.GONE, list.getVisibility());
        // With the history already hidden, the second back press finishes the screen.
        search.findViewById(R.id.search_back).performClick();
        assertTrue(search.isFinishing());
    }

    /** A keyword is stored once; rows stored before show up even after a search made first. */
    @Test
    public void historyKeepsEachKeywordOnce() {
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The apostrophe in it's must survive storage; the table rows are compared with the
        // keyword unchanged.
        type(first, "it's");
        type(first, "三国");
        type(first, "it's");
        // Searching it's again adds no row and leaves the table order as first stored.
        assertEquals(Arrays.asList("it's", "三国"), rows());

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(again, "星海");
        type(again, "三国");
        // newest first; a keyword searched again keeps its place
        assertEquals(Arrays.asList("星海", "三国", "it's", "清空历史"), history(again));

        // a row's delete button drops that keyword only
        ListView list = (ListView) again.findViewById(R.id.search_history_listview);
        // Row 0 is 星海, so its delete button leaves the two older keywords in their stored order.
        list.getChildAt(0).findViewById(R.id.search_history_listview_item_del_layout).performClick();
        pass(100);
        assertEquals(Arrays.asList("it's", "三国"), rows());
    }

    /** An empty or blank keyword is refused with a toast: nothing opens and nothing is stored. */
    @Test
    public void emptyKeywordIsRefused() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.app_search_edit);
        // The go button stays hidden while the box is empty and also when it holds only spaces.
        assertEquals(View.GONE, search.findViewById(R.id.app_search_go_layout).getVisibility());
        box.setText("   ");
        assertEquals(View.GONE, search.findViewById(R.id.app_search_go_layout).getVisibility());
        // Enter on whitespace-only text is the refused case: a toast, no screen, no row.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入关键字", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, rows().size());
    }

    /** The preload saves the server's hot words to search_hot.config; the search screen then shows them. */
    @Test
    public void hotWordsFromTheServerReplaceTheAsset() throws Exception {
        InitUtils.initPreloadConfig(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper for ten seconds of virtual time lets delayed preload work run
        // before the file is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        pass(1500);
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "search_hot.config");
        assertTrue(saved.isFile());
        List<String> serverWords = new ArrayList<String>();
        JSONArray result = new JSONObject(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"))
                .getJSONArray("result");
        for (int i = 0; i < result.length(); i++) {
            serverWords.add(result.getJSONObject(i).getString("name"));
        }
        assertEquals(12, serverWords.size());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        List<String> shown = hotWords(search);
        // Only ten of the twelve saved words are shown at once, each taken from the server's list.
        assertEquals(10, shown.size());
        assertTrue(serverWords.containsAll(shown));
        // "换一批" shows another ten of them
        search.findViewById(R.id.search_hot_change_btn).performClick();
        shown = hotWords(search);
        // Compared as a set, so a repeated word would shrink the count below 10.
        assertEquals(10, new HashSet<String>(shown).size());
        assertTrue(serverWords.containsAll(shown));
    }

    /** Types a keyword and presses the keyboard's Enter. */
    private static void type(SearchActivity search, String keyword) {
        enterKeyword(search, keyword);
        pass(100);
    }

    private static List<String> hotWords(SearchActivity search) {
        List<String> words = textList(search.findViewById(R.id.search_hot_layout_id));
        // The change-batch button sits in the same layout, so its label is dropped from the word
        // list.
        words.remove("换一批");
        return words;
    }

    /** Taps the box and reads the history list as shown. */
    private static List<String> history(SearchActivity search) {
        search.findViewById(R.id.app_search_edit).performClick();
        pass(300);
        ListView list = (ListView) search.findViewById(R.id.search_history_listview);
        // The tap must have revealed the history list before its rows are read.
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), R.id.search_history_listview_item_name));
        }
        return shown;
    }

    /** Keywords in search_history_table, in row order. */
    private static List<String> rows() {
        List<String> names = new ArrayList<String>();
        // No ORDER BY is given, so rows come back in SQLite's scan order.
        android.database.Cursor c = Env.dbHelper.getReadableDatabase().rawQuery("SELECT name FROM search_history_table",
                null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        // Closed before returning so each call releases its cursor.
        c.close();
        return names;
    }
}
