/*
 * Tests the paged article reader, which shows one page of an article at a time in a group of web
 * views and turns pages by pulls. open starts the activity with an article id, taps away the
 * first-run guide and returns the rendered pages. pull moves the current page to its end or top
 * and drags to load the next or previous page. Assertions read each page's HTML for its page
 * marker and the pull hints for the first and last page states. The tests also cover the view
 * counter, a failed page load and a missing article.
 */
package com.telmelio.android.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InformationArticleActivityTest extends NewsTestCase {

    /**
     * open sets this, its decor view and the page layout, and pull and the tests then use them:
     * the decor view for gestures, the layout for rendering and hint texts.
     */
    private Activity activity;
    private View root;
    private ViewGroup pages;

    private PcGroupWebView[] open(String articleId) {
        activity = Robolectric.buildActivity(InformationArticleActivity.class,
                new Intent().putExtra("key_id", articleId)).setup().get();
        root = activity.getWindow().getDecorView();
        pages = (ViewGroup) activity.findViewById(R.id.information_article_layout);
        // The waits around the tap let the page load first and then let the guide go away before
        // the pages are rendered.
        pass(100);
        tap(root, 160, 200); // takes away the first-run guide
        pass(100);
        return render(pages);
    }

    /**
     * Reads to the end of the page (an empty Robolectric page ends at its first pixel) and pulls
     * past it, or pulls down at its top.
     */
    private PcGroupWebView[] pull(PcGroupWebView page, boolean next) {
        // y=1 is the end of an empty page, so the drag from 300 up to 100 pulls past it; at y=0
        // the drag from 100 down to 300 pulls at the top.
        page.scrollTo(0, next ? 1 : 0);
        drag(root, next ? 300 : 100, next ? 100 : 300);
        pass(1200);
        return render(pages);
    }

    @Test
    public void readerPagesThroughTheArticle() {
        // Read before opening, so the test can check that opening adds exactly one view.
        int views = server.getArticleViews("2");
        PcGroupWebView[] shown = open("2");
        assertEquals(1, shown.length);
        assertTrue(html(shown[0]).contains("<h1>极速飞车手：新手漂移技巧指南</h1>"));
        assertTrue(html(shown[0]).contains("第1/3页"));
        // the page count comes from the article's own markup
        assertTrue(texts(pages, true), texts(pages, true).contains("已经是第一页了"));
        assertTrue(texts(pages, true), texts(pages, true).contains("上拉加载下一页|第2/3页"));
        assertEquals(views + 1, server.getArticleViews("2"));
        // The count request carries the id, channel 1, the device id as macCode, and a sign.
        assertTrue(server.getRequestLog().toString()
                .contains("/sy/info/count?id=2&channel=1&macCode=" + Env.mofangDevId + "&sign="));

        shown = pull(shown[0], true);
        assertEquals(1, shown.length);
        assertTrue(html(shown[0]).contains("第2/3页"));
        assertTrue(texts(pages, true), texts(pages, true).contains("下拉加载上一页|第1/3页"));
        assertTrue(texts(pages, true), texts(pages, true).contains("上拉加载下一页|第3/3页"));

        shown = pull(shown[0], true);
        assertTrue(html(shown[0]).contains("第3/3页"));
        assertTrue(texts(pages, true), texts(pages, true).contains("已经是最后一页了"));

        // Pulling down from page 3 goes back to page 2, still as one rendered page.
        shown = pull(shown[0], false);
        assertEquals(1, shown.length);
        assertTrue(html(shown[0]).contains("第2/3页"));

        // 评论 opens the comments kept under the article's url
        tapOn(activity.findViewById(R.id.app_top_banner_right_layout1));
        pass(100);
        Intent comments = started(InformationCommentsActivity.class);
        // Comments are keyed by the article's page URL, built from id 2, and the article's title
        // travels with it.
        assertEquals("http://game.games-site.example/sy/info/2.html", comments.getStringExtra("key_url"));
        assertEquals("极速飞车手：新手漂移技巧指南", comments.getStringExtra("key_title"));
    }

    @Test
    public void pageThatFailsLeavesTheReaderOnItsPage() {
        PcGroupWebView[] shown = open("1");
        String address = Interface.INFORMATION_ARTICLE;
        // Nothing listens on port 1 of localhost, so the next pull fails; finally restores the
        // address for the later pulls and tests.
        Interface.INFORMATION_ARTICLE = "http://127.0.0.1:1/"; // the network is gone
        try {
            shown = pull(shown[0], true);
        } finally {
            Interface.INFORMATION_ARTICLE = address;
        }
        assertEquals(1, shown.length);
        assertTrue(html(shown[0]).contains("第1/2页"));
        // After the failure the reader stays on page 1 and shows a network toast; the next pull,
        // with the real address, reaches page 2 of 2.
        assertTrue(toast(), toast().contains("网络"));

        shown = pull(shown[0], true);
        assertTrue(html(shown[0]).contains("第2/2页"));
        assertTrue(texts(pages, true), texts(pages, true).contains("下拉加载上一页|第1/2页"));
        assertTrue(texts(pages, true), texts(pages, true).contains("已经是最后一页了"));
    }

    @Test
    public void missingArticleShowsTheErrorView() {
        // The server does not know id 404, so the error view shows; the comments button then
        // starts nothing and shows a toast instead.
        open("404");
        assertTrue(texts(pages, true), texts(pages, true).contains("加载失败，点击图标重试"));
        tapOn(activity.findViewById(R.id.app_top_banner_right_layout1));
        pass(100);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(toast(), toast().contains("暂时无法操作"));
    }
}
