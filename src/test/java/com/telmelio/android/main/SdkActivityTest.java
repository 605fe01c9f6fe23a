/*
 * Builds SdkActivity from an intent whose extra holds a game's JSON, then checks what follows
 * through toasts, started activities and services, and the download table. Every request here
 * carries game id "5", so each test watches the base class's status and row for that id. A name of
 * ".." must leave no row and no toast.
 */
package com.telmelio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telmelio.android.common.R;
import com.telmelio.android.common.download.DownloadTestCase;
import com.telmelio.android.common.utils.SettingUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Another app asks for a download (extra miniu-sdk-download), on WiFi or after the no-WiFi confirm. */
public class SdkActivityTest extends DownloadTestCase {

    private static final String NAME = "幻剑奇缘";

    /**
     * The apk name becomes the last path segment of the download URL on the test server, so it is
     * the only part a test varies; the id, name, package and version code stay fixed.
     */
    private Activity request(String apkName) throws Exception {
        JSONObject game = new JSONObject().put("id", "5").put("name", NAME)
                .put("androidPakageName", "com.gamestudio.huanjian").put("androidVersionCode", "120")
                .put("androidApk", server.url() + "/dl.games-site.example/apk/" + apkName);
        Intent intent = new Intent(app, SdkActivity.class).putExtra("miniu-sdk-download", game.toString());
        return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    @Test
    public void requestOnWifiDownloads() throws Exception {
        Activity sdk = request("com.gamestudio.huanjian_120.apk");
        assertTrue(sdk.isFinishing());
        assertEquals(NAME + "已开启米牛下载", toast());
        // Waits until the row for id "5" reaches status 5, the value the test treats as finished.
        runUntil("done", () -> status("5") == 5);

        // Asked again once it is there: only said so.
        request("com.gamestudio.huanjian_120.apk");
        assertEquals(NAME + "已经下载完成", toast());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void offWifiTheConfirmStartsTheDownload() throws Exception {
        // A faked mobile connection makes the request open SdkNoWifiDialog instead of downloading;
        // the same intent is then used to build the dialog twice.
        network(ConnectivityManager.TYPE_MOBILE);
        request("com.gamestudio.huanjian_120.apk");
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(SdkNoWifiDialog.class.getName(), ask.getComponent().getClassName());
        assertNull(shadowOf(app).peekNextStartedService());

        // Cancel: nothing starts.
        Activity dialog = Robolectric.buildActivity(SdkNoWifiDialog.class, ask).setup().get();
        dialog.findViewById(R.id.app_dialog_cancel_layout).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).peekNextStartedService());

        // A fresh dialog is built from the same intent because the cancelled one has finished;
        // confirming stores the no-WiFi setting as true, and the download then completes.
        dialog = Robolectric.buildActivity(SdkNoWifiDialog.class, ask).setup().get();
        dialog.findViewById(R.id.app_dialog_sure_layout).performClick();
        assertTrue(SettingUtils.isNoWifiDownLoad(app));
        assertTrue(dialog.isFinishing());
        runUntil("done", () -> status("5") == 5);
    }

    @Test
    public void aFileOutsideTheDownloadFolderIsRefused() throws Exception {
        // The file name is the URL's last segment: ".." would be the download folder's parent.
        assertTrue(request("..").isFinishing());
        run(200);
        assertNull(row("5"));
        assertNull(toast());
    }
}
