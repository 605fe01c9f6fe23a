/*
 * Exercises the settings screen in three tests. The first clicks each switch and checks the stored
 * preference, the toast and the matching Env flag, and checks that the push switch drives a
 * stopped flag in the jpush preferences. The second writes a 300 KB log so the cache is not empty,
 * then clears it through a confirmation dialog. The third walks the entries reached from the
 * personal tab: account binding, feedback, about and logout, where logout first needs a login.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.pcgroup.android.framework.cache.CacheManager;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.utils.SettingUtils;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.main.MainActivity;
import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PersonalSettingsActivityTest extends AppTestCase {

    @Test
    public void eachSwitchIsStoredAndMirroredAndPushReachesThePushService() {
        PersonalSettingsActivity settings = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        SharedPreferences stored = settings.getSharedPreferences(SettingUtils.SETTING_MSG, 0);
        // ids and keys are parallel arrays: ids[i] is the toggle whose state is stored under
        // keys[i], so both must keep the same order. Key spellings are used as they stand.
        int[] ids = {R.id.personal_settings_btn_notify_if_no_wifi, R.id.personal_settings_btn_delete_apk,
                R.id.personal_settings_btn_article_gesture, R.id.personal_settings_btn_push_msg};
        String[] keys = {"no_wifi_download_prompt", "auto_delete_apk", "open_articlr_gesture", "open_push_msg"};
        for (int i = 0; i < ids.length; i++) {
            ToggleButton toggle = (ToggleButton) settings.findViewById(ids[i]);
            boolean was = toggle.isChecked();
            toggle.performClick();
            // The default given to getBoolean is the old state, so a key that was never written
            // fails the check instead of passing by chance.
            assertEquals(keys[i], !was, stored.getBoolean(keys[i], was));
            // The toast reports the new state, so a toggle that was on answers 已关闭.
            assertEquals(was ? "已关闭" : "已开启", toast());
        }
        assertEquals(stored.getBoolean(keys[0], false), Env.isNoWifiDownload);
        assertEquals(stored.getBoolean(keys[1], true), Env.isAutoDeleteApk);
        assertEquals(stored.getBoolean(keys[2], true), Env.isOpenArticleGesture);
        SharedPreferences push = settings.getSharedPreferences("jpush", 0);
        // Two rounds cover both states. Each round checks that the push flag and the jpush stopped
        // flag are opposite, then clicks to flip them for the next round.
        for (int i = 0; i < 2; i++) {
            assertEquals(stored.getBoolean(keys[3], true), Env.isOpenPushMsg);
            assertEquals(!Env.isOpenPushMsg, push.getBoolean("stopped", false));
            settings.findViewById(ids[3]).performClick();
        }

        // Auto-install needs a rooted phone; this one is not.
        ToggleButton autoInstall = (ToggleButton) settings.findViewById(R.id.personal_settings_btn_auto_install);
        autoInstall.performClick();
        assertEquals("手机未root", toast());
        // The refused toggle must not stay checked after the 手机未root toast.
        assertFalse(autoInstall.isChecked());
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        CacheManager.logDir.mkdirs();
        File log = new File(CacheManager.logDir, "old.log");
        FileOutputStream out = new FileOutputStream(log);
        // 300 * 1024 = 307200 zero bytes make the cache non-empty before the screen reads its
        // size.
        out.write(new byte[300 * 1024]);
        out.close();
        PersonalSettingsActivity settings = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.personal_settings_tv_cache_size);
        assertNotEquals("0.0M", size.getText().toString());
        assertTrue(size.getText().toString().endsWith("M"));

        settings.findViewById(R.id.personal_settings_ll_clear_cache).performClick();
        // Clearing goes through a confirmation dialog, which confirm() accepts.
        confirm();
        pass(1500);
        assertEquals("0.0M", size.getText().toString());
        assertFalse(log.exists());
        // A second clear with nothing left is answered by the 暂无缓存 toast directly, without a
        // confirm step.
        settings.findViewById(R.id.personal_settings_ll_clear_cache).performClick();
        assertEquals("暂无缓存", toast());
    }

    @Test
    public void entriesLeadToBindingFeedbackAboutAndLogout() {
        // A waiting feedback reply for this device is what the suggestion mark checked below
        // reflects.
        server.addFeedbackReply(Mofang.getDevId(RuntimeEnvironment.getApplication()), "感谢支持");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        showTab(main.get(), 4);
        pass(1000);
        main.get().findViewById(R.id.app_mian_top_banner_right_layout2).performClick();
        ActivityController<PersonalSettingsActivity> controller = follow(PersonalSettingsActivity.class);
        PersonalSettingsActivity settings = controller.get();
        pass(1000);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.personal_settings_iv_suggestion_message_mark).getVisibility());

        settings.findViewById(R.id.personal_settings_ll_bind_other_account).performClick();
        BindAccountActivity bind = follow(BindAccountActivity.class).get();
        bind.findViewById(R.id.personal_bind_account_ll_bind_sina).performClick();
        pass(1500);
        // Pausing and resuming the settings screen lets it re-read the bound accounts. Sina then
        // shows its authed icon while Tencent keeps the default one.
        controller.pause().resume();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.personal_settings_iv_sina_authed).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.personal_settings_iv_sina_default).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.personal_settings_iv_tencent_default).getVisibility());

        settings.findViewById(R.id.personal_settings_ll_suggestion).performClick();
        follow(FeedBackActivity.class);
        settings.findViewById(R.id.personal_settings_ll_about_us).performClick();
        follow(AboutActivity.class);

        settings.findViewById(R.id.personal_settings_ll_logout).performClick();
        // Without a login, logout only answers with 请先登录.
        assertEquals("请先登录", toast());
        // The callbacks do nothing; after waiting, the test checks the login through isLogin
        // instead.
        AccountUtils.login(settings, "tester", "pass1234", new AccountUtils.LoginResult() {
            public void onSuccess(Account account) {
            }

            public void onFailure(int errorCode, String message) {
            }
        });
        pass(1000);
        assertTrue(AccountUtils.isLogin(settings));
        settings.findViewById(R.id.personal_settings_ll_logout).performClick();
        confirm();
        assertEquals("已注销", toast());
        assertFalse(AccountUtils.isLogin(settings));
    }
}
