/*
 * Checks that the online configuration map is saved to app.config in the files directory, and that
 * on a later start the saved copy is read into Interface before the online copy replaces it. The
 * test first waits for the start-up fetch to write the file. It then overwrites the file with a
 * one-key map, calls updateAppCfg directly and expects Interface to hold the saved value. Finally
 * it waits for the online map to overwrite both the file and Interface.
 */
package com.telmelio.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.config.Interface;
import com.velrelin.android.basic.Mofang;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdateOnlineUtilsTest extends AppTestCase {

    /**
     * Value the online map holds for SKIN_CONFIG; the saved variant is made by appending "-saved"
     * to it.
     */
    private static final String SKIN_CONFIG = "http://game.games-site.example/sy/skin/config";

    private final Context app = RuntimeEnvironment.getApplication();
    private final File saved = new File(app.getFilesDir(), "app.config");

    @Test
    public void theOnlineMapIsSavedAndReadFirstOnTheNextStart() throws Exception {
        // the start fetched the online map and saved it
        assertTrue(waitForSavedMap());
        assertEquals(SKIN_CONFIG, new JSONObject(read()).getString("SKIN_CONFIG"));

        write("{\"SKIN_CONFIG\":\"http://game.games-site.example/sy/skin/config-saved\"}");
        UpdateOnlineUtils.updateAppCfg(app);
        // Interface holds the value after Mofang.getServerUrl, so the expected value goes through
        // the same call instead of being compared raw.
        assertEquals(Mofang.getServerUrl(SKIN_CONFIG + "-saved"), Interface.SKIN_CONFIG);

        // the online map then replaces it, in Interface and in the file
        assertTrue(waitForSavedMap());
        // The wait above only observes the file; these 200 more let queued work run before
        // Interface is read.
        pass(200);
        assertEquals(Mofang.getServerUrl(SKIN_CONFIG), Interface.SKIN_CONFIG);
    }

    private boolean waitForSavedMap() {
        // The file counts as holding the online map once it has a key that the hand-written
        // one-key map lacks, so the test's own write never satisfies this; 10000 is the limit
        // handed to passUntil.
        return passUntil(10000, () -> read().contains("PERSONAL_RECOMMEND_APP"));
    }

    private String read() {
        try {
            // A missing file reads as an empty string, so polling before the first save finds no
            // match instead of throwing.
            return saved.exists() ? new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void write(String text) throws Exception {
        Files.write(saved.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
