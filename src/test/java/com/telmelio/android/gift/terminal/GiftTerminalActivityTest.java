/*
 * Exercises the gift detail page against the test server: obtaining and copying a code, booking a
 * gift that has not started, being refused a sold-out gift, and the empty state for a bad id. A
 * page is opened either by a row click in the gift list or by starting GiftTerminalActivity with a
 * key_id extra. Assertions compare the shown texts, the exchange button's label and enabled state,
 * and the local book_gift_sync_table row with what the server reports. Through these flows the
 * button goes from claim to exchange, from book to booked, or to ended.
 */
package com.telmelio.android.gift.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.gift.ObtainGiftListFragment;

import org.json.JSONObject;
import org.junit.Test;

/** The tests run without a login: the gift calls then carry session 0 and the server keys gifts by phone. */
public class GiftTerminalActivityTest extends TabScreenTestCase {

    /**
     * Path prefix of the gift endpoints the tests call directly on the server.
     */
    private static final String GIFT = "/game.games-site.example/sy/gift/";

    /**
     * Starts the detail page for one gift id and returns its decor view, where every later lookup
     * starts.
     */
    private static View open(String giftId) {
        return start(GiftTerminalActivity.class, intent(GiftTerminalActivity.class).putExtra("key_id", giftId))
                .getWindow().getDecorView();
    }

    private static Button button(View root) {
        return (Button) root.findViewById(R.id.gift_terminal_fragment_bottom_banner_btn_exchange);
    }

