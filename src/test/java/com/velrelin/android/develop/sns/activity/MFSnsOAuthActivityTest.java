/*
 * Drives the SNS login activity without a browser. logIn reads the WebView's last loaded address,
 * fetches it without following redirects, and passes the Location address to the WebView client's
 * onPageStarted, as a page load would. The listener only records which callback fired and with
 * what. The tests cover a Weibo login that stores a user and logs out again, a redirect with an
 * empty token that ends in onFail, and a QQ share that logs in first and then opens the share
 * screen.
 */
package com.velrelin.android.develop.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telmelio.android.AppTestCase;
import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MFSnsOAuthActivityTest extends AppTestCase {

    /**
     * Set by onSucceeded; the tests poll it to see that login finished.
     */
    private MFSnsUser authorized;

    /**
     * Set by onFail, and null while no failure has been reported.
     */
    private String failure;

    private final MFSnsAuthListener listener = new MFSnsAuthListener() {
        @Override
        public void onSucceeded(Context context, MFSnsUser user) {
            authorized = user;
        }

        @Override
        public void onFail(Context context, String message) {
            failure = message;
        }
    };

    @Test
    public void theLoginPageTurnsTheRedirectsTokenIntoAStoredUser() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MFSnsService.auth(host, MFSnsService.PLATFORM_SINA_WEIBO, listener);
        String redirect = logIn(host);
        // The listener is called asynchronously after the redirect is handled, so the test polls
        // for it.
        passUntil(5000, () -> authorized != null);
        assertTrue(redirect.startsWith("https://api.weibo.com/oauth2/default.html#access_token="));

        assertTrue(MFSnsUtil.isAuthorized(host, MFSnsService.PLATFORM_SINA_WEIBO));
        MFSnsUser stored = MFSnsUtil.getOpenUser(host, MFSnsService.PLATFORM_SINA_WEIBO);
        // The stored token must equal the token in the redirect fragment; the trailing "&" rules
        // out a token that is only a prefix.
        assertTrue(redirect.contains("access_token=" + stored.getAccessToken() + "&"));
        assertTrue(redirect.endsWith("uid=" + stored.getOpenId()));
        // The nickname ends with the last four characters of the open id; for example, an open id
        // ending in 5678 gives the fixed prefix followed by 5678.
        assertEquals("微博用户" + stored.getOpenId().substring(stored.getOpenId().length() - 4), authorized.getNickname());
        assertEquals(stored.getNickname(), authorized.getNickname());

        // loginOut returns true, and afterwards the platform no longer counts as authorized.
        assertTrue(MFSnsUtil.loginOut(host, MFSnsService.PLATFORM_SINA_WEIBO));
        assertFalse(MFSnsUtil.isAuthorized(host, MFSnsService.PLATFORM_SINA_WEIBO));
    }

    @Test
    public void aRedirectWithoutAUsableTokenEndsInFailure() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MFSnsService.auth(host, MFSnsService.PLATFORM_SINA_WEIBO, listener);
        WebView web = loginPage();
        // In this redirect, access_token= is empty while expires_in and uid are set.
        shadowOf(web).getWebViewClient().onPageStarted(web,
                "https://api.weibo.com/oauth2/default.html#access_token=&expires_in=7776000&uid=1234", null);
        // The test waits for either callback, so an unexpected success also ends the wait and then
        // fails the asserts below.
        passUntil(5000, () -> failure != null || authorized != null);
        assertEquals("获取用户信息失败", failure);
        assertNull(authorized);
    }

    @Test
    public void sharingToAPlatformNotLoggedInLogsInFirstThenOpensTheShareScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MFSnsShareContent content = new MFSnsShareContent();
        content.setContent("分享");
        MFSnsService.share(host, MFSnsService.PLATFORM_QQ_QZONE, content, null);
        logIn(host);
        // The share screen starts only after login completes. peekNextStartedActivity leaves the
        // intent queued, so it can still be fetched by class below.
        passUntil(5000, () -> shadowOf(host.getApplication()).peekNextStartedActivity() != null);

        // the QQ page gives no open id: it is looked up, and both QQ users are stored
        MFSnsUser qzone = MFSnsUtil.getOpenUser(host, MFSnsService.PLATFORM_QQ_QZONE);
        // The open id has 32 characters, so substring(28) gives its last four characters, the same
        // suffix rule as for Weibo.
        assertEquals(32, qzone.getOpenId().length());
        assertEquals("QQ用户" + qzone.getOpenId().substring(28), qzone.getNickname());
        assertEquals("QQ微博用户" + qzone.getOpenId().substring(28),
                MFSnsUtil.getOpenUser(host, MFSnsService.PLATFORM_QQ_WEIBO).getNickname());
        Intent next = started(MFSnsUploadNewActivity.class);
        assertEquals(MFSnsService.PLATFORM_QQ_QZONE, next.getIntExtra("platform", 0));
    }

    /** Loads the login page as the WebView would and starts the page it redirects to; returns that address. */
    private static String logIn(Activity host) throws Exception {
        WebView web = loginPage();
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects turned off, the first response's Location header can be read instead of
        // being followed.
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        // onPageStarted is called directly, so the redirect target is never loaded.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        return redirect;
    }

    private static WebView loginPage() {
        Activity page = follow(MFSnsOAuthActivity.class).get();
        // The WebView is taken as the first child of the first child of the content view, so a
        // change to that layout nesting breaks this lookup.
        return (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }
}
