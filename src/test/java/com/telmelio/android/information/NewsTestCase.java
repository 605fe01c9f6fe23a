package com.telmelio.android.information;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebView;
import com.telmelio.android.common.widget.pullwebview.PullWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** Base of the News tab's tests: what a finger and a real WebView do, an article's comments. */
abstract class NewsTestCase extends AppTestCase {

    /** A finger on the screen puts it in touch mode, as on a device. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Robolectric's WebView draws nothing, has no size and takes no touch: for each page view in
     * the reader's layout this waits for the HTML the view is given, tells the client that it has
     * loaded, as a real WebView does, and lets the page area take the finger. Returns the web
     * views in layout order.
     */
    protected static PcGroupWebView[] render(ViewGroup pages) {
        passUntil(5000, () -> loaded(pages));
        for (PcGroupWebView web : pages(pages)) {
            ((View) web.getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ShadowWebView shadow = shadowOf(web);
            ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
            if (data != null && web.getTag() != data) {
                web.setTag(data);
                shadow.getWebViewClient().onPageStarted(web, data.baseUrl, null);
                shadow.getWebViewClient().onPageFinished(web, data.baseUrl);
            }
        }
        return pages(pages);
    }

    private static PcGroupWebView[] pages(ViewGroup pages) {
        List<PcGroupWebView> views = new ArrayList<PcGroupWebView>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i) instanceof PullWebView) {
                views.add(((PullWebView) pages.getChildAt(i)).getWebView());
            }
        }
        return views.toArray(new PcGroupWebView[0]);
    }

    private static boolean loaded(ViewGroup pages) {
        for (PcGroupWebView web : pages(pages)) {
            if (html(web) == null) {
                return false;
            }
        }
        return true;
    }

    /** The HTML a page view was last given. */
    protected static String html(PcGroupWebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** A finger's tap on the middle of the part of the view that shows. */
    protected static void tapOn(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        tap(view.getRootView(), shown.exactCenterX(), shown.exactCenterY());
    }

    /** The comments screen of an article, loaded. */
    protected static Activity openComments(String url, String title) {
        Activity activity = Robolectric.buildActivity(InformationCommentsActivity.class,
                new Intent().putExtra("key_url", url).putExtra("key_title", title)).setup().get();
        pass(1500);
        return activity;
    }

    /** The server's copy of the comment that has the text. */
    static JSONObject stored(String url, String content) {
        for (JSONObject c : server.getComments(url)) {
            if (c.optString("content").equals(content)) {
                return c;
            }
        }
        return null;
    }
}
