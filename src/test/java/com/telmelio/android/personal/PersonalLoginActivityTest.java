/*
 * Drives the login screen against the test server: a password login through each refusal to a
 * stored account, a nickname fetch made to fail, and Sina and QQ sign-in. submit and tap wait for
 * the server round trip after each action, and the field initialiser gives each test a new
 * activity.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.util.Base64;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.common.utils.account.UserAccountDB;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalLoginActivityTest extends AppTestCase {

    private PersonalLoginActivity login = Robolectric.buildActivity(PersonalLoginActivity.class).setup().get();

    /**
     * logIn is the base class's helper; the pass lets the reply and its toast arrive before the
     * test reads them.
     */
    private void submit(String username, String password) {
        logIn(login, username, password);
        pass(800);
    }

    /**
     * Social sign-in makes several requests, such as the bind and the head upload, so a tap waits
     * 2000 ms.
     */
    private void tap(int id) {
        login.findViewById(id).performClick();
        pass(2000);
    }

    @Test
    public void passwordLoginTellsEachRefusalAndStoresTheAccount() throws Exception {
        submit("", "pw");
        assertEquals("用户名或密码不能为空！", toast());
        submit("nobody", "pw");
        assertEquals("用户不存在,登录失败", toast());
        // Three wrong passwords each get the wrong-password message; the fourth try is refused for
        // too many failures, and so is the right password after it, so the lock holds for player2.
        for (int i = 0; i < 3; i++) {
            submit("player2", "wrong");
            assertEquals("密码错,登录失败", toast());
        }
        submit("player2", "wrong");
        assertEquals("失败超过3次,登录失败", toast());
        submit("player2", "pw5678");
        assertEquals("失败超过3次,登录失败", toast());
        assertFalse(AccountUtils.isLogin(login));

        // A different user still logs in after player2 is locked.
        submit("tester", "pass1234");
        assertEquals("登录成功！", toast());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(server.getRequestLog().contains("POST /game.games-site.example/sy/gift/loginSync"));
        // Exactly one row must be stored; its userInfo column is Base64 of a JSON object, and the
        // password must not be in it.
        Cursor c = new UserAccountDB(login).getReadableDatabase().query("user_table", null, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        JSONObject stored = new JSONObject(new String(Base64.decode(c.getString(c.getColumnIndex("userInfo")), 0)));
        assertFalse(c.moveToNext());
        c.close();
        assertEquals("tester", stored.getString("username"));
        assertEquals("测试玩家", stored.getString("displayName"));
        assertEquals("100001", stored.getString("userId"));
        assertEquals(AccountUtils.PASSPORT, stored.getInt("type"));
        assertFalse(stored.has("password"));
    }

    @Test
    public void aFailedNicknameFetchEndsTheLoginWithItsMessage() throws Exception {
        // The nickname URL is a private static field; it is pointed at another path on the test
        // server, where the fetch fails as the toast shows, and is restored in finally so later
        // tests see the real URL even if submit throws.
        Field url = AccountUtils.class.getDeclaredField("get_user_nick_name");
        url.setAccessible(true);
        Object nickNameUrl = url.get(null);
        url.set(null, server.url() + "/game.games-site.example/sy/passport/gone");
        try {
            submit("tester", "pass1234");
        } finally {
            url.set(null, nickNameUrl);
        }
        assertEquals("获取用户信息失败", toast());
        assertFalse(login.isFinishing());
        assertFalse(AccountUtils.isLogin(login));
        // The buttons work again: the next try goes through.
        submit("tester", "pass1234");
        assertTrue(login.isFinishing());
    }

    @Test
    public void sinaLoginBindsANewAccountOnceAndFindsItBoundNextTime() {
        tap(R.id.personal_login_btn_login_sina);
        assertEquals("登录成功！", toast());
        assertTrue(login.isFinishing());
        // A first Sina login binds a new account through quickBind and uploads its head, so the
        // photo URL holds the uploaded image's path.
        Account first = AccountUtils.getLoginAccount(login);
        assertEquals(AccountUtils.SINA, first.getType());
        assertTrue(first.getDisplayName(), first.getDisplayName().startsWith("微博用户"));
        assertTrue(first.getPhotoUrl(), first.getPhotoUrl().contains("/wb_"));
        String log = server.getRequestLog().toString();
        assertTrue(log.contains("passport/quickBind?json=1&type=sina_games_miniu") && log.contains("passport/uploadHead"));

        // After a logout, signing in with Sina again on a new activity must reach the same user id
        // and name rather than bind another account.
        AccountUtils.logOut(login);
        login = Robolectric.buildActivity(PersonalLoginActivity.class).setup().get();
        tap(R.id.personal_login_btn_login_sina);
        assertTrue(login.isFinishing());
        Account again = AccountUtils.getLoginAccount(login);
        assertFalse(first.getUserId().isEmpty());
        assertEquals(first.getUserId(), again.getUserId());
        assertEquals(first.getDisplayName(), again.getDisplayName());
    }

    @Test
    public void qqLoginSignsInWithTheQzoneUser() {
        tap(R.id.personal_login_btn_login_tencent);
        assertEquals("登录成功！", toast());
        Account account = AccountUtils.getLoginAccount(login);
        assertEquals(AccountUtils.TENCENT, account.getType());
        assertTrue(account.getDisplayName(), account.getDisplayName().startsWith("QQ用户"));
        // The QQ path is confirmed by its checkBind request in the log.
        assertTrue(server.getRequestLog().toString().contains("passport/checkBind?type=qzone_games_miniu"));
    }
}
