/*
 * Drives the statistics code through the launcher and a test server that records opens, collector
 * uploads and registrations. The visit rules appear here as the code acts on them. A start more
 * than a few seconds after the last pause counts as an open. A resume within half a minute is the
 * same visit. A resume after a minute sends the old visit's length as a close and starts a new
 * open. Events stay stored until the collector accepts them, and a boot broadcast starts the
 * service, which sends stored pages and sets an alarm.
 */
package com.velrelin.android.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.telmelio.android.main.LauncherActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class MofangTest extends MofangTestCase {

    /**
     * This key must come back as _appKey in each open event and in the registration check.
     */
    static final String APP_KEY = "4f12eae5c0838be4";

    private final Context app = RuntimeEnvironment.getApplication();
    private final MFDatabaseManager db = MFDatabaseManager.getInstance(app);
    /**
     * Daily data in the report is keyed by this yyyyMMdd number as text; for example, a day in
     * March would be a key like "2xxx03dd". Stored events are looked up by the same number.
     */
    private final int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));

    @Test
    public void launchStoresTheOpenAndEventsAndSendsThem() throws Exception {
        // the process starts 5 s after the last one was left: its first screen is an open
        newProcess();
        // A pause time 5 s in the past makes the launcher's start count as an open rather than a
        // return.
        MFStatInfo.putLong("user_pause_time", System.currentTimeMillis() - 5000);
        Mofang.onEvent(app, "launch", "tap");
        // The number of opens recorded so far is the index of the open this start adds.
        int opens = server.getOpenEvents().size();
        long before = System.currentTimeMillis() / 1000;

        Robolectric.buildActivity(LauncherActivity.class).setup();

        // When the unsent event query returns null, the report with launch:tap has gone out.
        assertTrue(passUntil(10000, () -> MFStatEvent.getEvents(db, "developer", "launch:tap", today, false) == null));
        String devId = Mofang.getDevId(app);
        JSONObject open = server.getOpenEvents().get(opens);
        assertEquals(APP_KEY, open.getString("_appKey"));
        assertEquals(devId, open.getString("dev_id"));
        assertEquals("1.0", open.getString("app_ver"));
        // Open times are in seconds; the last one must fall between the start of the test and now,
        // plus 1 s for rounding.
        long opened = open.getJSONArray("open").getLong(open.getJSONArray("open").length() - 1);
        assertTrue(opened >= before && opened <= System.currentTimeMillis() / 1000 + 1);
        assertNull(MFOpenEvent.getEvents(db, "1.0", false));

        JSONObject report = lastUpload();
        assertEquals(devId, report.getString("dev_id"));
        assertEquals("Android", report.getString("os"));
        assertEquals("default", report.getString("channel"));
        JSONObject day = report.getJSONObject("data").getJSONObject(Integer.toString(today));
        // The event list is compared as exact JSON text.
        assertEquals("[1,1]", day.getJSONObject("event").getJSONArray("launch:tap").toString());
        assertTrue(day.getJSONObject("open").length() > 0);
        assertFalse(report.has("page"));
        // Asked with true instead of false, the same query still finds the event after it was
        // sent.
        assertNotNull(MFStatEvent.getEvents(db, "developer", "launch:tap", today, true));
        // the first report of the install passed the register check
        assertEquals("1.0", server.getRegisteredVersion(APP_KEY, devId));
    }

    @Test
    public void aReturnWithinHalfAMinuteIsTheSameVisit() throws Exception {
        newProcess();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits for the first open to be sent, so that the pause and resume below start from
        // nothing pending.
        assertTrue(passUntil(10000, () -> MFOpenEvent.getEvents(db, "1.0", false) == null));
        int opens = server.getOpenEvents().size();

        // A resume right after a pause adds no open: nothing is stored, and the server count stays
        // the same.
        launcher.pause().resume();
        pass(500);
        assertNull(MFOpenEvent.getEvents(db, "1.0", false));
        assertEquals(opens, server.getOpenEvents().size());

        // back after a minute: the visit's length goes out as a close, and a new open starts
        launcher.pause();
        // A pause a minute back ends the visit. The stored duration of 12000 ms is sent as a close
        // of 12000 / 1000 = 12, and the new open holds one time.
        MFStatInfo.putLong("user_pause_time", System.currentTimeMillis() - 60000);
        MFStatInfo.putLong("user_duration", 12000);
        launcher.resume();
        assertTrue(passUntil(10000, () -> server.getOpenEvents().size() > opens
                && MFStatEvent.getEvents(db, "close", null, today, false) == null));
        JSONArray close = lastUpload().getJSONObject("data").getJSONObject(Integer.toString(today)).getJSONArray("close");
        assertEquals(12, close.getInt(close.length() - 1));
        assertEquals(1, server.getOpenEvents().get(opens).getJSONArray("open").length());
    }

    @Test
    public void eventsStayUntilTheCollectorTakesThem() throws Exception {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        long sent = MFStatInfo.getLong("latest_send_time", 0);
        // While the collector refuses, the event must stay stored after a request was made; the
        // extra 300 ms lets that request finish. finally turns refusal off even if an assertion
        // fails.
        server.setCollectorFull(true);
        try {
            Mofang.onEvent(app, "queued");
            int requests = collectorRequests();
            returnAfterAMinute(launcher);
            assertTrue(passUntil(10000, () -> collectorRequests() > requests));
            pass(300);
            assertNotNull(MFStatEvent.getEvents(db, "developer", "queued:-", today, false));
        } finally {
            server.setCollectorFull(false);
        }

        // With the collector back, the next return after a minute sends the event, clears it and
        // moves latest_send_time past the earlier value.
        returnAfterAMinute(launcher);
        // the sender notes its time just after clearing the events, on its own thread
        assertTrue(passUntil(10000, () -> MFStatEvent.getEvents(db, "developer", "queued:-", today, false) == null
                && MFStatInfo.getLong("latest_send_time", 0) > sent));
        assertTrue(lastUpload().getJSONObject("data").getJSONObject(Integer.toString(today))
                .getJSONObject("event").has("queued:-"));
    }

    @Test
    public void onBootTheServiceSendsThePagesAndSetsTheAlarm() throws Exception {
        newProcess();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Waits for the first open to be sent before pausing.
        assertTrue(passUntil(10000, () -> MFOpenEvent.getEvents(db, "1.0", false) == null));
        launcher.pause();
        // an open whose post failed, and the phone restarts a minute later
        MFOpenEvent.addEvent(db, "1.0", System.currentTimeMillis() - 60000);
        newProcess();
        MFStatInfo.putLong("user_pause_time", System.currentTimeMillis() - 60000);
        int uploads = server.getCollectorUploads().size();
        int opens = server.getOpenEvents().size();
        long before = System.currentTimeMillis() / 1000;

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        pass(100);
        // The boot broadcast only starts the service; the test runs the service itself with the
        // recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MFBasicService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MFBasicService.class, started).create().startCommand(0, 1);

        assertTrue(passUntil(10000, () -> server.getCollectorUploads().size() > uploads));
        JSONObject report = lastUpload();
        // The report carries the launcher page under "page", and under "path" the key ">启动页".
        assertTrue(report.getJSONObject("page").has("启动页"));
        assertTrue(report.getJSONObject("path").has(">启动页"));
        // send_time is in seconds and must not be earlier than the start of this part of the test.
        assertTrue(server.getOpenEvents().get(opens).getLong("send_time") >= before);
        // The next scheduled alarm must target the statistics service.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(MFBasicService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Pauses, moves the pause time a minute back and resumes, so the resume counts as a new visit.
     */
    private void returnAfterAMinute(ActivityController<LauncherActivity> launcher) {
        launcher.pause();
        MFStatInfo.putLong("user_pause_time", System.currentTimeMillis() - 60000);
        launcher.resume();
    }

    /**
     * Counts POST requests to the collector path, whether or not the collector took them.
     */
    private int collectorRequests() {
        return requests("POST /collector.example/").size();
    }
}
