/*
 * Covers two parts of GiftUtils. obtainGift is run against a local HttpServer that answers without
 * a cardCode, then against that server once stopped, then with an empty gift id. isGiftCanObtain
 * is checked on date ranges built around today. The into helper turns each listener callback into
 * a list entry, so results.get(n) is the n-th outcome in call order.
 */
package com.telmelio.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class GiftUtilsTest extends TabScreenTestCase {

    /** Records what an operation reports: the bundle, the message or the error code. */
    private static GiftUtils.OnGiftOperateListener into(final List<Object> results) {
        return new GiftUtils.OnGiftOperateListener() {
            @Override
            public void onSuccess(Bundle resultBundle) {
                results.add(resultBundle);
            }

            @Override
            public void onFailure(String message) {
                results.add(message);
            }

            @Override
            public void onError(int errorCode) {
                results.add(errorCode);
            }
        };
    }

    @Test
    public void aReplyWithoutACodeKeepsTheHeldCodeAndFailuresSayWhatWentWrong() throws Exception {
        Activity page = start(GiftTerminalActivity.class, intent(GiftTerminalActivity.class));
        List<Object> results = new ArrayList<Object>();
        // a gift server that confirms without sending a cardCode
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] body = "{\"code\":1,\"message\":\"领取成功\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        // The endpoint is a static field, so it is pointed at the local server and restored in
        // finally, keeping later tests on the usual address.
        String obtain = Interface.GIFT_OBTAIN_GIFT;
        try {
            Interface.GIFT_OBTAIN_GIFT = "http://127.0.0.1:" + other.getAddress().getPort() + "/gift/obtain";
            GiftUtils.obtainGift(page, "21", into(results));
            pass(1000);
            Bundle reply = (Bundle) results.get(0);
            assertEquals("领取成功", reply.getString("message"));
            // read as null, so the pages keep the code they hold instead of taking ""
            assertNull(reply.getString("cardCode"));

            // Once the server is stopped the same call cannot connect and is reported as
            // ERROR_CODE_NET.
            other.stop(0);
            GiftUtils.obtainGift(page, "21", into(results));
            pass(1000);
            assertEquals(GiftUtils.OnGiftOperateListener.ERROR_CODE_NET, results.get(1));
        } finally {
            Interface.GIFT_OBTAIN_GIFT = obtain;
            // Stopping again here closes the server even when an assertion fails before the first
            // stop.
            other.stop(0);
        }
        // No pass follows, so the empty-id rejection must be reported synchronously as
        // ERROR_CODE_ARGUMENT.
        GiftUtils.obtainGift(page, "", into(results));
        assertEquals(GiftUtils.OnGiftOperateListener.ERROR_CODE_ARGUMENT, results.get(2));
    }

    @Test
    public void aBookedGiftCanBeObtainedFromTheDayAfterItsStartUntilBeforeItsEnd() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // d is one day, 86400000 ms; the L suffix keeps the product in long.
        long now = System.currentTimeMillis(), d = 24L * 3600 * 1000;
        String today = day.format(new Date(now)), twoDaysAgo = day.format(new Date(now - 2 * d));
        String nextWeek = day.format(new Date(now + 7 * d));
        assertTrue(GiftUtils.isGiftCanObtain(twoDaysAgo + "~" + nextWeek));
        // The full-width ～ separates start and end just as the ASCII ~ does.
        assertTrue(GiftUtils.isGiftCanObtain(twoDaysAgo + "～" + nextWeek));
        // A range starting today is not open yet and one ending today is closed; a lone date and
        // null are refused.
        assertFalse(GiftUtils.isGiftCanObtain(today + "~" + nextWeek));
        assertFalse(GiftUtils.isGiftCanObtain(twoDaysAgo + "~" + today));
        assertFalse(GiftUtils.isGiftCanObtain(twoDaysAgo));
        assertFalse(GiftUtils.isGiftCanObtain(null));
    }
}
