/*
 * Opens the About screen, checks the shown version, and follows the account twice through the test
 * server: the first tap must sign in and post the follow, the second must only report that the
 * follow already exists.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestCase {

    @Test
    public void showsTheVersionAndFollowsUsOnSina() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.personal_about_tv_current_version)).getText().toString());

        // Not yet authorised: the Sina sign-in runs first, then the follow.
        about.findViewById(R.id.personal_about_iv_attentionUs).performClick();
        pass(1500);
        assertEquals("关注成功", toast());
        // The request log proves the follow reached the friendships endpoint, not just that a
        // toast was shown.
        assertTrue(server.getRequestLog().contains("POST /api.weibo.com/2/friendships/create.json"));
        about.findViewById(R.id.personal_about_iv_attentionUs).performClick();
        pass(1000);
        assertEquals("已经添加过关注", toast());
    }
}
