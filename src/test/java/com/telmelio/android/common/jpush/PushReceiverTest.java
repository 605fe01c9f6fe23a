/*
 * Feeds push messages through JPushInterface.deliver and checks which screen each message's link
 * opens. Gift, app, article and topic links carry their trailing id as key_id. A webview-url link
 * carries its percent-decoded address as key_url, a plain http link passes through unchanged, and
 * plain text opens nothing. Every opened intent is tagged with key_boolean and the message id
 * under jpush_id, and the gift page saves that id as last_opened in the jpush preferences once set
 * up.
 */
package com.telmelio.android.common.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;
import com.telmelio.android.information.InformationArticleActivity;
import com.telmelio.android.recommened.special.SpecialTopicTerminalActivity;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushReceiverTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anOpenedMessageOpensThePageItsLinkNamesAndIsReported() {
        // deliver is expected to report true for a message whose link it recognises.
        assertTrue(JPushInterface.deliver(app, "m1", "mgbabybrowser://gift-terminal/1"));
        Intent page = opened(GiftTerminalActivity.class, "m1");
        assertEquals("1", page.getStringExtra("key_id"));

        Robolectric.buildActivity(GiftTerminalActivity.class, page).setup();
        assertEquals("m1", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("last_opened", null));
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() {
        JPushInterface.deliver(app, "m2", "mgbabybrowser://app-terminal/2");
        assertEquals("2", opened(GameTerminalActivity.class, "m2").getStringExtra("key_id"));
        JPushInterface.deliver(app, "m3", "mgbabybrowser://article-terminal/1");
        assertEquals("1", opened(InformationArticleActivity.class, "m3").getStringExtra("key_id"));
        JPushInterface.deliver(app, "m4", "mgbabybrowser://topic-terminal/2");
        assertEquals("2", opened(SpecialTopicTerminalActivity.class, "m4").getStringExtra("key_id"));

        // The address after webview-url/ is percent-encoded; key_url holds it decoded, so
        // %3A%2F%2F becomes :// and %3F becomes ?.
        JPushInterface.deliver(app, "m5", "mgbabybrowser://webview-url/http%3A%2F%2Fgame.games-site.example%2Fsy%2Fnews%3Fa%3D1");
        Intent web = opened(PushWebViewActivity.class, "m5");
        assertEquals("http://game.games-site.example/sy/news?a=1", web.getStringExtra("key_url"));
        assertTrue(web.getBooleanExtra("pushMessage", false));
        // A bare http link is not decoded, so the + in a+b stays rather than turning into a space.
        JPushInterface.deliver(app, "m6", "http://game.games-site.example/sy/a+b");
        assertEquals("http://game.games-site.example/sy/a+b", opened(PushWebViewActivity.class, "m6").getStringExtra("key_url"));

        // Text with no link starts no activity, even after 100 ms of app time.
        JPushInterface.deliver(app, "m7", "今晚八点开服");
        pass(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The page the message opened, marked as opened from push message id. */
    private Intent opened(Class<? extends Activity> screen, String id) {
        // Lets 100 ms of app time run so the page start has happened before the started intent is
        // read.
        pass(100);
        Intent page = started(screen);
        assertTrue(page.getBooleanExtra("key_boolean", false));
        assertEquals(id, page.getStringExtra("jpush_id"));
        return page;
    }
}
