/*
 * Exercises the share screen that MFSnsService.share opens. open builds content whose image, url
 * and wapUrl all point at the test server, starts the share, and returns the started screen. Views
 * are found by resource name through MFSnsConfig.getIdByReflection. One outcomes object per test
 * instance collects, in order, what the share listener was told.
 */
package com.velrelin.android.develop.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.telmelio.android.AppTestCase;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsService;
import com.velrelin.android.develop.sns.MFSnsShareContent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MFSnsUploadNewActivityTest extends AppTestCase {

    /**
     * Records the listener's calls in told; the first test expects qzone, then sina, then
     * succeeded.
     */
    private final ShareOutcomes outcomes = new ShareOutcomes();

    @Test
    public void theShareScreenPostsToEachChosenPlatform() throws Exception {
        Activity screen = open("星海远征的截图 ");
        // the picture is fetched first
        passUntil(5000, () -> ((ImageView) view(screen, "velrelin_share_image")).getDrawable() != null);
        assertNotNull(((ImageView) view(screen, "velrelin_share_image")).getDrawable());

        // Choosing a platform that is not logged in logs it in and binds it, which a toast
        // confirms.
        view(screen, "velrelin_sina_layout").performClick();
        pass(1000);
        assertEquals("登录成功，已绑定分享到新浪微博", ShadowToast.getTextOfLatestToast());
        view(screen, "velrelin_qq_qzone_layout").performClick();
        pass(1000);
        assertEquals("登录成功，已绑定分享到QQ空间", ShadowToast.getTextOfLatestToast());

        // Only posts after this count belong to this submit, since earlier tests may already have
        // posted.
        int posts = server.getSnsPosts().size();
        view(screen, "velrelin_weibo_share_activity_submit").performClick();
        passUntil(5000, () -> screen.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> sent = server.getSnsPosts().subList(posts, server.getSnsPosts().size());
        assertEquals(2, sent.size());
        assertEquals(3, sent.get(0).getInt("platform"));
        // The posted text is the content followed by the hidden suffix. The content's trailing
        // space and the suffix's leading space therefore give two spaces.
        assertEquals("星海远征的截图  来自样例乐园", sent.get(0).getString("text"));
        assertEquals("《星海远征》", sent.get(0).getString("title"));
        assertEquals(1, sent.get(1).getInt("platform"));
        assertEquals("星海远征的截图  来自样例乐园", sent.get(1).getString("text"));
        // The second post carries a picture id above zero, so the fetched image was uploaded with
        // it.
        assertTrue(sent.get(1).getInt("pic") > 0);
        assertEquals("[qzone, sina, succeeded]", outcomes.told.toString());
    }

    @Test
    public void sendingNeedsAPlatformAndNamesThePlatformThatFailed() throws Exception {
        Activity screen = open("重复的话 ");
        pass(1000);
        view(screen, "velrelin_weibo_share_activity_submit").performClick();
        // Submitting with no platform chosen shows a toast and leaves the screen open.
        assertEquals("请至少选择一个分享平台", ShadowToast.getTextOfLatestToast());

        view(screen, "velrelin_sina_layout").performClick();
        pass(1000);
        view(screen, "velrelin_weibo_share_activity_submit").performClick();
        passUntil(5000, () -> screen.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Sina is still chosen on the next share; the same words again are refused
        Activity again = open("重复的话 ");
        pass(1000);
        view(again, "velrelin_weibo_share_activity_submit").performClick();
        passUntil(5000, () -> again.isFinishing());
        assertEquals(" 新浪微博  分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThatCannotBeFetchedKeepsTheScreenWaiting() throws Exception {
        // The loop opens the same unreachable image twice, so the second screen must still refuse
        // a submit.
        for (int i = 0; i < 2; i++) {
            Activity screen = open("没有图 ", server.url() + "/img.games-site.example/icon/none.png");
            pass(1000);
            view(screen, "velrelin_weibo_share_activity_submit").performClick();
            assertEquals("图片尚未下载完成，请稍等", ShadowToast.getTextOfLatestToast());
        }
    }

    private Activity open(String text) {
        return open(text, server.url() + "/img.games-site.example/icon/1.png");
    }

    private Activity open(String text, String image) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MFSnsShareContent content = new MFSnsShareContent();
        content.setContent(text);
        content.setHideContent(" 来自样例乐园");
        content.setImage(image);
        content.setTitle("《星海远征》");
        // The same address serves as the image, url and wapUrl, so every link points at the test
        // server.
        content.setUrl(image);
        content.setWapUrl(image);
        MFSnsService.share(host, content, outcomes);
        return follow(MFSnsUploadNewActivity.class).get();
    }

    private static android.view.View view(Activity screen, String name) {
        // The view is looked up by resource name, so a renamed id in the layout changes what this
        // lookup finds.
        return screen.findViewById(MFSnsConfig.getIdByReflection(screen, "id", name));
    }
}
