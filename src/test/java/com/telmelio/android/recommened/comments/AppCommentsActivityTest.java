package com.telmelio.android.recommened.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.recommened.RecommenedFragmentTest;
import com.telmelio.android.recommened.terminal.GameTerminalActivityTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppCommentsActivityTest extends AppTestCase {

    @Test
    public void commentsOfAGamePageAndTurnTheirOrder() throws Exception {
        for (int i = 1; i <= 22; i++) {
            postComment("12", "第" + i + "条评论");
        }
        Activity game = GameTerminalActivityTest.open("12");
        game.findViewById(R.id.game_terminal_fragment_layout_evaluation_layout).performClick();
        Activity comments = Robolectric.buildActivity(AppCommentsActivity.class,
                RecommenedFragmentTest.nextStarted(game)).setup().get();
        pass(1500);
        ListView list = (ListView) comments.findViewById(R.id.game_comments_lv);
        // newest first, 20 a page
        assertEquals(20, rows(list));
        assertEquals("第22条评论", row(list, 0, R.id.comments_item_tv_content));
        assertEquals("22楼", row(list, 0, R.id.comments_item_tv_floor));
        assertEquals("匿名网友", row(list, 0, R.id.comments_item_tv_username));

        loadMore(list);
        assertEquals(22, rows(list));
        assertEquals("第1条评论", row(list, 21, R.id.comments_item_tv_content));

        // the title bar's check box turns the order: oldest first, from page 1 again
        CheckBox order = (CheckBox) ((LinearLayout) comments.findViewById(R.id.app_top_banner_right_layout1)).getChildAt(0);
        order.performClick();
        pass(1500);
        assertEquals(20, rows(list));
        assertEquals("1楼", row(list, 0, R.id.comments_item_tv_floor));
        assertTrue(RecommenedFragmentTest.requested("reverse=1"));
    }

    @Test
    public void failedPullsLeaveTheListReadyForTheNextOne() throws Exception {
        for (int i = 1; i <= 21; i++) {
            postComment("11", "迷宫第" + i + "条");
        }
        Activity comments = Robolectric.buildActivity(AppCommentsActivity.class,
                new Intent().putExtra("key_id", "11")).setup().get();
        pass(1500);
        ListView list = (ListView) comments.findViewById(R.id.game_comments_lv);
        assertEquals(20, rows(list));

        String thread = "comment/list?url=http%3A%2F%2Fgame.games-site.example%2Fsy%2F11.html";
        server.failNext(thread);
        RecommenedFragmentTest.drag(list, 10, 400);
        pass(1500);
        assertEquals(20, rows(list));
        server.failNext(thread);
        loadMore(list);
        assertEquals(20, rows(list));
        // the next tap on the footer asks for page 2 again, and gets it
        loadMore(list);
        assertEquals(21, rows(list));
        assertEquals("迷宫第1条", row(list, 20, R.id.comments_item_tv_content));
    }

    /** Scrolls to the end and taps the footer, as a reader does for the next page. */
    static void loadMore(ListView list) {
        // the last comment at the top, the footer under it
        list.setSelection(list.getCount() - 2);
        pass(300);
        View footer = list.getChildAt(list.getChildCount() - 1);
        ((android.view.ViewGroup) footer).getChildAt(0).performClick();
        pass(1500);
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - 2;
    }

    /** A text of the comment at position (the list's header counts as position 0). */
    static String row(ListView list, int position, int id) {
        list.setSelection(position + 1);
        pass(100);
        View item = list.getChildAt(position + 1 - list.getFirstVisiblePosition());
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Another reader's comment on the game, sent to the server as the app sends one. */
    static void postComment(String gameId, String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/game.games-site.example/sy/comment/write")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("anonymous=1&url=" + URLEncoder.encode("http://game.games-site.example/sy/" + gameId + ".html", "UTF-8")
                + "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
