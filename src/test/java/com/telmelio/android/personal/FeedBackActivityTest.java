/*
 * Exercises the feedback screen against the test server, keyed by the device id: a sent message is
 * stored and the box cleared, a server reply shows on the opposite side after reopening, and blank
 * or over-150-character text is refused without a request.
 */
package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.velrelin.android.basic.Mofang;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedBackActivityTest extends AppTestCase {

    private FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

    private void publish(String text) {
        ((EditText) feedback.findViewById(R.id.personal_feed_back_et)).setText(text);
        feedback.findViewById(R.id.personal_feed_back_btn_publish).performClick();
        pass(1000);
    }

    /** The side ("left" or "right") and text of a row of the list. */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The side comes from whether the right frame is visible and the text from the matching
        // content view, so a row with the right frame hidden reads as left.
        boolean right = row.findViewById(R.id.frameLayout_right).getVisibility() == View.VISIBLE;
        int text = right ? R.id.textView_content_right : R.id.textView_content_left;
        return (right ? "right " : "left ") + ((TextView) row.findViewById(text)).getText();
    }

    @Test
    public void submitsAndListsTheReplyOnTheOtherSide() throws Exception {
        pass(800);
        publish("下载速度太慢");
        List<JSONObject> thread = server.getFeedback(Mofang.getDevId(feedback));
        assertEquals("下载速度太慢", thread.get(thread.size() - 1).getString("content"));
        assertEquals("", ((EditText) feedback.findViewById(R.id.personal_feed_back_et)).getText().toString());
        server.addFeedbackReply(Mofang.getDevId(feedback), "已在处理");

        feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        pass(1000);
        ListView list = (ListView) feedback.findViewById(R.id.personal_feed_back_lv);
        int rows = list.getAdapter().getCount();
        // The user's message and the reply are the last two rows: the message on the left, the
        // reply on the right.
        assertEquals("left 下载速度太慢", row(list, rows - 2));
        assertEquals("right 已在处理", row(list, rows - 1));
    }

    @Test
    public void blankAndOverLongTextIsRefused() {
        pass(800);
        // Counts the pieces the log's text splits into at the feedback POST marker; an unchanged
        // count at the end means neither refused text sent a request.
        int sent = server.getRequestLog().toString().split("POST /feedback.example").length;
        publish("   ");
        assertEquals("提交内容为空,请填写内容！", toast());
        char[] text = new char[151];
        Arrays.fill(text, '慢');
        publish(new String(text));
        // 151 characters is one over the limit, so the tip shows an excess of 1.
        assertEquals("超出 1 个字", ((TextView) feedback.findViewById(R.id.personal_feed_back_tv_tip)).getText().toString());
        assertEquals("意见内容请不要超过150字！", toast());
        assertEquals(sent, server.getRequestLog().toString().split("POST /feedback.example").length);
    }
}
