/*
 * Covers the checks DownloadUtils makes before a download starts, and what the exit dialog does to
 * downloads in progress. The network type is switched between presses, and service starts are
 * inspected with peekNextStartedService before run delivers them. The exit tests either pause the
 * downloads or keep them going through the dialog's checkbox. A fresh main activity over the same
 * stored rows then shows whether the paused downloads resume.
 */
package com.telmelio.android.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.utils.SettingUtils;
import com.telmelio.android.main.MainActivity;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The prompts before a download starts, and the exit guard with the resume on the next start. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadUtilsTest extends DownloadTestCase {

    @Test
    public void networkPromptsComeBeforeTheDownload() throws Exception {
        MainActivity main = startMain().get();
        final List<DownloadProgressBar> bars = views(main.getWindow().getDecorView(), DownloadProgressBar.class);

        // With network type -1, the press only shows the network-failure toast: no service start
        // is queued and the button keeps its text.
        network(-1);
        press(bars.get(0));
        run(200);
        assertEquals(main.getString(R.string.app_network_failure), toast());
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals("下载", text(bars.get(0)));

        // Not on WiFi: asked first; the confirm allows it from now on and starts this download.
        network(ConnectivityManager.TYPE_MOBILE);
        press(bars.get(0));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前非WiFi网络,是否开启非WiFi下载?",
                ((TextView) ask.findViewById(R.id.app_dialog_title)).getText().toString());
        // Nothing is queued before the dialog is confirmed; confirming both stores the setting and
        // starts this download.
        assertNull(shadowOf(app).peekNextStartedService());
        ask.findViewById(R.id.app_dialog_sure_layout).performClick();
        assertTrue(SettingUtils.isNoWifiDownLoad(main));
        runUntil("first done", () -> "安装".equals(text(bars.get(0))));

        // With the setting stored, a second press on the mobile network shows a warning toast, and
        // the download still runs to its end.
        press(bars.get(1));
        assertEquals("您已开启非WiFi网络,继续下载将会产生数据流量", toast());
        runUntil("second done", () -> "安装".equals(text(bars.get(1))));
    }

    @Test
    public void exitPausesAllAndTheNextStartResumesThem() throws Exception {
        server.setApkRate(1 << 20);
        ActivityController<MainActivity> main = startMain();
        List<DownloadProgressBar> bars = views(main.get().getWindow().getDecorView(), DownloadProgressBar.class);
        // The ids are kept because the buttons are not read again after the main activity is
        // rebuilt.
        final String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            press(bars.get(i));
            ids[i] = game(bars.get(i)).getId();
        }
        // Waits until the first download has bytes stored, so the pause on exit records a nonzero
        // length for the range check at the end.
        runUntil("running", () -> status(ids[0]) == 3 && row(ids[0]).getCurrentLength() > 0);

        main.get().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The keep-downloading box starts unchecked, so confirming right away takes the pause-all
        // path.
        assertFalse(((CheckBox) exit.findViewById(R.id.app_exit_dialog_checkbox)).isChecked());
        exit.findViewById(R.id.app_exist_dialog_sure_layout).performClick();
        run(1000);

        assertTrue(main.get().isFinishing());
        // running turns false only after the service's stop request has been delivered and the
        // service destroyed.
        assertFalse(running(DownloadService.class));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // The preference is read with the opposite default, so passing proves that false was
        // actually stored.
        assertFalse(PreferencesUtils.getPreference(app, "game_exist_continue_down", "game_exist_continue_key", true));
        // Paused, each remembering whether it was running (3) or waiting (1).
        assertEquals(4, status(ids[0]));
        assertEquals(3, row(ids[0]).getNtpStatus());
        assertEquals(3, row(ids[1]).getNtpStatus());
        assertEquals(1, row(ids[2]).getNtpStatus());
        int paused = row(ids[0]).getCurrentLength();
        assertEquals(0, PoolManger.getInstance().getPoolActiveTastCount());

        main.destroy();
        server.setApkRate(0);
        startMain();
        // This is a second main activity over the same stored rows. All three downloads, including
        // the one that was waiting, must reach 5 without any press.
        runUntil("resumed to the end", () -> status(ids[0]) == 5 && status(ids[1]) == 5 && status(ids[2]) == 5);
        assertTrue(server.getRequestLog().contains("GET /dl.games-site.example/apk/"
                + row(ids[0]).getApkName() + " Range: bytes=" + paused + "-"));
    }

    @Test
    public void exitCanLeaveTheDownloadsRunning() throws Exception {
        server.setApkRate(1 << 20);
        ActivityController<MainActivity> main = startMain();
        DownloadProgressBar bar = views(main.get().getWindow().getDecorView(), DownloadProgressBar.class).get(0);
        final String id = game(bar).getId();
        press(bar);
        runUntil("running", () -> status(id) == 3);

        main.get().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        ((CheckBox) exit.findViewById(R.id.app_exit_dialog_checkbox)).setChecked(true);
        exit.findViewById(R.id.app_exist_dialog_sure_layout).performClick();

        // With the box checked, confirming leaves the activity open and stores true, which is read
        // with a false default for the same reason as in the test above.
        assertFalse(main.get().isFinishing());
        assertTrue(PreferencesUtils.getPreference(app, "game_exist_continue_down", "game_exist_continue_key", false));
        // The download keeps going after the exit dialog and finishes.
        runUntil("done", () -> status(id) == 5);
    }
}
