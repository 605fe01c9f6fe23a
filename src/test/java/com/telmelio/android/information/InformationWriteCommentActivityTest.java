/*
 * Tests the comment writer: an anonymous comment posted from the comments screen, a named reply
 * that goes through the login screen first, and refusal of empty text. openWriter builds the
 * activity from an intent and waits briefly. submit types the text, taps the send button and waits
 * for the post. Server results are checked through stored and server.getComments, and the screen's
 * reaction through toasts and whether the writer finishes.
 */
package com.telmelio.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.Comment;
import com.telmelio.android.personal.PersonalLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class InformationWriteCommentActivityTest extends NewsTestCase {

    static final String ARTICLE_2 = "http://game.games-site.example/sy/info/2.html";
    static final String TITLE_2 = "极速飞车手：新手漂移技巧指南";

    /**
     * The short wait lets the writer settle after setup before its views are read.
     */
    private static Activity openWriter(Intent intent) {
        Activity activity = Robolectric.buildActivity(InformationWriteCommentActivity.class, intent).setup().get();
        pass(100);
        return activity;
    }

    private static void submit(Activity writer, String text) {
        ((EditText) writer.findViewById(R.id.write_article_comment_et_content)).setText(text);
        tapOn(writer.findViewById(R.id.app_top_banner_right_layout1));
        pass(1000);
    }

    @Test
    public void anonymousCommentIsPostedAndShowsInTheList() {
        Activity comments = openComments(ARTICLE_2, TITLE_2);
        // The write link starts the writer; nextStarted returns that intent, and the writer is
        // built from it.
        tapOn(comments.findViewById(R.id.information_article_comments_tv_write_comment));
        pass(100);
        Activity writer = openWriter(nextStarted());

        submit(writer, "漂移入门讲得很清楚");
        assertTrue(toast(), toast().contains("发表成功"));
        assertTrue(writer.isFinishing());
        JSONObject posted = stored(ARTICLE_2, "漂移入门讲得很清楚");
        // With no login, the post is stored under the anonymous nickname.
        assertEquals("匿名网友", posted.optString("nickName"));

        // back on the list, a pull down shows it first
        ListView list = (ListView) comments.findViewById(R.id.information_article_comments_lv);
        // A pull down reloads the list, and the new comment must come before the older seed
        // comment.
        drag(comments.getWindow().getDecorView(), 100, 440);
        frames(comments.getWindow().getDecorView(), 1500);
        String shown = texts(list);
        assertTrue(shown, shown.contains("|匿名网友|漂移入门讲得很清楚|"));
        assertTrue(shown, shown.indexOf("漂移入门讲得很清楚") < shown.indexOf("技巧很实用，谢谢分享。"));
    }

    @Test
    public void namedReplyGoesThroughTheLoginScreen() throws Exception {
        JSONObject quoted = stored(ARTICLE_2, "技巧很实用，谢谢分享。");
        // The quoted comment is built from the server's JSON by getItemBean and passed as the
        // comment extra, so the writer shows its author and text.
        Activity writer = openWriter(new Intent().putExtra("key_url", ARTICLE_2).putExtra("key_title", TITLE_2)
                .putExtra("comment", (Comment) new Comment().getItemBean(quoted)));
        assertTrue(texts(writer.getWindow().getDecorView()), texts(writer.getWindow().getDecorView())
                .contains("漂移达人|技巧很实用，谢谢分享。|"));
        CheckBox named = (CheckBox) writer.findViewById(R.id.write_article_comment_btn_login);
        TextView name = (TextView) writer.findViewById(R.id.write_article_comment_tv_user_name);

        // not logged in: 实名 opens the login screen; coming back without logging in undoes it
        tapOn(named);
        pass(100);
        ShadowActivity.IntentForResult login = shadowOf(writer).getNextStartedActivityForResult();
        assertEquals(PersonalLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);
        shadowOf(writer).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(named.isChecked());
        assertEquals("米牛游戏网友", name.getText().toString());

        tapOn(named);
        pass(100);
        login = shadowOf(writer).getNextStartedActivityForResult();
        // The login intent runs in a real activity, and its result code is fed back to the writer,
        // which then checks the box and shows the logged-in name.
        Activity loginScreen = Robolectric.buildActivity(PersonalLoginActivity.class, login.intent).setup().get();
        logIn(loginScreen, "tester", "pass1234");
        pass(1500);
        assertTrue(loginScreen.isFinishing());
        shadowOf(writer).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);
        assertTrue(named.isChecked());
        assertEquals("测试玩家", name.getText().toString());

        submit(writer, "同意，漂移要多练");
        JSONObject posted = stored(ARTICLE_2, "同意，漂移要多练");
        assertEquals("测试玩家", posted.optString("nickName"));
        // The post carries the logged-in name and a replyRef pointing at the quoted comment's id.
        assertEquals(quoted.optString("id"), posted.getJSONObject("replyRef").optString("id"));
    }

    @Test
    public void emptyCommentIsRefused() {
        Activity writer = openWriter(new Intent().putExtra("key_url", ARTICLE_2).putExtra("key_title", TITLE_2));
        int before = server.getComments(ARTICLE_2).size();
        // Empty text and blank text get different toasts; neither finishes the writer or adds a
        // comment on the server.
        submit(writer, "");
        assertTrue(toast(), toast().contains("说点什么吧~"));
        submit(writer, "   ");
        assertTrue(toast(), toast().contains("评论内容不能为空"));
        assertFalse(writer.isFinishing());
        assertEquals(before, server.getComments(ARTICLE_2).size());
    }
}
