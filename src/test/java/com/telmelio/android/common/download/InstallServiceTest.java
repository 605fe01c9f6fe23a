/*
 * Drives the first game's download button on the main screen through a full install lifecycle
 * under Robolectric. A finished download fires an ACTION_VIEW install intent for the APK. A
 * package-added broadcast then turns the button to 打开 (open), deletes the file and clears the
 * notification, and package-removed drops the row and turns the button back to 下载. With
 * auto-install and auto-delete switched off, the APK stays and the row survives removal at status
 * 5. After a restart, the installed-app list is read again, so a matching version shows 打开 and a
 * lower one 更新.
 */
package com.telmelio.android.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.telmelio.android.common.utils.SettingUtils;
import com.telmelio.android.main.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A done download installs; the system's package added/removed keep rows, files and buttons in step. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InstallServiceTest extends DownloadTestCase {

    @Test
    public void doneDownloadInstallsThenOpensAndUninstallDropsIt() throws Exception {
        MainActivity main = startMain().get();
        final DownloadProgressBar bar = views(main.getWindow().getDecorView(), DownloadProgressBar.class).get(0);
        final DownloadFile game = game(bar);
        final File apk = new File(DownloadParams.DOWN_PATH, game.getApkName());
        press(bar);
        // runUntil keeps running until the button text reads 安装 (install), which marks the
        // finished download.
        runUntil("done", () -> "安装".equals(text(bar)));

        // With the default settings the finished download starts the system installer, pointed at
        // the file URI of the APK under DOWN_PATH with the APK MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The reported version code equals the game's own, so the game counts as installed at its
        // current version rather than as outdated.
        packageChanged(Intent.ACTION_PACKAGE_ADDED, game,
                Integer.parseInt(game.getAndroidVersionCode()));
        run(1000);
        assertEquals("打开", text(bar));
        // After the broadcast the row's status is 6, the auto-delete setting has removed the APK,
        // and appInfoList holds the package.
        assertEquals(6, status(game.getId()));
        assertFalse(apk.exists());
        assertTrue(installed(game.getAndroidPackageName()));
        assertNull(notification(game.getId()));

        // 打开 starts the game.
        ComponentName launcher = new ComponentName(game.getAndroidPackageName(), game.getAndroidPackageName() + ".Main");
        // Robolectric's package manager only resolves a launch for activities registered with a
        // MAIN/LAUNCHER filter, so one is added before 打开 is pressed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        press(bar);
        run(200);
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        // On removal the version code is 0; afterwards row returns null and the button falls back
        // to 下载.
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, game, 0);
        run(500);
        assertFalse(installed(game.getAndroidPackageName()));
        assertNull(row(game.getId()));
        assertEquals("下载", text(bar));
    }

    @Test
    public void withoutAutoInstallAndAutoDeleteTheApkStays() throws Exception {
        // Both settings are switched off before the activity starts, so the finished download
        // neither opens the installer nor loses its APK on install.
        SettingUtils.setAutoInstallApk(app, false);
        SettingUtils.setAutoDeleteApk(app, false);
        MainActivity main = startMain().get();
        final DownloadProgressBar bar = views(main.getWindow().getDecorView(), DownloadProgressBar.class).get(0);
        DownloadFile game = game(bar);
        press(bar);
        runUntil("done", () -> "安装".equals(text(bar)));
        assertNull(shadowOf(app).getNextStartedActivity());

        packageChanged(Intent.ACTION_PACKAGE_ADDED, game, 1);
        run(1000);
        assertTrue(new File(DownloadParams.DOWN_PATH, game.getApkName()).exists());
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, game, 0);
        run(500);
        // Unlike the default flow, removal leaves the row in place, here with status 5.
        assertEquals(5, status(game.getId()));
    }

    @Test
    public void installedGamesShowOpenAndOlderVersionsUpdate() throws Exception {
        MainActivity probe = startMain().get();
        List<DownloadProgressBar> bars = views(probe.getWindow().getDecorView(), DownloadProgressBar.class);
        DownloadFile same = game(bars.get(0));
        DownloadFile older = game(bars.get(1));
        // The first game is reported at its own version, the second at one below it, and the third
        // not at all, which gives the three button texts checked below.
        packageChanged(Intent.ACTION_PACKAGE_ADDED, same,
                Integer.parseInt(same.getAndroidVersionCode()));
        packageChanged(Intent.ACTION_PACKAGE_ADDED, older,
                Integer.parseInt(older.getAndroidVersionCode()) - 1);

        // A new process reads the installed apps afresh.
        DownloadParams.appInfoList = null;
        MainActivity main = startMain().get();
        bars = views(main.getWindow().getDecorView(), DownloadProgressBar.class);
        assertEquals("打开", text(bars.get(0)));
        assertEquals("更新", text(bars.get(1)));
        assertEquals("下载", text(bars.get(2)));
        final DownloadProgressBar update = bars.get(1);
        press(update);
        // Pressing 更新 downloads the newer APK, so the button reaches 安装 just as a fresh download
        // does.
        runUntil("updated", () -> "安装".equals(text(update)));
    }

    /**
     * Linear scan of DownloadParams.appInfoList by package name; it reads the list directly, so
     * the list must not be null when this is called.
     */
    private static boolean installed(String packageName) {
        for (AppInfo info : DownloadParams.appInfoList) {
            if (packageName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
