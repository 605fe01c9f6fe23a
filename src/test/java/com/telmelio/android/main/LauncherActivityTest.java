/*
 * Checks the splash screen: after a pause, a resume and one back press it must still be running,
 * and once its wait is over it must start exactly one next screen.
 */
package com.telmelio.android.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.telmelio.android.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LauncherActivityTest extends AppTestCase {

    @Test
    public void oneBackKeepsTheSplashAndItOpensTheNextScreenOnce() {
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        splash.pause().resume();
        splash.get().onBackPressed();
        assertFalse(splash.get().isFinishing());
        // The null check after nextStarted() is what holds the splash to a single start, even
        // after the pause and resume.
        pass(5000);
        nextStarted();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
