/*
 * Checks that games followed from their detail pages appear in the follow list, and that
 * unfollowing one from there removes it once the result comes back. The test follows two games
 * through GameTerminalActivity and records the server's visit counter for the follow screen. It
 * then opens PersonalMyFocusActivity and checks its row texts. Finally it opens the first row's
 * game for result, toggles follow off there, and hands the terminal's result code and intent back
 * to the focus screen.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PersonalMyFocusActivityTest extends AppTestCase {

    /** Taps the follow button on the game's detail page. */
    private static GameTerminalActivity toggleFollow(GameTerminalActivity terminal) {
        pass(1000);
        // The same button follows and unfollows. On an unfollowed game it shows the follow toast,
        // on a followed one the unfollow toast, as the assertions at each call site expect.
        terminal.findViewById(R.id.app_top_banner_right_layout2).performClick();
        return terminal;
    }

    @Test
    public void listsTheGamesFollowedOnDetailPagesAndDropsAnUnfollowedOne() {
        Intent intent = new Intent().putExtra("key_id", "2");
        toggleFollow(Robolectric.buildActivity(GameTerminalActivity.class, intent).setup().get());
        assertEquals("已关注", toast());
        // putExtra changes and returns the same Intent, so the first intent object now carries
        // key_id 3 as well. The first activity was already built from it.
        toggleFollow(Robolectric.buildActivity(GameTerminalActivity.class, intent.putExtra("key_id", "3")).setup().get());
        // Read after both follows but before the focus screen opens, so the later visits + 1 check
        // counts only that screen's visit.
        int visits = server.getCounter(String.valueOf(Config.COUNT_MY_ATTENTION));

        PersonalMyFocusActivity focus = Robolectric.buildActivity(PersonalMyFocusActivity.class).setup().get();
        pass(1500);
        ListView list = (ListView) focus.findViewById(R.id.personal_my_focus_activity_lv);
        String shown = everyRowTexts(list);
        // Each expected string ends in |, the separator everyRowTexts puts between a row's texts,
        // so every name must match a whole field.
        assertTrue(shown, shown.contains("糖果消消乐园|") && shown.contains("有新礼包：|糖果消消乐园激活码|")
                && shown.contains("铁骑三国志|"));
        assertEquals(visits + 1, server.getCounter(String.valueOf(Config.COUNT_MY_ATTENTION)));

        // Open a followed game, unfollow it there and come back.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row starts the game page for result, which is what lets receiveResult hand the
        // outcome back below.
        ShadowActivity.IntentForResult opened = shadowOf(focus).getNextStartedActivityForResult();
        assertEquals(GameTerminalActivity.class.getName(), opened.intent.getComponent().getClassName());
        GameTerminalActivity terminal = toggleFollow(
                Robolectric.buildActivity(GameTerminalActivity.class, opened.intent).setup().get());
        assertEquals("已取消关注", toast());
        // Passes back the terminal's own result code and intent, as returning from it would; the
        // list check below follows this delivery.
        shadowOf(focus).receiveResult(opened.intent, shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());
        pass(300);
        shown = everyRowTexts(list);
        assertFalse(shown, shown.contains("糖果消消乐园"));
        assertTrue(shown, shown.contains("铁骑三国志|"));
    }
}
