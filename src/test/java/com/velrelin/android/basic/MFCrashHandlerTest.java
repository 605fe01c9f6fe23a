/*
 * Throws an uncaught exception on a thread while the launcher runs, then starts a new process and
 * expects the crash in the next report. The report lists crashes under the hex MD5 of the stack
 * trace. The test rebuilds that key from the same stack text and checks the name, the stack and a
 * single time.
 */
package com.velrelin.android.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.telmelio.android.main.LauncherActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MFCrashHandlerTest extends MofangTestCase {

    @Test
    public void anUncaughtExceptionGoesOutInTheNextReport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        final IllegalStateException crash = new IllegalStateException("crash " + System.nanoTime());
        // The exception leaves the thread uncaught, so the process's handler for uncaught
        // exceptions records it; join() waits until that has happened.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        });
        thread.start();
        thread.join();
        launcher.pause();

        // the next start sends it
        newProcess();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // When the crash query returns null, nothing is left stored, so the report has gone out.
        assertTrue(passUntil(10000, () -> MFStatEvent.getEvents(MFDatabaseManager.getInstance(app), "crash",
                null, 0, false) == null));
        String stack = Log.getStackTraceString(crash);
        // %032x pads the MD5 to 32 hex digits, keeping leading zeros that BigInteger would drop,
        // and the stack bytes are read as UTF-8.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(stack.getBytes("utf-8"))));
        JSONObject sent = lastUpload().getJSONObject("crash").getJSONObject(md5);
        assertEquals(crash.toString(), sent.getString("name"));
        assertEquals(stack, sent.getString("stack"));
        assertEquals(1, sent.getJSONArray("time").length());
    }
}
