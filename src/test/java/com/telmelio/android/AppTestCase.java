package com.telmelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmelio.standin.StandInServer;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: starts the stand-in server once and points the project's remote addresses at
 * it (system property telmelio.server) before the application is created.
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

    /** Lets real time pass for the worker threads, and runs what is due on the main thread. */
    protected static void pass(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger's tap at (x, y) of the view. */
    protected static void tap(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
