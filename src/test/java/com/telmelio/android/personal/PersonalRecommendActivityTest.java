/*
 * Checks that the entry on the personal tab's title bar opens PersonalRecommendActivity. Opening
 * it must raise the server's app-recommend counter by exactly one. Its WebView must load the
 * server's recommendApps page with JavaScript enabled.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PersonalRecommendActivityTest extends AppTestCase {

    @Test
    public void opensTheServersRecommendedAppsPageFromThePersonalTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Tab index 4 is the personal tab, whose title bar holds the entry clicked below.
        showTab(main.get(), 4);
        pass(1000);
        // Read just before the click, so the later check counts only the visit made by opening
        // this screen.
        int visits = server.getCounter(String.valueOf(Config.COUNT_APP_RECOMMENED));
        main.get().findViewById(R.id.app_mian_top_banner_right_layout1).performClick();
        PersonalRecommendActivity recommend = follow(PersonalRecommendActivity.class).get();
        pass(500);
        assertEquals(visits + 1, server.getCounter(String.valueOf(Config.COUNT_APP_RECOMMENED)));

        WebView web = (WebView) recommend.findViewById(R.id.personal_recommend_wv);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.url() + "/game.games-site.example/sy/personal/recommendApps", url);
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