    /** The row book_gift_sync_table holds for the gift: "status code", or null. */
    private static String stored(String giftId) {
        // The id is bound as an argument. An empty cursor means the gift was never stored, which
        // the sold-out case expects. The cursor is closed in finally, so a failing getter does not
        // leave it open.
        Cursor c = Env.dbHelper.getReadableDatabase().rawQuery(
                "SELECT status, cardCode FROM book_gift_sync_table WHERE id = ?", new String[] {giftId});
        try {
            return c.moveToFirst() ? c.getInt(0) + " " + c.getString(1) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void obtainingShowsTheCodeStoresItAndCopiesIt() throws Exception {
        // the gift tab's row opens the page
        Fragment list = page(openTab(2), ObtainGiftListFragment.class, "礼包获取");
        // Keeps the last row whose name matches; if none does, row stays null and the click below
        // throws.
        View row = null;
        for (View r : rows((ListView) list.getView().findViewById(R.id.gift_giftList_fragment_lv))) {
            row = "楚河汉界开局福利".equals(text(r, R.id.gift_gift_item_tv_name)) ? r : row;
        }
        row.performClick();
        Intent next = nextStarted();
        // The row passes gift id 21 as the key_id extra, and the page is then started from that
        // very intent.
        assertEquals("21", next.getStringExtra("key_id"));
        View root = start(GiftTerminalActivity.class, next).getWindow().getDecorView();
        // The server's record of gift 21 for this phone, keyed by Env.mofangDevId because no one
        // is logged in, is the reference for the validity text and the remaining count on the
        // progress bar.
        JSONObject gift = call("GET", GIFT + "terminal?cardId=21&phoneId=" + Env.mofangDevId, null);
        assertEquals("楚河汉界开局福利", text(root, R.id.gift_terminal_fragment_tv_name));
        assertEquals(gift.getString("timeRange"), text(root, R.id.gift_terminal_fragment_tv_validity));
        assertEquals(gift.getInt("number"),
                ((ProgressBar) root.findViewById(R.id.gift_terminal_fragment_pb_leftNum)).getProgress());
        // Loading the page also fetches the gift's game, id 101, and the download button is shown.
        assertNotNull(lastRequest("app/terminal?gameId=101&"));
        assertTrue(shown(root, R.id.gift_terminal_fragment_btn_download));
        ViewGroup pages = (ViewGroup) root.findViewById(R.id.gift_terminal_fragment_vp_pager);
        // The pager's first child holds the contents and the second the usage text; trim drops
        // layout whitespace.
        assertEquals("铜钱×2000、悔棋卡×5", text(pages.getChildAt(0), R.id.gift_terminal_detail_fragment_content).trim());
        assertEquals("棋馆大厅→兑换中心，输入兑换码。", text(pages.getChildAt(1), R.id.gift_terminal_detail_fragment_content).trim());

        assertEquals("领取", button(root).getText().toString());
        button(root).performClick();
        pass(1500);
        // The code the server handed this phone for gift 21 must be the one shown, and the local
        // row must then hold status 6 with that code.
        String code = server.getObtainedCode("21", Env.mofangDevId);
        assertNotNull(code);
        assertEquals("兑换码:", text(root, R.id.gift_terminal_fragment_tv_leftText));
        assertEquals(code, text(root, R.id.gift_terminal_fragment_tv_leftNum));
        assertEquals("兑换", button(root).getText().toString());
        assertEquals("6 " + code, stored("21"));

        // The second click, on the button now reading exchange, opens the copy bar with the code.
        // Copying puts the code in the first item of the primary clip and confirms with a toast.
        button(root).performClick();
        assertTrue(shown(root, R.id.gift_terminal_fragment_bottom_banner_copy_layout));
        assertEquals(code, text(root, R.id.gift_terminal_fragment_bottom_banner_tv_code));
        root.findViewById(R.id.gift_terminal_fragment_bottom_banner_btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) root.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("兑换码已复制到剪贴板", toast());
    }

    @Test
    public void bookingWaitsForTheStartAndASoldOutGiftIsRefused() throws Exception {
        // Gift 22 has not started, so no codes are shown and the button offers a booking.
        View root = open("22");
        assertEquals("未发放", text(root, R.id.gift_terminal_fragment_tv_leftNum));
        assertEquals("预订", button(root).getText().toString());
        button(root).performClick();
        pass(1500);
        assertEquals("预订成功", toast());
        assertEquals("已预订", button(root).getText().toString());
        assertFalse(button(root).isEnabled());
        // After booking, the server and the local table both hold status 5; the stored code is
        // empty, so the joined string ends in a space.
        assertEquals(5, call("GET", GIFT + "terminal?cardId=22&phoneId=" + Env.mofangDevId, null).getInt("status"));
        assertEquals("5 ", stored("22"));

        // another phone takes the last code while this page still offers it
        root = open("23");
        assertEquals("领取", button(root).getText().toString());
        // Another phone takes gift 23's last code on the server, with result code 1, while this
        // page still offers it, so the click below finds no stock.
        assertEquals(1, call("POST", GIFT + "obtain", "cardId=23&phoneId=another-phone").getInt("code"));
        button(root).performClick();
        pass(1500);
        assertEquals("礼包已领完", toast());
        // The refusal keeps the label as it was and stores nothing locally.
        assertEquals("领取", button(root).getText().toString());
        assertEquals(null, stored("23"));

        // Reopening reloads the gift: with nothing left the button reads ended and is disabled,
        // and the progress bar is at 0.
        root = open("23");
        assertEquals("已结束", button(root).getText().toString());
        assertFalse(button(root).isEnabled());
        assertEquals(0, ((ProgressBar) root.findViewById(R.id.gift_terminal_fragment_pb_leftNum)).getProgress());
    }

    @Test
    public void withoutAGiftIdOrWithAnUnknownOneThePageShowsNoData() {
        // A blank id and an id the server does not know end in the same state: the loading view is
        // shown, the content is invisible and the no-data text appears.
        for (String giftId : new String[] {" ", "9999"}) {
            View root = open(giftId);
            assertTrue(shown(root, R.id.gift_terminal_fragment_load));
            assertEquals(View.INVISIBLE, root.findViewById(R.id.gift_terminal_fragment_content).getVisibility());
            assertTrue(shown(root, R.id.app_load_no_data));
            assertEquals("暂无信息", text(root, R.id.app_load_no_data));
        }
    }
}
