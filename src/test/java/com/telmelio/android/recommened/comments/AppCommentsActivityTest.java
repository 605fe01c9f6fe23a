package com.telmelio.android.recommened.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppCommentsActivityTest extends AppTestCase {

    @Test
    public void commentsOfAGamePageAndTurnTheirOrder() throws Exception {
        for (int i = 1; i <= 22; i++) {
            postComment("12", "第" + i + "条评论");
        }
        Activity game = start(GameTerminalActivity.class, new Intent().putExtra("key_id", "12"));
        game.findViewById(R.id.game_terminal_fragment_layout_evaluation_layout).performClick();
        Activity comments = Robolectric.buildActivity(AppCommentsActivity.class, nextStarted()).setup().get();
        pass(1500);
        ListView list = (ListView) comments.findViewById(R.id.game_comments_lv);
        // newest first, 20 a page
        assertEquals(20, rowCount(list));
        assertEquals("第22条评论", rowText(list, 0, R.id.comments_item_tv_content));
        assertEquals("22楼", rowText(list, 0, R.id.comments_item_tv_floor));
        assertEquals("匿名网友", rowText(list, 0, R.id.comments_item_tv_username));

        loadMore(list);
        assertEquals(22, rowCount(list));
        assertEquals("第1条评论", rowText(list, 21, R.id.comments_item_tv_content));

        // the title bar's check box turns the order: oldest first, from page 1 again
        CheckBox order = (CheckBox) ((LinearLayout) comments.findViewById(R.id.app_top_banner_right_layout1)).getChildAt(0);
        order.performClick();
        pass(1500);
        assertEquals(20, rowCount(list));
        assertEquals("1楼", rowText(list, 0, R.id.comments_item_tv_floor));
        assertNotNull(lastRequest("reverse=1"));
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
        assertEquals(20, rowCount(list));

        String thread = "comment/list?url=http%3A%2F%2Fgame.games-site.example%2Fsy%2F11.html";
        server.failNext(thread);
        drag(list, 10, 410);
        pass(1500);
        assertEquals(20, rowCount(list));
        server.failNext(thread);
        loadMore(list);
        assertEquals(20, rowCount(list));
        // the next tap on the footer asks for page 2 again, and gets it
        loadMore(list);
        assertEquals(21, rowCount(list));
        assertEquals("迷宫第1条", rowText(list, 20, R.id.comments_item_tv_content));
    }

    /** Scrolls to the end and taps the footer, as a reader does for the next page. */
    private static void loadMore(ListView list) {
        // the last comment at the top, the footer under it
        list.setSelection(list.getCount() - 2);
        pass(300);
        tapFooter(list);
        pass(1500);
    }

    /** Another reader's comment on the game, sent to the server as the app sends one. */
    private static void postComment(String gameId, String content) throws Exception {
        send("POST", "/game.games-site.example/sy/comment/write", "anonymous=1&url="
                + URLEncoder.encode("http://game.games-site.example/sy/" + gameId + ".html", "UTF-8")
                + "&content=" + URLEncoder.encode(content, "UTF-8"));
    }
}
