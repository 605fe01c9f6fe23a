package com.telmelio.android.common.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Base of the download tests. Robolectric records started services without running them; here
 * they run as the system would: each start request, copied through a Parcel, reaches the one
 * running instance of its service (created on the first), and a stop request destroys it.
 */
public abstract class DownloadTestCase extends AppTestCase {

    protected Application app;

    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    private int startId;

    @Before
    public void setUpDownloads() {
        app = RuntimeEnvironment.getApplication();
        // A new process: nothing of the last test's downloads is left.
        clearDownloadStatics();
        File[] old = new File(DownloadParams.DOWN_PATH).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDownDownloads() {
        server.setApkRate(0);
    }

    /** The main screen, started and settled on its Recommend tab. */
    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        run(2500);
        return main;
    }

    /** Lets time pass, running the services started meanwhile. */
    protected void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            runServices();
            pass(50);
        }
        runServices();
    }

    /** Runs until the condition holds (at most 20 s). */
    protected void runUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int t = 0; t < 20000; t += 50) {
            if (condition.call()) {
                return;
            }
            run(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Delivers the service starts and stops asked for so far. */
    @SuppressWarnings("unchecked")
    protected void runServices() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Intent copy = copy(intent);
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), copy);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller.create());
            }
            controller.withIntent(copy).startCommand(0, ++startId);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** Whether an instance of the service is running. */
    protected boolean running(Class<? extends Service> type) {
        return services.containsKey(type.getName());
    }

    private static Intent copy(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(DownloadFile.class.getClassLoader());
        return copy;
    }

    /**
     * The system installs or removes a package and tells the receivers the manifest declares for it
     * (Robolectric drops the receiver's data scheme, so it is delivered to them here).
     */
    protected void packageChanged(String action, DownloadFile game, int versionCode) {
        String packageName = game.getAndroidPackageName();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            installPackage(packageName, versionCode, game.getName());
        } else {
            shadowOf(app.getPackageManager()).deletePackage(packageName);
        }
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
    }

    /** Text under a download button. */
    protected static String text(DownloadProgressBar bar) {
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    /** The ring of a download button (status and the percent it draws). */
    protected static RoundProgressBar ring(DownloadProgressBar bar) {
        return (RoundProgressBar) bar.getChildAt(0);
    }

    /** The game a download button of a list row stands for. */
    protected static DownloadFile game(DownloadProgressBar bar) {
        View v = bar;
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        AbsListView list = (AbsListView) v.getParent();
        return (DownloadFile) list.getItemAtPosition(list.getPositionForView(v));
    }

    /** The stored row of a game, or null. */
    protected DownloadFile row(String id) {
        return DownloadDBOperate.getInstance(app).getDownloadFile("game_id", id);
    }

    protected int status(String id) {
        DownloadFile row = row(id);
        return row == null ? -1 : row.getStatus();
    }

    protected NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification of a game, or null. */
    protected Notification notification(String id) {
        return shadowOf(notifications()).getNotification(Integer.parseInt(id));
    }

    /** The notification's views as the status bar shows them. */
    protected View notificationView(String id) {
        return notification(id).contentView.apply(app, new FrameLayout(app));
    }

    /** Every view of a class under root, in layout order, visible or not. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
