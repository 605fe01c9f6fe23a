/*
 * Checks writing a game comment. The first test writes one from the comment list with three stars,
 * then asks the server for the new average. It reopens the write screen with the same intent to
 * see the stored rating and pulls the list down to find the comment on top. The second test checks
 * refusals: empty text sends no request, and a zero rating is sent but rejected by the server.
 * Ticking the sign-by-name box without a login opens the login page and unticks it on cancel.
 */
package com.telmelio.android.recommened.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.personal.PersonalLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AppWriteCommentsActivityTest extends AppTestCase {

    @Test
    public void writtenCommentAndScoreComeBackFromTheServer() throws Exception {
        Activity comments = Robolectric.buildActivity(AppCommentsActivity.class,
                new Intent().putExtra("key_id", "6")).setup().get();
        pass(1500);
        comments.findViewById(R.id.game_comments_tv_write_comment).performClick();
        Intent intent = nextStarted();
        Activity write = Robolectric.buildActivity(AppWriteCommentsActivity.class, intent).setup().get();
        pass(1000);
        RatingBar stars = (RatingBar) write.findViewById(R.id.game_write_comment_rt_score);
        // Without a login, the page starts at five stars and shows the anonymous user name.
        assertEquals(5f, stars.getRating(), 0);
        assertEquals("米牛游戏网友", ((TextView) write.findViewById(R.id.game_write_comment_tv_user_name)).getText());

        // A tap at 55% of the width lands on the third of five stars, so the rating becomes 3.
        tap(stars, stars.getWidth() * 0.55f, stars.getHeight() / 2);
        assertEquals(3f, stars.getRating(), 0);
        ((EditText) write.findViewById(R.id.game_write_comment_et_content)).setText("宠物很可爱，就是关卡少了点");
        write.findViewById(R.id.app_top_banner_right_layout1).performClick();
        pass(1500);
        assertEquals("发表成功", toast());
        // A successful post closes the page.
        assertTrue(write.isFinishing());

        // the server has the comment and a new average ([5, 4] and now 3); the page shows the grade next time
        JSONObject score = call("GET", "/game.games-site.example/sy/app/score?gameId=6&accountId=&macCode=" + Env.mofangDevId, null);
        // The stored grades were 5 and 4, so with the new 3 the average is 12 / 3 = 4.0.
        assertEquals("4.0", score.getJSONArray("result").getJSONObject(0).getString("gradeAvg"));
        Activity again = Robolectric.buildActivity(AppWriteCommentsActivity.class, intent).setup().get();
        pass(1000);
        // A fresh page for the same game shows the rating given before, not the default 5.
        assertEquals(3f, ((RatingBar) again.findViewById(R.id.game_write_comment_rt_score)).getRating(), 0);

        // back on the list, pulling down brings the new comment on top
        ListView list = (ListView) comments.findViewById(R.id.game_comments_lv);
        drag(list, 10, 410);
        pass(1500);
        assertEquals("宠物很可爱，就是关卡少了点", rowText(list, 0, R.id.comments_item_tv_content));
    }

    @Test
    public void emptyTextNoScoreAndNamedWithoutLoginAreRefused() {
        Activity write = Robolectric.buildActivity(AppWriteCommentsActivity.class,
                new Intent().putExtra("key_id", "8")).setup().get();
        pass(1000);
        // Log size before the submit, so the check below proves that empty text sends nothing.
        int sent = server.getRequestLog().size();
        write.findViewById(R.id.app_top_banner_right_layout1).performClick();
        pass(500);
        assertEquals("说点什么吧~", toast());
        assertEquals(sent, server.getRequestLog().size());

        // no star given: the server says why and the page stays
        ((RatingBar) write.findViewById(R.id.game_write_comment_rt_score)).setRating(0);
        ((EditText) write.findViewById(R.id.game_write_comment_et_content)).setText("还没玩");
        write.findViewById(R.id.app_top_banner_right_layout1).performClick();
        pass(1500);
        assertEquals("请先评分", toast());
        assertFalse(write.isFinishing());
        // The rejected comment must not be stored under the game's page URL.
        assertTrue(server.getComments("http://game.games-site.example/sy/8.html").isEmpty());

        // signing the comment needs a login: the login page opens, and coming back without one unticks the box
        CheckBox named = (CheckBox) write.findViewById(R.id.game_write_comment_btn_login);
        named.performClick();
        Intent login = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(PersonalLoginActivity.class.getName(), login.getComponent().getClassName());
        // RESULT_CANCELED with no data stands for leaving the login page without logging in.
        shadowOf(write).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertFalse(named.isChecked());
        assertEquals("米牛游戏网友", ((TextView) write.findViewById(R.id.game_write_comment_tv_user_name)).getText());
    }
}
