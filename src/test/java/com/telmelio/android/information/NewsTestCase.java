package com.telmelio.android.information;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebView;
import com.telmelio.android.common.widget.pullwebview.PullWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Base of the News tab's tests: what a finger and a real WebView do, and what the screen shows. */
abstract class NewsTestCase extends AppTestCase {

    /** A finger on the screen puts it in touch mode, as on a device. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Lets time pass while the screen is drawn, as a device draws each frame: Robolectric draws
     * nothing by itself, and drawing is what moves scrollers (a list header springing back, a
     * sliding picture) along.
     */
    protected static void watch(View root, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 50) {
            pass(50);
            root.draw(canvas);
        }
    }

    /** A finger put down at fromY, moved in ten steps to toY and lifted. */
    protected static void drag(View root, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, fromY, 0));
        for (int k = 1; k <= 10; k++) {
            pass(30);
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 30, MotionEvent.ACTION_MOVE, 160,
                    fromY + (toY - fromY) * k / 10, 0));
        }
        pass(200); // held still before it is lifted: no fling
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160, toY, 0));
    }

    /**
     * Robolectric's WebView draws nothing, has no size and takes no touch: for each page view in
     * the reader's layout this waits for the HTML the view is given, tells the client that it has
     * loaded, as a real WebView does, and lets the page area take the finger. Returns the web
     * views in layout order.
     */
    protected static PcGroupWebView[] render(ViewGroup pages) {
        for (int t = 0; t < 5000 && !loaded(pages); t += 100) {
            pass(100);
        }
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

    /** All texts shown under a view, joined by "|". */
    protected static String texts(View view) {
        return texts(view, false);
    }

    /** All texts under a view, with those of hidden views when asked, joined by "|". */
    protected static String texts(View view, boolean hiddenToo) {
        StringBuilder b = new StringBuilder();
        collect(view, hiddenToo, b);
        return b.toString();
    }

    private static void collect(View view, boolean hiddenToo, StringBuilder b) {
        if (view.getVisibility() != View.VISIBLE && !hiddenToo) {
            return;
        }
        if (view instanceof TextView) {
            b.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), hiddenToo, b);
            }
        }
    }

    /** A finger's tap on the middle of the part of the view that shows. */
    protected static void tapOn(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        tap(view.getRootView(), shown.exactCenterX(), shown.exactCenterY());
    }

    /** The text of the last toast shown. */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null : texts(ShadowToast.getLatestToast().getView());
    }

    /** The row on screen that shows the text. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }
}
