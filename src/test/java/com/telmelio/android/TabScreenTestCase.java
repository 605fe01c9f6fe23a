package com.telmelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.main.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that start from a tab of the main screen or a screen of their own: finds
 * pages, rows and texts, the activity a click started, the last toast and the server's log.
 */
public abstract class TabScreenTestCase extends AppTestCase {

    protected Activity main;

    /** Starts the main screen, taps the bottom tab and returns the page it shows. */
    protected Fragment openTab(int index) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(500);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        pass(2000);
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The child page of a pager fragment that is of the given class and has the "type" argument. */
    protected static <T extends Fragment> T page(Fragment parent, Class<T> cls, String type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && (type == null || type.equals(f.getArguments().getString("type")))) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName() + " " + type);
    }

    /** Starts the activity an intent names, as the system would. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        pass(2500);
        return a;
    }

    protected static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The phone is on WiFi, so a download starts without asking. */
    protected static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The activity the last click started. */
    protected static Intent started(Activity from) {
        return shadowOf(from.getApplication()).getNextStartedActivity();
    }

    /** Data rows of a list (headers and footers left out) as built by its adapter. */
    protected static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts of the last toast (the app's toasts carry their own view). */
    protected static String toast() {
        StringBuilder b = new StringBuilder();
        texts(ShadowToast.getLatestToast().getView(), b);
        return b.toString().trim();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Requests the server saw whose path and query contain part, oldest first. */
    protected static List<String> requests(String part) {
        List<String> l = new ArrayList<String>();
        for (String r : server.getRequestLog()) {
            if (r.contains(part)) {
                l.add(r);
            }
        }
        return l;
    }

    protected static String lastRequest(String part) {
        List<String> l = requests(part);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Sends a request to the stand-in server as another client would ("/host/path?query"). */
    protected static JSONObject call(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
