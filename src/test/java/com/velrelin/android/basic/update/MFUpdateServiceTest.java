/*
 * Tests the update check that opens on the main screen. When the server offers a newer version, a
 * dialog names it, and its positive button downloads the package and starts a VIEW intent for it.
 * When the installed versionCode is raised to 2, the request still goes out but no dialog appears.
 */
package com.velrelin.android.basic.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.main.MainActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MFUpdateServiceTest extends AppTestCase {

    @Test
    public void theMainScreenOffersTheNewerVersionAndDownloadsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check runs in the background, so the test polls for the dialog instead of expecting
        // it right after setup.
        passUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("样例乐园 新版本", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // Only the start of the message is compared, so more release notes may follow.
        assertTrue(message, message.startsWith("版本：1.1\n\n1. 新增礼包预订提醒"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // This loop runs up to 100 rounds of pass(100). Each round drains every started activity,
        // so an earlier intent that is not a VIEW cannot hide the install intent queued behind it.
        for (int i = 0; i < 100 && install == null; i++) {
            pass(100);
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(started.getAction())) {
                    install = started;
                }
            }
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 1572864 is 1.5 × 1024 × 1024 bytes, so the file the intent points at must be the
        // complete download.
        assertEquals(1572864, new File(install.getData().getPath()).length());
    }

    @Test
    public void noNewerVersionShowsNothing() {
        // Raising the installed versionCode to 2 makes the request carry versionCode=2, which the
        // request string below expects.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.telmelio.android").versionCode = 2;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MFUpdateService.autoUpdate(activity, R.string.app_name, R.drawable.app_icon);
        String request = "GET /update.example/update/4f2a9c1d0b7e6a53?versionCode=2";
        passUntil(5000, () -> server.getRequestLog().contains(request));
        assertTrue(server.getRequestLog().contains(request));
        // After the request is seen, a short extra pass gives any reply time to open a dialog
        // before the test asserts that none exists.
        pass(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
