package com.velrelin.android.basic;

import com.telmelio.android.AppTestCase;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/** Base of the SDK's statistics tests: a new process, and the report the collector took last. */
public abstract class MofangTestCase extends AppTestCase {

    /** The report the collector took last. */
    static JSONObject lastUpload() {
        List<JSONObject> uploads = server.getCollectorUploads();
        return uploads.get(uploads.size() - 1);
    }

    /** The SDK's state as a new process has it (the tests share one). */
    static void newProcess() throws Exception {
        Field resumeTime = Mofang.class.getDeclaredField("resumeTime");
        resumeTime.setAccessible(true);
        resumeTime.setLong(null, -1);
        Field newStart = Mofang.class.getDeclaredField("newStart");
        newStart.setAccessible(true);
        newStart.setBoolean(null, true);
    }
}
