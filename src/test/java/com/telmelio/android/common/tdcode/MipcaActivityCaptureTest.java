/*
 * Runs the QR scanner with a Robolectric camera. startPreview fires the preview surface's
 * callbacks, reads the activity's private camera field and sets the preview size to 640×480. frame
 * builds NV21 preview bytes with a ZXing-encoded QR code drawn into the luminance plane. One test
 * opens the scanner from the main screen, scans an app link, then checks the beep, the opened game
 * page and that the scanner finishes. The other skips an empty frame, copies plain text to the
 * clipboard without starting anything, and draws the viewfinder to check its mask, corner and
 * clear-centre pixels.
 */
package com.telmelio.android.common.tdcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telmelio.android.AppTestCase;
import com.telmelio.android.common.R;
import com.telmelio.android.main.MainActivity;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MipcaActivityCaptureTest extends AppTestCase {

    /**
     * Preview size set in startPreview; frame sizes its buffer and centres the code with the same
     * values, so they must agree.
     */
    private static final int W = 640, H = 480;

    @Test
    public void scannedAppLinkBeepsAndOpensThePage() throws Exception {
        Activity main = start(MainActivity.class, null);
        main.findViewById(R.id.recommened_top_banner_ib_qr).performClick();
        Intent intent = started(MipcaActivityCapture.class);

        // the beep sound as the media stand-in knows it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every player the app creates is captured so the first one's source and state can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
        Camera camera = startPreview(scanner);

        shadowOf(camera).invokePreviewCallback(frame("mgbabybrowser://app-terminal/3"));
        pass(500);
        // the beep (R.raw.beep) has played through
        assertEquals(R.raw.beep, shadowOf(players.get(0)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.get(0)).getState());
        assertEquals("3", started(GameTerminalActivity.class).getStringExtra("key_id"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void framesWithoutCodeAreSkippedTextIsCopiedAndTheViewfinderShowsTheSquare() throws Exception {
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        Camera camera = startPreview(scanner);
        // An empty frame decodes to nothing, so the scanner must stay open.
        shadowOf(camera).invokePreviewCallback(frame(null));
        pass(300);
        assertFalse(scanner.isFinishing());
        // the next frame is asked for and read
        shadowOf(camera).invokePreviewCallback(frame("礼包码 XHYZ-0A1B"));
        pass(300);
        ClipboardManager clip = (ClipboardManager) scanner.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text that is not a link goes to the clipboard, nothing is started and the scanner
        // finishes.
        assertEquals("礼包码 XHYZ-0A1B", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(null, shadowOf(scanner.getApplication()).getNextStartedActivity());
        assertTrue(scanner.isFinishing());

        // the viewfinder darkens all but the centre square and marks its corners
        View finder = scanner.findViewById(R.id.viewfinder_view);
        Bitmap b = Bitmap.createBitmap(finder.getWidth(), finder.getHeight(), Bitmap.Config.ARGB_8888);
        finder.draw(new Canvas(b));
        // The square is three quarters of the shorter side, centred; a 480×800 view gives side
        // 360, left 60 and top 220.
        int side = Math.min(b.getWidth(), b.getHeight()) * 3 / 4;
        int left = (b.getWidth() - side) / 2, top = (b.getHeight() - side) / 2;
        int mask = scanner.getResources().getColor(R.color.viewfinder_mask);
        // Pixel (2,2) lies outside the square, so it carries the mask colour.
        assertEquals(mask, b.getPixel(2, 2));
        // Just inside the square's top-left corner is the corner mark, drawn in the laser colour.
        assertEquals(scanner.getResources().getColor(R.color.viewfinder_laser), b.getPixel(left + 2, top + 2));
        // 40 px below the square's centre the pixel is fully transparent, so the centre is left
        // clear.
        assertEquals(0, b.getPixel(b.getWidth() / 2, top + side / 2 + 40));
    }

    /** The surface comes up, the camera starts its preview and asks for one frame. */
    static Camera startPreview(MipcaActivityCapture scanner) throws Exception {
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
        // Each registered callback is called by hand; the test then expects the activity to hold
        // an open camera that is previewing.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // The camera is a private field reached by reflection, so renaming it breaks this helper.
        Field f = MipcaActivityCapture.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner);
        assertNotNull(camera);
        assertTrue(shadowOf(camera).isPreviewing());
        // Setting W×H here makes the camera's reported preview size match the buffers frame
        // builds.
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(W, H);
        camera.setParameters(p);
        return camera;
    }

    /** An NV21 preview frame with the text's QR code in its middle (null: an empty frame). */
    static byte[] frame(String text) throws Exception {
        // NV21 is a full W×H luminance plane followed by a half-size interleaved chroma plane, so
        // 640×480 takes 460800 bytes.
        byte[] yuv = new byte[W * H * 3 / 2];
        Arrays.fill(yuv, (byte) 200);
        if (text != null) {
            // A 300×300 code encoded as UTF-8 so the Chinese text survives; it is placed at (170,
            // 90) in the 640×480 frame.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int left = (W - 300) / 2, top = (H - 300) / 2;
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    // Only the luminance plane is written, row by row with stride W: dark modules
                    // get 20 and light ones 200, the same as the background.
                    yuv[(top + y) * W + left + x] = (byte) (m.get(x, y) ? 20 : 200);
                }
            }
        }
        return yuv;
    }
}
