/*
 * Scans QR codes from the camera preview. requestPreviewFrame sets a one-shot callback,
 * onPreviewFrame posts that frame to the decode thread, decode posts success or failure back to
 * the main handler, and failure asks for the next frame, so frames are decoded one after another.
 * Auto focus runs again through the same handler 1.5 s after each focus completes. The camera and
 * decode thread live from onResume to onPause, and the camera opens once both onResume has run and
 * the surface exists, whichever comes second.
 */
package com.telmelio.android.common.tdcode;

import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.config.JumpProtocol;
import com.telmelio.android.common.utils.ClipboardUtil;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.ToastUtils;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 二维码扫描: the camera preview's frames are decoded one at a time on a worker thread (the centre
 * square behind the viewfinder, QR codes only). A result beeps; an app or web link is opened
 * (JumpProtocol), any other text is copied to the clipboard.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Wait in milliseconds between the end of one focus and the next autoFocus call.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Survives pause and resume so onResume can open the camera at once when the surface still
	 * exists.
	 */
	private boolean hasSurface;
	/**
	 * Guards frame and focus requests so none reach a stopped or released camera.
	 */
	private boolean previewing;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * Set up with hints in onCreate, then used only by decode on the decode thread.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/** 主线程：解码结果与自动对焦 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Messages here come from the decode thread (result or miss) and from the focus
			// callback.
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				requestPreviewFrame();
			} else if (msg.what == R.id.auto_focus) {
				requestAutoFocus();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dscode);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		// With only QR_CODE in the hints, other barcode formats are not decoded.
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread each time, because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			// Surface not ready yet; surfaceCreated will open the camera.
			holder.addCallback(this);
		}
		initBeep();
		Mofang.onResume(this, "二维码扫描");
		CountUtils.incCounterAsyn(Config.COUNT_TD_CODE);
	}

	@Override
	protected void onPause() {
		// Drops queued results and focus ticks so none act after the camera is closed.
		handler.removeCallbacksAndMessages(null);
		closeCamera();
		decodeThread.quit();
		// With this null, onPreviewFrame drops any frame that still arrives.
		decodeHandler = null;
		// When the surface exists the callback stays registered, so surfaceDestroyed can still
		// clear hasSurface.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		Mofang.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not released here; onPause does that.
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() opens the first back-facing camera and returns null when the device
			// has none.
			camera = Camera.open();
			if (camera == null) {
				ToastUtils.show(this, R.drawable.app_toast_failure, "没有可用的相机");
				return;
			}
			camera.setPreviewDisplay(holder);
			// Turns only the on-screen preview for portrait; the frame bytes given to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			previewing = true;
			requestPreviewFrame();
			requestAutoFocus();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			ToastUtils.show(this, R.drawable.app_toast_failure, "相机打开失败");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			if (previewing) {
				// The callback is cleared before stopping so no frame arrives during release.
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
				previewing = false;
			}
			camera.release();
			camera = null;
		}
	}

	private void requestPreviewFrame() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void requestAutoFocus() {
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						// Each completed focus schedules the next one, which keeps focusing in a
						// loop while previewing.
						handler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL);
					}
				});
			} catch (RuntimeException e) {
				// 不支持自动对焦
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// decodeHandler is read once, since onPause may set it to null.
		Handler target = decodeHandler;
		if (target == null || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		target.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/**
	 * Runs on the decode thread.
	 */
	private void decode(byte[] data, int width, int height) {
		// Crops a centred square three quarters of the shorter side: a 1280x720 frame gives side
		// 540 at offset (370, 90).
		int side = Math.min(width, height) * 3 / 4;
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					(width - side) / 2, (height - side) / 2, side, side, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 本帧没有二维码
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			// reset runs after every frame, hit or miss, before the next decode.
			reader.reset();
		}
		if (result != null) {
			handler.obtainMessage(R.id.decode_succeeded, result.getText()).sendToTarget();
		} else {
			// A miss goes back to the main thread, which asks the camera for the next frame.
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	private void handleDecode(String text) {
		// Empty text counts as a miss, so scanning continues.
		if (TextUtils.isEmpty(text)) {
			requestPreviewFrame();
			return;
		}
		playBeep();
		// When onJump returns false the text is copied to the clipboard and shown in a toast.
		if (!JumpProtocol.onJump(this, text)) {
			ClipboardUtil.copy(this, text);
			ToastUtils.show(this, "已复制到剪贴板：" + text);
		}
		// Any non-empty result closes the screen, so no further frame is requested.
		finish();
	}

	private void initBeep() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Beeps only in normal ringer mode, not in silent or vibrate; with no AudioManager it
		// beeps.
		playBeep = audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		if (playBeep && mediaPlayer == null) {
			// The volume keys on this screen control the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		}
	}

	private void playBeep() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
}
