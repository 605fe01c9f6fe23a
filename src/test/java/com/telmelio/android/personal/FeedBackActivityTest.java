package com.telmelio.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.velrelin.android.basic.Mofang;

import java.util.Arrays;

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
        boolean right = row.findViewById(R.id.frameLayout_right).getVisibility() == View.VISIBLE;
        int text = right ? R.id.textView_content_right : R.id.textView_content_left;
        return (right ? "right " : "left ") + ((TextView) row.findViewById(text)).getText();
    }

    @Test
    public void submitsAndListsTheReplyOnTheOtherSide() throws Exception {
        pass(800);
        publish("下载速度太慢");
        String devId = Mofang.getDevId(feedback);
        assertEquals("下载速度太慢", server.getFeedback(devId).get(0).getString("content"));
        assertEquals("", ((EditText) feedback.findViewById(R.id.personal_feed_back_et)).getText().toString());

        feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        pass(1000);
        ListView list = (ListView) feedback.findViewById(R.id.personal_feed_back_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("left 下载速度太慢", row(list, 0));
        assertEquals("right 您好，已收到您的反馈“下载速度太慢”，我们会尽快处理。", row(list, 1));
    }

    @Test
    public void blankAndOverLongTextIsRefused() {
        pass(800);
        publish("   ");
        assertEquals("提交内容为空,请填写内容！", Ui.toast());
        char[] text = new char[151];
        Arrays.fill(text, '慢');
        publish(new String(text));
        assertEquals("超出 1 个字", ((TextView) feedback.findViewById(R.id.personal_feed_back_tv_tip)).getText().toString());
        assertEquals("意见内容请不要超过150字！", Ui.toast());
        assertTrue(server.getFeedback(Mofang.getDevId(feedback)).isEmpty());
    }
}
