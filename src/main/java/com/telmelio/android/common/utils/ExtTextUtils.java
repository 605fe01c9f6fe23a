/*
 * Turns HTML into a Spanned whose img tags are loaded as Drawables straight from their URLs, and
 * formats download counts into short labels. The two methods share no state.
 */
package com.telmelio.android.common.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ExtTextUtils {

    // 文本中图片处理
    public static Spanned parseHtmlText(String aHtmlText) {
        // A null input returns null instead of an empty Spanned.
        Spanned spanned = null;
        if (aHtmlText != null) {
            // Html.fromHtml calls this getter for each img source; the stream is opened on the
            // calling thread, and any failure returns null for that image.
            Html.ImageGetter imgGetter = new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String source) {
                    Drawable drawable = null;
                    if (source != null) {
                        try {
                            // 获取资源文件
                            URL url = new URL(source);
                            InputStream is = url.openStream();
                            try {
                                if (source.endsWith(".gif")) {
                                    drawable = AnimationDrawable.createFromStream(is, source);
                                } else {
                                    drawable = Drawable.createFromStream(is, source);
                                }
                            } finally {
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                }
                            }
                        } catch (Exception e) {
                            return drawable;
                        }
                    }

                    if (drawable != null) {
                        // Bounds are set to the intrinsic size so the image span gets a visible
                        // size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置边界
                    }
                    return drawable;
                }
            };

            // The third argument is a null tag handler, so tags that Html does not know are
            // ignored.
            spanned = Html.fromHtml(aHtmlText, imgGetter, null);
        }
        return spanned;
    }

    /**
     * Integer division truncates: 2500 gives "2k+", 250000 gives "25w+", 300000000 gives "3亿+",
     * while 500 and exactly 1000 come back unchanged.
     */
    public static String formatGameDownCount(int downCount) {
        String result = "";
        try {
            if (downCount > 1000 && downCount < 10000) {
                result = (downCount / 1000) + "k+";
            } else if (downCount < 10000) {
                result = String.valueOf(downCount);
            } else if (downCount > 100000000) {
                result = (downCount / 100000000) + "亿+";
            } else {
                result = (downCount / 10000) + "w+";
            }

        } catch (Exception e) {
            result = "";
        }
        return result;
    }

}
