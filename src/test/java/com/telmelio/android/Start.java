package com.telmelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

import com.telmelio.android.common.config.Env;
import com.telmelio.android.main.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the program as a user would, against the stand-in server. Run it with the
 * README's start command; it prints what the main screen shows and saves target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.url());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getSimpleName());
        // Follow each started activity until one starts nothing more (guide on the first run, then main).
        Intent next;
        while ((next = waitForNextActivity(activity, 5000)) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("started " + activity.getClass().getSimpleName());
            pass(3000);
            View end = activity.findViewById(com.telmelio.android.common.R.id.app_guide_end);
            if (end != null) {
                // Guide: page to the last picture and tap its button.
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity
                        .findViewById(com.telmelio.android.common.R.id.app_guide_activity_viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                pass(500);
                end = pager.findViewById(com.telmelio.android.common.R.id.app_guide_end);
                end.performClick();
            }
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        if (Env.isFirstIn) {
            // The first run lays a guide over the Recommend tab; a tap takes it away.
            tap(root, root.getWidth() / 2, root.getHeight() / 2);
        }
        pass(3000);
        for (String text : textList(root)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved to " + png.getAbsolutePath());

        // Tap each tab of the bottom bar and say which page it opened.
        TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager();
        for (int i = 0; tabs != null && i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.getTabWidget().getChildTabViewAt(i).performClick();
            pass(1000);
            Fragment page = fragments.findFragmentById(com.telmelio.android.common.R.id.realtabcontent);
            System.out.println("tab " + (i + 1) + " opens " + page.getClass().getSimpleName());
        }
    }

    private static Intent waitForNextActivity(Activity from, long millis) {
        for (long t = 0; t < millis; t += 100) {
            pass(100);
            Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
