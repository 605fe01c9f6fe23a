/*
 * Walks the account binding screen through binding and unbinding both Sina and QQ, checking the
 * unbind buttons' visibility, the toasts and what MFSnsUtil reports as authorised. The unbind
 * views are looked up once and held, so each visibility check reads the same views the activity
 * updates.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.velrelin.android.develop.sns.MFSnsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BindAccountActivityTest extends AppTestCase {

    @Test
    public void bindsAndUnbindsSinaAndQq() {
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        View unbindSina = bind.findViewById(R.id.personal_bind_account_iv_unbind_sina);
        View unbindQq = bind.findViewById(R.id.personal_bind_account_iv_unbind_qq);
        assertEquals(View.GONE, unbindSina.getVisibility());
        assertEquals(View.GONE, unbindQq.getVisibility());

        bind.findViewById(R.id.personal_bind_account_ll_bind_sina).performClick();
        pass(1500);
        assertEquals("已绑定分享到新浪微博", toast());
        assertEquals(View.VISIBLE, unbindSina.getVisibility());
        // The stored open user for id 1 carries the nickname the Sina bind fetched; a second tap
        // on bound Sina answers at once, so no pass is needed before its toast.
        assertTrue(MFSnsUtil.getOpenUser(bind, 1).getNickname().startsWith("微博用户"));
        bind.findViewById(R.id.personal_bind_account_ll_bind_sina).performClick();
        assertEquals("已绑定", toast());

        bind.findViewById(R.id.personal_bind_account_ll_bind_qq).performClick();
        pass(1500);
        assertEquals("已绑定分享到QQ", toast());
        assertEquals(View.VISIBLE, unbindQq.getVisibility());
        // Binding QQ must authorise both ids 3 and 2, and unbinding must clear both.
        assertTrue(MFSnsUtil.isAuthorized(bind, 3) && MFSnsUtil.isAuthorized(bind, 2));
        assertTrue(MFSnsUtil.getOpenUser(bind, 3).getNickname().startsWith("QQ用户"));

        unbindSina.performClick();
        assertEquals("注销成功", toast());
        assertEquals(View.GONE, unbindSina.getVisibility());
        assertFalse(MFSnsUtil.isAuthorized(bind, 1));
        unbindQq.performClick();
        assertEquals(View.GONE, unbindQq.getVisibility());
        assertFalse(MFSnsUtil.isAuthorized(bind, 3) || MFSnsUtil.isAuthorized(bind, 2));
    }
}
