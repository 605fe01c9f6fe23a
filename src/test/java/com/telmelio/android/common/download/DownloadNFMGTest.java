/*
 * Drives one game download from the first download button on the main screen and follows its
 * notification through running, paused and finished. It checks the notification's texts, its
 * button icon and where a tap on it leads. Each check inflates the notification's views again from
 * contentView. A tap is simulated by passing the notification's saved content intent to the
 * running main activity.
 */
package com.telmelio.android.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.telmelio.android.common.R;
import com.telmelio.android.main.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The download's notification: progress, paused and done; its button; a tap on it. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadNFMGTest extends DownloadTestCase {

    @Test
    public void notificationShowsPausesResumesAndOpensThePersonalTab() throws Exception {
        server.setApkRate(1 << 20);
        ActivityController<MainActivity> main = startMain();
        final DownloadProgressBar bar = views(main.get().getWindow().getDecorView(), DownloadProgressBar.class).get(0);
        final DownloadFile game = game(bar);
        press(bar);
        // Waits until the notification is posted and its lower-left text ends in /s, so the reads
        // that follow see a download under way.
        runUntil("progress", () -> notification(game.getId()) != null
                && text(notificationView(game.getId()), R.id.nf_down_left).endsWith("/s"));

        View shown = notificationView(game.getId());
        assertEquals(game.getName(), text(shown, R.id.nf_up_left));
        // The pattern allows one or two digits with no leading zero: 7% and 42% match, but 0% and
        // 100% do not, so the download has started and is not yet done.
        assertTrue(text(shown, R.id.nf_up_right).matches("[1-9][0-9]?%"));
        assertEquals(R.drawable.download_notification_pause_bg, icon(shown));

        // Its button pauses through DownloadNFReceiver and the service.
        shown.findViewById(R.id.nf_click).performClick();
        runUntil("paused", () -> "继续".equals(text(bar)));
        assertEquals(game.getName() + "暂停下载", notification(game.getId()).tickerText);
        assertEquals(R.drawable.download_notification_download_bg, icon(notificationView(game.getId())));

        // A tap on it opens the Personal tab on 下载中.
        main.newIntent(shadowOf(notification(game.getId()).contentIntent).getSavedIntent());
        run(1000);
        assertEquals(4, ((TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.personal_main_vp)).getCurrentItem());

        // The button resumes; done, the notification says so and a tap opens 已下载.
        notificationView(game.getId()).findViewById(R.id.nf_click).performClick();
        runUntil("done", () -> status(game.getId()) == 5);
        run(200);
        // This is read again because notificationView inflates a new view on each call; the
        // earlier view still shows the paused state.
        shown = notificationView(game.getId());
        assertEquals(game.getName() + "下载完成", notification(game.getId()).tickerText);
        assertEquals("完成", text(shown, R.id.nf_down_left));
        assertEquals("100%", text(shown, R.id.nf_up_right));
        assertEquals(R.drawable.download_notification_install_bg, icon(shown));
        main.newIntent(shadowOf(notification(game.getId()).contentIntent).getSavedIntent());
        run(1000);
        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.personal_main_vp)).getCurrentItem());
    }

    /**
     * Returns the resource id that the nf_click image's drawable was created from, so states are
     * told apart by icon and not by pixels.
     */
    private static int icon(View notification) {
        return shadowOf(((ImageView) notification.findViewById(R.id.nf_click)).getDrawable()).getCreatedFromResId();
    }
}
