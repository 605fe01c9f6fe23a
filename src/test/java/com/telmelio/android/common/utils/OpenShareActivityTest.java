/*
 * Shares a game from its detail page through OpenShareActivity, whose intent carries an
 * MFSnsShareContent. Each of three platforms gets a fresh activity; its edit popup is checked and
 * submitted, and the post is then found on the test server by platform code. The WeChat session,
 * timeline and QQ friends rows are checked through the last request their SDK classes recorded.
 * Other tests cover the character counter, empty and over-long text, a missing WeChat app id, and
 * an icon that fails to download.
 */
package com.telmelio.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsShareContent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OpenShareActivityTest extends AppTestCase {

    @Test
    public void gameIsSharedToTheWeibosQzoneWeChatAndQQ() {
        Activity game = start(GameTerminalActivity.class, new Intent().putExtra("key_id", "2"));
        game.findViewById(R.id.app_top_banner_right_layout1).performClick();
        Intent intent = nextStarted();
        MFSnsShareContent content = (MFSnsShareContent) intent.getSerializableExtra("content");
        // The share URL is the game share prefix plus the id and .html, here 2.html.
        assertEquals(Interface.APP_TERMINAL_SHARE_TO_WEIXIN + "2.html", content.getUrl());

        // The four arrays line up by index: the platform code the server records, the row to
        // click, the popup title, and whether a sign-in submit comes first.
        int[] platforms = {1, 3, 2};
        int[] rows = {R.id.app_share_layout_sina_weibo, R.id.app_share_layout_qq_zone, R.id.app_share_layout_tencent_weibo};
        String[] titles = {"分享到新浪微博", "分享到QQ空间", "分享到腾讯微博"};
        // one QQ sign-in serves QZone and Tencent Weibo
        boolean[] signIn = {true, true, false};
        for (int i = 0; i < 3; i++) {
            // A fresh share activity per platform, since a finished share closes it.
            Activity share = open(intent);
            share.findViewById(rows[i]).performClick();
            PopupWindow popup = popup();
            assertEquals(titles[i], text(popup.getContentView(), R.id.app_share_edit_tv_title));
            assertEquals(content.getContent(), text(popup.getContentView(), R.id.app_share_edit_et_text));
            if (signIn[i]) {
                // the first submit only signs in to the platform, the second posts
                popup.getContentView().findViewById(R.id.app_share_edit_tv_submit).performClick();
                pass(1500);
                assertEquals("授权成功", toast());
            }
            popup.getContentView().findViewById(R.id.app_share_edit_tv_submit).performClick();
            pass(2000);
            assertEquals("分享成功", toast());
            assertTrue(share.isFinishing());
            JSONObject post = lastPost(platforms[i]);
            assertEquals(content.getContent(), post.optString("text"));
            // The post for platform code 3 carries the URL; the other two carry an uploaded
            // picture, shown by a positive pic field.
            if (platforms[i] == 3) {
                assertEquals(content.getUrl(), post.optString("url"));
            } else {
                assertTrue("picture sent", post.optInt("pic") > 0);
            }
        }

        // WeChat, Moments and QQ friends get the message from their SDKs
        Activity share = open(intent);
        share.findViewById(R.id.app_share_layout_weixin).performClick();
        // The first row sends to a chat session with a thumbnail; the next row sends to the
        // timeline.
        SendMessageToWX.Req req = WXAPIFactory.getLastSentReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("样例乐园", req.message.title);
        assertEquals(content.getUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
        share.findViewById(R.id.app_share_layout_weixin_friends).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.getLastSentReq().scene);
        share.findViewById(R.id.app_share_layout_qq_friends).performClick();
        // QQ friends gets the WAP URL and the description rather than the main URL and content.
        assertEquals(content.getWapUrl(), Tencent.getLastSharedParams().getString("targetUrl"));
        assertEquals(content.getDescription(), Tencent.getLastSharedParams().getString("summary"));
    }

    @Test
    public void counterEmptyAndTooLongTextAndMissingWeChatIdAreTold() {
        MFSnsShareContent content = new MFSnsShareContent();
        content.setTitle("样例乐园");
        content.setContent("好游戏");
        content.setHideContent("（分享自@示例频道）");
        content.setUrl(Interface.APP_TERMINAL_SHARE_TO_WEIXIN + "5.html");
        Activity share = open(new Intent().putExtra("content", content));
        share.findViewById(R.id.app_share_layout_sina_weibo).performClick();
        PopupWindow popup = popup();
        // 140 less the hidden tail (10 full-width characters) less what is typed
        TextView count = (TextView) popup.getContentView().findViewById(R.id.app_share_edit_tv_text_count);
        // With 好游戏 typed, 140 − 10 − 3 = 127.
        assertEquals("127", count.getText().toString());
        EditText text = (EditText) popup.getContentView().findViewById(R.id.app_share_edit_et_text);
        // 131 characters give 140 − 10 − 131 = −1, so the counter goes negative and turns red.
        text.setText(new String(new char[131]).replace('\0', 'a'));
        assertEquals("-1", count.getText().toString());
        assertEquals(Color.parseColor("#CF1111"), count.getCurrentTextColor());
        // The post count is taken first, so the check after pass(500) shows neither rejected
        // submit reached the server.
        int posts = server.getSnsPosts().size();
        popup.getContentView().findViewById(R.id.app_share_edit_tv_submit).performClick();
        assertEquals("字数超过限制", toast());
        // Text of spaces only counts as empty.
        text.setText("   ");
        popup.getContentView().findViewById(R.id.app_share_edit_tv_submit).performClick();
        assertEquals("内容不能为空", toast());
        pass(500);
        assertEquals(posts, server.getSnsPosts().size());

        // without a WeChat app id nothing is handed over, and no success is reported
        ShareOutcomes outcomes = new ShareOutcomes();
        OpenShareActivity.setShareListener(outcomes);
        MFSnsConfig.CONSUMER_WEIXIN_APPID = "";
        share = open(new Intent().putExtra("content", content));
        share.findViewById(R.id.app_share_layout_weixin).performClick();
        assertEquals("没有微信的APP ID", ShadowToast.getTextOfLatestToast());
        // told must stay empty, so the listener received no outcome at all.
        assertTrue(outcomes.told.toString(), outcomes.told.isEmpty());
    }

    @Test
    public void anImageThatCannotBeFetchedIsNotTakenAsCached() {
        MFSnsShareContent content = new MFSnsShareContent();
        content.setContent("好游戏");
        // The icon points at a path on the test server that cannot be fetched.
        content.setImage(server.url() + "/img.games-site.example/icon/404.png");
        Activity share = open(new Intent().putExtra("content", content));
        share.findViewById(R.id.app_share_layout_sina_weibo).performClick();
        popup().getContentView().findViewById(R.id.app_share_edit_tv_submit).performClick();
        assertEquals("图片尚未下载完成，请稍等", toast());
        // After the failed fetch no imageUrl is stored under uploadImage, so a later share does
        // not take the image as already cached.
        assertEquals("", share.getSharedPreferences("uploadImage", 0).getString("imageUrl", ""));
    }

    private static Activity open(Intent intent) {
        // setup runs the activity through create, start and resume before the wait.
        Activity share = Robolectric.buildActivity(OpenShareActivity.class, intent).setup().get();
        // the game's icon is fetched for the post first
        pass(1000);
        return share;
    }

    private static JSONObject lastPost(int platform) {
        List<JSONObject> posts = server.getSnsPosts();
        // Walks backwards so the newest post for the platform wins; if there is none, an
        // AssertionError names the platform.
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (posts.get(i).optInt("platform") == platform) {
                return posts.get(i);
            }
        }
        throw new AssertionError("nothing posted to platform " + platform);
    }
}
