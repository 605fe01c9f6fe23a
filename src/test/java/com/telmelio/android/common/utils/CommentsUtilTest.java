/*
 * Sends a support for a page's first comment through CommentsUtil.supportComment and checks three
 * things: the listener reports exactly one success, the test server's support count rises by one,
 * and the local record shows the comment as supported and not deletable.
 */
package com.telmelio.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.telmelio.android.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CommentsUtilTest extends AppTestCase {

    @Test
    public void aSupportIsSentAndRecordedForTheDay() {
        String url = "http://game.games-site.example/sy/2.html";
        JSONObject comment = server.getComments(url).get(0);
        String id = comment.optString("id");
        // The count arrives as a string, so it is parsed to compare with the value afterwards.
        int before = Integer.parseInt(comment.optString("support"));
        assertFalse(CommentsUtil.isSupportCommentInDB(id));

        // Each callback appends to told, so "[ok]" proves one success and no failure or error.
        final List<String> told = new ArrayList<String>();
        CommentsUtil.supportComment(RuntimeEnvironment.getApplication(), id, new CommentsUtil.OnCommentOperateListener() {
            public void onSuccess(Bundle b) { told.add("ok"); }
            public void onFailure(String msg) { told.add(msg); }
            public void onError(int code) { told.add("error " + code); }
        });
        pass(1000);
        assertEquals("[ok]", told.toString());
        assertEquals(before + 1, Integer.parseInt(server.getComments(url).get(0).optString("support")));
        // what the comment screens ask before sending another
        assertTrue(CommentsUtil.isSupportCommentInDB(id));
        assertFalse(CommentsUtil.isSupportCommentCanDelete(id));
    }
}
