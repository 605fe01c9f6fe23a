/*
 * Checks the my-gifts screen against the gift server. Setup obtains one card and books another for
 * this phone. The test then opens the screen from the gift tab's title bar and compares every row
 * with the server's myGifts answer, first for card type 0 and then for type 1, picked from the
 * title-bar filter. assertShowsTheServersGifts checks the app's last request and fetches the same
 * URL itself, so both lists must match row by row in order. A tapped row expands, and its copy and
 * detail buttons must reach the clipboard and GiftTerminalActivity.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmelio.android.TabScreenTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PersonalMyGiftActivityTest extends TabScreenTestCase {

    /**
     * Path prefix of the gift endpoints; call() uses it to set up server state before the screen
     * loads.
     */
    private static final String GIFT = "/game.games-site.example/sy/gift/";

    /** Picks the card type at index from the title bar's filter. */
    private static void chooseCardType(Activity a, int index) {
        ViewGroup right = (ViewGroup) a.findViewById(R.id.app_top_banner_right_layout1);
        // The filter is the last child of the right title-bar layout; index 1 picks card type 1 in
        // the test below.
        choose(right.getChildAt(right.getChildCount() - 1), index);
    }

    private static List<View> rows(Activity a) {
        return rows((ListView) a.findViewById(R.id.personal_my_gift_activity_lv));
    }

    /** The rows show the server's gifts of this phone for the card type, obtained ones with their code. */
    private static List<View> assertShowsTheServersGifts(Activity a, int cardType) throws Exception {
        // The app's request must end with exactly these parameters in this order, e.g.
        // phoneId=<dev id>&cardType=1, so any added trailing parameter fails the check.
        assertTrue(lastRequest("personal/myGifts?").endsWith("phoneId=" + Env.mofangDevId + "&cardType=" + cardType));
        // Fetched live rather than stubbed, so the rows are compared with whatever the server
        // holds after the setup calls.
        JSONArray gifts = call("GET", "/game.games-site.example/sy/personal/myGifts?phoneId=" + Env.mofangDevId
                + "&cardType=" + cardType, null).getJSONArray("result");
        List<View> rows = rows(a);
        assertEquals(gifts.length(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            assertEquals(gift.getString("title"), text(rows.get(i), R.id.personal_my_gift_item_tv_name));
            assertEquals(gift.getString("typeName"), text(rows.get(i), R.id.personal_my_gift_item_tv_type));
            // Status 6 is the only case where the row shows the card code; any other status must
            // show 未发放.
            assertEquals(gift.getInt("status") == 6 ? gift.getString("cardCode") : "未发放",
                    text(rows.get(i), R.id.personal_my_gift_item_tv_leftNum));
        }
        return rows;
    }

    @Test
    public void showsThisPhonesGiftsWithTheirCodesByCardType() throws Exception {
        String phone = Env.mofangDevId;
        // Obtaining card 24 returns its code, which both the obtained row and the clipboard must
        // show later.
        String code = call("POST", GIFT + "obtain", "cardId=24&phoneId=" + phone).getString("cardCode");
        // A booking answers with code 1 on success; this card is booked, not obtained.
        assertEquals(1, call("POST", GIFT + "book", "method=book&cardId=25&phoneId=" + phone).getInt("code"));

        // 我的礼包 on the gift tab opens the screen
        ViewGroup right = (ViewGroup) openTab(2).getView().findViewById(R.id.app_mian_top_banner_right_layout1);
        right.getChildAt(0).performClick();
        Activity a = start(PersonalMyGiftActivity.class, nextStarted());
        View obtained = null;
        for (View row : assertShowsTheServersGifts(a, 0)) {
            // Keeps the last row with this name; if none matches, obtained stays null and the
            // following checks fail.
            obtained = "五子连珠对局福利".equals(text(row, R.id.personal_my_gift_item_tv_name)) ? row : obtained;
        }
        assertEquals(code, text(obtained, R.id.personal_my_gift_item_tv_leftNum));

        // a tap opens the row: 复制 copies the code, 详情 opens the gift's page
        obtained.performClick();
        assertTrue(shown(obtained, R.id.personal_my_gift_item_ll_extension));
        obtained.findViewById(R.id.personal_my_gift_item_btn_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        obtained.findViewById(R.id.personal_my_gift_item_btn_detail).performClick();
        // The detail button passes the card id as key_id, the cardId 24 obtained above.
        assertEquals("24", started(GiftTerminalActivity.class).getStringExtra("key_id"));

        // 激活码 is card type 1: the booked 麻将茶馆公测资格 stays, the obtained 新手卡 goes
        chooseCardType(a, 1);
        // Set if any type-1 row is the booked gift; each row must also carry the 激活码 type name.
        boolean booked = false;
        for (View row : assertShowsTheServersGifts(a, 1)) {
            assertEquals("激活码", text(row, R.id.personal_my_gift_item_tv_type));
            booked |= "麻将茶馆公测资格".equals(text(row, R.id.personal_my_gift_item_tv_name));
        }
        assertTrue(booked);
    }
}
