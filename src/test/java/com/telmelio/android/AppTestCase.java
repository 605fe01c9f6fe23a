package com.telmelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.android.common.R;
import com.telmelio.android.common.download.DownloadDBOperate;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadParams;
import com.telmelio.android.common.download.DownloadService;
import com.telmelio.standin.StandInServer;
import com.velrelin.android.develop.sns.MFSnsShareListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: starts the stand-in server once and points the project's remote addresses at
 * it (system property telmelio.server) before the application is created. Below, what the tests
 * share: letting time pass, a finger, the device, started screens, reading what a screen shows and
 * what the server saw.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static StandInServer running;

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        synchronized (AppTestCase.class) {
            if (running == null) {
                running = StandInServer.start();
            }
        }
        server = running;
        System.setProperty("telmelio.server", running.url());
    }

    // ---- time

    /** Lets real time pass for the worker threads, and runs what is due on the main thread. */
    protected static void pass(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step(50);
        }
    }

    /**
     * Lets time pass while the window is drawn every frame, as a device draws it: Robolectric draws
     * nothing by itself, and drawing is what moves scrollers (a sliding carousel, a list header
     * springing back) along.
     */
    protected static void frames(View root, long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            step(16);
            root.draw(canvas);
        }
    }

    private static void step(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass, 100 ms at a time, until the condition holds or at most maxMillis; says whether it holds. */
    protected static boolean passUntil(long maxMillis, BooleanSupplier condition) {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 100) {
            pass(100);
        }
        return condition.getAsBoolean();
    }

    // ---- a finger

    /** A finger's tap at (x, y) of the view. */
    protected static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger put down across the middle of the view at fromY, moved in ten steps to toY, held still (no fling) and lifted. */
    protected static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int k = 1; k <= 10; k++) {
            pass(30);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 30, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * k / 10, 0));
        }
        pass(200);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, toY, 0));
    }

    // ---- the device

    /** The device's connection: a ConnectivityManager.TYPE_* (TYPE_WIFI: downloads start without asking), or -1 for none. */
    protected static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The package is installed at versionCode, under the label (or none). */
    protected static void installPackage(String packageName, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** As in a new process, the download table and the installed apps are read afresh (the tests share one). */
    protected static void clearDownloadStatics() {
        DownloadDBOperate.dbOperate = null;
        DownloadParams.appInfoList = null;
    }

    // ---- screens

    /** Starts the screen an intent names, as the system would, lets it load and taps away the first-run guide lying over it. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        pass(2500);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View guide = content.getChildAt(content.getChildCount() - 1);
        if (!(guide instanceof ViewGroup)) {
            guide.performClick();
        }
        return activity;
    }

    /** The next screen the app started (the oldest not yet taken); there must be one. */
    protected static Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** The next screen the app started, which must be of the given class. */
    protected static Intent started(Class<? extends Activity> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Builds the next screen the app started, which must be of the given class. */
    protected static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** Taps a bottom tab of the main screen (0 Recommend … 4 Personal) and gives the page it shows. */
    protected static Fragment showTab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shownTab(main);
    }

    /** The page the main screen's tab shows. */
    protected static Fragment shownTab(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The child page of a pager fragment that is of the given class and, unless type is null, has the "type" argument. */
    protected static <T extends Fragment> T page(Fragment parent, Class<T> cls, String type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && (type == null || type.equals(f.getArguments().getString("type")))) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName() + " " + type);
    }

    /** Fills in the login screen and taps its login button. */
    protected static void logIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.personal_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.personal_login_password)).setText(password);
        login.findViewById(R.id.personal_login_btn_login).performClick();
    }

    /** Taps the sure button of the confirm dialog on screen. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.app_dialog_sure_layout).performClick();
    }

    /** The popup window shown last. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** What the app's last toast says (the texts its own layout shows), or null when none was shown. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.join(" ", textList(toast.getView()));
    }

    /** The game the app handed to DownloadService last (the service starts so far are taken). */
    protected static DownloadFile downloadStarted() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = i;
        }
        assertNotNull("no service started", last);
        assertEquals(DownloadService.class.getName(), last.getComponent().getClassName());
        return (DownloadFile) last.getSerializableExtra("downloadFile");
    }

    /** A share listener that notes, in order, each outcome it is told. */
    public static class ShareOutcomes extends MFSnsShareListener {
        public final List<String> told = new ArrayList<String>();

        public void onResume(Context context) { }
        public void onPause(Context context) { }
        public void onSucceeded(Context context) { told.add("succeeded"); }
        public void onWeiXinSucceeded(Context context) { told.add("weixin"); }
        public void onWeiXinFriendsSucceeded(Context context) { told.add("moments"); }
        public void onSinaSucceeded(Context context) { told.add("sina"); }
        public void onTencentQQSucceeded(Context context) { told.add("qq"); }
        public void onTencentWeiBoSucceeded(Context context) { told.add("qqweibo"); }
        public void onTencentQzoneSucceeded(Context context) { told.add("qzone"); }
        public void onRenrenSucceeded(Context context) { told.add("renren"); }
        public void onFailed(Context context, String message) { told.add("failed " + message); }
    }

    // ---- what a screen shows

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts shown under a view (its visible TextViews that have text; a list's rows on screen), in layout order. */
    protected static List<String> textList(View view) {
        return collect(view, false, false, new ArrayList<String>());
    }

    /** The texts shown under a view as one line, each followed by "|", to see what stands next to what. */
    protected static String texts(View view) {
        return texts(view, false);
    }

    /** As texts(view), with the texts of hidden views too when hiddenToo. */
    protected static String texts(View view, boolean hiddenToo) {
        return line(collect(view, hiddenToo, false, new ArrayList<String>()));
    }

    /** As texts(view), but each list gives every row its adapter builds, also those scrolled out of sight. */
    protected static String everyRowTexts(View view) {
        return line(collect(view, false, true, new ArrayList<String>()));
    }

    private static String line(List<String> texts) {
        StringBuilder b = new StringBuilder();
        for (String text : texts) {
            b.append(text).append('|');
        }
        return b.toString();
    }

    private static List<String> collect(View view, boolean hiddenToo, boolean everyRow, List<String> out) {
        if (view.getVisibility() != View.VISIBLE && !hiddenToo) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (everyRow && view instanceof AbsListView) {
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), hiddenToo, everyRow, out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), hiddenToo, everyRow, out);
            }
        }
        return out;
    }

    /** The visible TextView under a view that shows the text, or null. */
    protected static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- lists

    /** The adapter of a list's data rows (header and footer views left out). */
    private static ListAdapter dataAdapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Number of data rows of a list. */
    protected static int rowCount(ListView list) {
        return dataAdapter(list).getCount();
    }

    /** Data rows of a list as built by its adapter. */
    protected static List<View> rows(ListView list) {
        ListAdapter adapter = dataAdapter(list);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The row on screen (a child of the list) that shows the text. */
    protected static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    /** Taps the list row that shows the text. */
    protected static void tapRow(AbsListView list, String text) {
        View row = row(list, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A text of the list's data row at position, scrolled into sight first. */
    protected static String rowText(ListView list, int position, int id) {
        int at = position + list.getHeaderViewsCount();
        list.setSelection(at);
        pass(100);
        return text(list.getChildAt(at - list.getFirstVisiblePosition()), id);
    }

    /** Taps the pull list's footer ("load more"). */
    protected static void tapFooter(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        ((ViewGroup) footer).getChildAt(0).performClick();
    }

    /** Taps a download button (its ring takes the taps). */
    protected static void press(View downloadButton) {
        assertTrue(((ViewGroup) downloadButton).getChildAt(0).performClick());
    }

    // ---- what the server saw

    /** Requests the server saw whose path and query contain part, oldest first. */
    protected static List<String> requests(String part) {
        return requests(server.getRequestLog(), part);
    }

    /** Those requests of a stretch of the server's log that contain part. */
    protected static List<String> requests(List<String> log, String part) {
        List<String> l = new ArrayList<String>();
        for (String r : log) {
            if (r.contains(part)) {
                l.add(r);
            }
        }
        return l;
    }

    /** The last request that contains part, or null. */
    protected static String lastRequest(String part) {
        List<String> l = requests(part);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Sends a request to the stand-in server as another client would ("/host/path?query", a form or null); gives the body of its 200 reply. */
    protected static String send(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** As send, with the JSON reply read. */
    protected static JSONObject call(String method, String path, String form) throws Exception {
        return new JSONObject(send(method, path, form));
    }
}
