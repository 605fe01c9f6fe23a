/*
 * Tests an article's comment list: paging, sort order, the once-a-day support and the row popup.
 * open starts the comments screen for a URL and title through the base class and keeps its list.
 * stored finds a comment in the server's copy by its content, and that copy is the reference for
 * support counts. The support rule is checked against a local support_comment record from an
 * earlier day.
 */
package com.telmelio.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.model.Comment;
import com.telmelio.android.common.utils.DataBaseUtils;

import org.json.JSONObject;
import org.junit.Test;

public class InformationCommentsFragmentTest extends NewsTestCase {

    /**
     * Article 3 has more than one page of comments, and article 1 is used for the popup test.
     */
    static final String ARTICLE_3 = "http://game.games-site.example/sy/info/3.html";
    static final String ARTICLE_1 = "http://game.games-site.example/sy/info/1.html";

    private Activity activity;
    private ListView list;

    private void open(String url, String title) {
        activity = openComments(url, title);
        list = (ListView) activity.findViewById(R.id.information_article_comments_lv);
    }

    @Test
    public void commentsPageTurnOrderAndTakeOneSupport() {
        open(ARTICLE_3, "星海远征版本更新：新舰船与星域开放");
        // Page 1 holds 20 rows, newest first, so floor 21 comes before floor 20.
        assertEquals(20, rowCount(list));
        assertTrue(texts(list), texts(list).indexOf("21楼|读者21|") < texts(list).indexOf("20楼|读者20|"));

        // pulled up at the end while the network is gone, the list offers to load page 2 on a tap
        View root = activity.getWindow().getDecorView();
        String address = Interface.ARTICLE_COMMENTS_LIST;
        // With the address on a refused port, pulls at the end fail and the footer offers
        // tap-to-load; the loop stops on that text or after 12 drags.
        Interface.ARTICLE_COMMENTS_LIST = "http://127.0.0.1:1/";
        try {
            for (int i = 0; i < 12 && !texts(list).contains("点击加载更多"); i++) {
                drag(root, 400, 60);
                pass(500);
            }
        } finally {
            Interface.ARTICLE_COMMENTS_LIST = address;
        }
        // The failed loads add no rows. The tap, made after the address is restored, loads page 2
        // with reverse=0, page size 20 and page number 2, and adds the 21st comment.
        assertEquals(20, rowCount(list));
        tapOn(row(list, "点击加载更多"));
        pass(1000);
        assertEquals(21, rowCount(list));
        assertTrue(server.getRequestLog().toString().contains("&reverse=0&pageSize=20&pageNo=2&sign="));

        // the order button turns the list oldest first, from page 1
        ViewGroup order = (ViewGroup) activity.findViewById(R.id.app_top_banner_right_layout1);
        // The order button's first child switches to oldest first and reloads from page 1, so the
        // count is back to 20. setSelection(0) brings floors 1 and 2 into the rendered rows.
        tapOn(order.getChildAt(0));
        pass(1500);
        assertEquals(20, rowCount(list));
        list.setSelection(0);
        pass(200);
        assertTrue(texts(list), texts(list).indexOf("1楼|读者1|") < texts(list).indexOf("2楼|读者2|"));

        // 顶 counts once: the row and the server count one more, a second 顶 only says so
        int support = stored(ARTICLE_3, "第1条读者留言。").optInt("support");
        tapOn(row(list, "第1条读者留言。").findViewById(R.id.comments_item_btn_ding));
        pass(800);
        assertEquals(support + 1, stored(ARTICLE_3, "第1条读者留言。").optInt("support"));
        assertTrue(texts(row(list, "第1条读者留言。")).endsWith("顶|" + (support + 1) + "|"));
        // A second support is refused with a toast, and the server count stays one higher than
        // before.
        tapOn(row(list, "第1条读者留言。").findViewById(R.id.comments_item_btn_ding));
        pass(800);
        assertTrue(toast(), toast().contains("今天已经顶过了这条评论了"));
        assertEquals(support + 1, stored(ARTICLE_3, "第1条读者留言。").optInt("support"));
    }

    @Test
    public void supportGivenOnAnEarlierDayNoLongerCounts() {
        JSONObject comment = stored(ARTICLE_3, "第2条读者留言。");
        open(ARTICLE_3, "星海远征版本更新：新舰船与星域开放");
        // A support record dated long before today must not block today's support; the order tap
        // reloads the list after the insert.
        DataBaseUtils.insert("support_comment", new String[] {comment.optString("id"), "2000-01-01"});
        tapOn(activity.findViewById(R.id.app_top_banner_right_layout1));
        pass(1500);
        int support = stored(ARTICLE_3, "第2条读者留言。").optInt("support");
        tapOn(row(list, "第2条读者留言。").findViewById(R.id.comments_item_btn_ding));
        pass(800);
        assertEquals(support + 1, stored(ARTICLE_3, "第2条读者留言。").optInt("support"));
    }

    @Test
    public void rowPopupSupportsOrRepliesAndBackClosesIt() {
        open(ARTICLE_1, "幻剑奇缘开测前瞻：五大门派全解析");
        JSONObject comment = stored(ARTICLE_1, "丹鼎派好像很适合我。");
        int support = comment.optInt("support");

        // Tapping a row's content opens the popup; its support entry counts once and closes the
        // popup.
        tapOn(row(list, "丹鼎派好像很适合我。").findViewById(R.id.comments_item_tv_content));
        pass(300);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.comments_item_dialog_layout_ding).performClick();
        pass(800);
        assertFalse(popup.isShowing());
        assertEquals(support + 1, stored(ARTICLE_1, "丹鼎派好像很适合我。").optInt("support"));

        tapOn(row(list, "丹鼎派好像很适合我。").findViewById(R.id.comments_item_tv_content));
        pass(300);
        assertTrue(popup.isShowing());
        // keys: back closes the popup first, a volume key leaves the screen as it is
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());

        tapOn(row(list, "丹鼎派好像很适合我。").findViewById(R.id.comments_item_tv_content));
        pass(300);
        // The reply entry starts the writer with the comment as a Serializable extra, plus the
        // article's URL and title.
        popup.getContentView().findViewById(R.id.comments_item_dialog_layout_write).performClick();
        Intent write = started(InformationWriteCommentActivity.class);
        assertEquals(comment.optString("id"), ((Comment) write.getSerializableExtra("comment")).getId());
        assertEquals(ARTICLE_1, write.getStringExtra("key_url"));
        assertEquals("幻剑奇缘开测前瞻：五大门派全解析", write.getStringExtra("key_title"));

        // With no popup open, back finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
