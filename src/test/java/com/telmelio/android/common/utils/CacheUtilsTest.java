/*
 * Puts a JSON reply into CacheManager under a URL on the test server and reads it back through
 * CacheUtils.getCacheByUrl. The escaped newline in the title must come back as a real newline in
 * the parsed object.
 */
package com.telmelio.android.common.utils;

import static org.junit.Assert.assertEquals;

import com.telmelio.android.AppTestCase;

import cn.com.pcgroup.android.framework.cache.CacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CacheUtilsTest extends AppTestCase {

    @Test
    public void aCachedReplyComesBackWithTheSpacesInItsTexts() throws Exception {
        String url = server.url() + "/cached-list";
        CacheManager.putCache(url, "{\"title\": \"Star Sea\\nPart 2\"}".getBytes("UTF-8"), 1, 60);
        // The one-element array lets the anonymous listener hand its result out; pass(500) gives
        // the callback time to arrive.
        final JSONObject[] read = new JSONObject[1];
        CacheUtils.getCacheByUrl(RuntimeEnvironment.getApplication(), url, new GetCacheDataListener() {
            @Override
            public void onSuccess(JSONObject responseJsonObject) {
                read[0] = responseJsonObject;
            }
        });
        pass(500);
        assertEquals("Star Sea\nPart 2", read[0].getString("title"));
    }
}
