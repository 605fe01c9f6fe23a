/*
 * Keeps two matrices: baseMatrix fits the drawable centred in the view, and suppMatrix holds the
 * user's scale and pan. checkAndApply clamps suppMatrix so the image leaves no needless gap, then
 * sets their product on the view. onTouch handles single-finger drags itself, deciding between
 * panning and releasing the gesture to the parent, and feeds every event to a pinch detector and a
 * tap detector. update must run whenever the drawable or the view size changes, because it resets
 * suppMatrix.
 */
package com.telmelio.android.common.photos;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放查看：图片先按比例居中显示，双指缩放、双击放大/还原，放大后可拖动。
 * 未放大时的横向拖动交给外层ViewPager翻页，并回调left()/right()；纵向滑动回调up()/down()；
 * 单击时，若触摸监听的action()返回true则回调其singleTap()，否则回调OnViewTapListener。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Scales are multiples of the centred fit held in suppMatrix: 1.0 is the fit, 3.0 is three
	 * times it.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	/**
	 * Length of the double-tap zoom animation in milliseconds.
	 */
	private static final int ZOOM_DURATION = 200;

	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Minimum finger travel in pixels before a move counts as a drag, so taps with small jitter
	 * stay taps.
	 */
	private final int touchSlop;

	/** 图片按比例居中的基础矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放、拖动叠加的矩阵 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * drawMatrix and displayRect are scratch objects reused on every call; getDisplayRect returns
	 * a copy so a caller can keep one rect across later calls.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];

	/**
	 * downX/downY give the total travel since ACTION_DOWN (used for direction); lastX/lastY give
	 * the step since the previous move (used for panning).
	 */
	private float downX, downY, lastX, lastY;
	/**
	 * Becomes true once the finger is touchSlop pixels from the down point and stays true until
	 * the next ACTION_DOWN.
	 */
	private boolean dragging;
	/** 本次手势是否已经报告过横向滑动 */
	private boolean swipeReported;

	private PhotoViewAttacherTouchLListener touchListener;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		touchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();

		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// 缩放限制在MIN_SCALE和MAX_SCALE之间
						if (scale * factor > MAX_SCALE) {
							// Example: at scale 2.5 a pinch factor of 1.4 would reach 3.5, so the
							// factor becomes 3.0 / 2.5 = 1.2, landing exactly on the maximum.
							factor = MAX_SCALE / scale;
						} else if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						}
						// Scaling about the focus point keeps the spot between the fingers still
						// on screen.
						suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndApply();
						return true;
					}
				});

		gestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (touchListener != null && touchListener.action()) {
							touchListener.singleTap();
						} else if (viewTapListener != null) {
							viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Toggles: below 2.0 it zooms to 2.0; at 2.0 or more, e.g. after pinching
						// to 3.0, it zooms back to 1.0.
						float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
						// Posted to the view so the first frame runs after the current touch event
						// is handled.
						PhotoViewAttacher.this.imageView.post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
						return true;
					}
				});
	}

	public void setPhotoViewAttacherTouchLListener(PhotoViewAttacherTouchLListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setOnViewTapListener(OnViewTapListener viewTapListener) {
		this.viewTapListener = viewTapListener;
	}

	/**
	 * 图片或View大小变化后重新计算居中矩阵，并还原缩放
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		// Before layout (zero size) or for a drawable without intrinsic size, it returns and the
		// old matrices stay in place.
		if (d == null || viewWidth <= 0 || viewHeight <= 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER keeps the aspect ratio and shows the whole image: 1000x500 in a 500x800 view
		// scales by 0.5 to 500x250 and sits 275 px down.
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		suppMatrix.reset();
		checkAndApply();
	}

	public float getScale() {
		suppMatrix.getValues(matrixValues);
		// Only the x scale is read; every postScale here uses the same factor for x and y, and
		// translations leave the scale alone, so the two stay equal.
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 先不让外层拦截，拖动方向明确后再决定交给谁
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			dragging = false;
			swipeReported = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
				float x = ev.getX();
				float y = ev.getY();
				if (!dragging) {
					// Straight-line distance, so a diagonal 6 px right and 8 px down counts as 10
					// px of travel.
					dragging = Math.hypot(x - downX, y - downY) >= touchSlop;
				}
				if (dragging) {
					// Passes the step since the last event for panning and the total since down
					// for choosing the direction.
					onDrag(parent, x - lastX, y - lastY, x - downX, y - downY);
				}
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Vertical swipes are reported only on lift, only at the fitted scale, only if no
			// left/right was reported in this gesture and action() is true. Example: dx 30, dy
			// -120 is mostly vertical and upward, so up() is called.
			if (dragging && !swipeReported && getScale() <= MIN_SCALE && isAction()) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				if (Math.abs(dy) > Math.abs(dx)) {
					if (dy < 0) {
						touchListener.up();
					} else {
						touchListener.down();
					}
				}
			}
			break;
		default:
			break;
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void onDrag(ViewParent parent, float dx, float dy, float totalDx, float totalDy) {
		// Decided from total travel, so a drag 40 px right and 10 px down counts as horizontal.
		boolean horizontal = Math.abs(totalDx) > Math.abs(totalDy);
		if (getScale() > MIN_SCALE) {
			// The edge test uses the rect from before this step, since checkAndApply pulls the
			// image back and the rect after it would not show the push past the edge.
			RectF before = getDisplayRect();
			suppMatrix.postTranslate(dx, dy);
			checkAndApply();
			// 放大后拖到左右边缘，继续拖动就交给ViewPager翻页
			int width = imageView.getWidth();
			// At the left edge the image's left border is already at or right of the view's left
			// and the finger still moves right, so panning cannot go further; the right edge is
			// the mirror case.
			boolean atLeftEdge = before != null && before.left >= 0 && dx > 0;
			boolean atRightEdge = before != null && before.right <= width && dx < 0;
			if (horizontal && (atLeftEdge || atRightEdge)) {
				handOver(parent, totalDx);
			}
		} else if (horizontal) {
			handOver(parent, totalDx);
		}
	}

	/**
	 * 把后续事件交给外层（翻页），并报告一次横向滑动：手指向左为left()，向右为right()
	 */
	private void handOver(ViewParent parent, float totalDx) {
		if (parent != null) {
			// Allowing interception lets a parent such as a ViewPager take the following moves and
			// turn the page.
			parent.requestDisallowInterceptTouchEvent(false);
		}
		// handOver runs on each move once the edge is reached; swipeReported keeps it to one
		// left() or right() per gesture.
		if (!swipeReported && isAction()) {
			swipeReported = true;
			if (totalDx < 0) {
				touchListener.left();
			} else {
				touchListener.right();
			}
		}
	}

	private boolean isAction() {
		return touchListener != null && touchListener.action();
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		// Same product as the one set on the view; mapping the drawable's bounds through it gives
		// where the image sits on screen.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return new RectF(displayRect);
	}

	/**
	 * 图片比View小时居中，比View大时不留出空边，然后应用到ImageView
	 */
	private void checkAndApply() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = imageView.getWidth();
			int viewHeight = imageView.getHeight();
			float deltaX = 0;
			float deltaY = 0;
			// Narrower than the view means centre it; e.g. width 300 in a 500 view with left at 50
			// gives deltaX = 100 - 50 = 50. Wider means shift only to close a gap at one edge.
			if (rect.width() <= viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
			suppMatrix.postTranslate(deltaX, deltaY);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/**
	 * 双击缩放动画，每帧按已过时间插值缩放比例
	 */
	private class AnimatedZoom implements Runnable {
		private final float fromScale, toScale, focusX, focusY;
		private final long startTime = SystemClock.uptimeMillis();

		AnimatedZoom(float fromScale, float toScale, float focusX, float focusY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public void run() {
			// Fraction of the 200 ms elapsed, capped at 1 so the last frame lands exactly on
			// toScale.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
			float scale = fromScale + (toScale - fromScale) * t;
			// suppMatrix is cumulative, so the step is relative to the current scale: halfway from
			// 1.0 to 2.0 wants 1.5, so the factor is 1.5 / current scale.
			float factor = scale / getScale();
			suppMatrix.postScale(factor, factor, focusX, focusY);
			checkAndApply();
			if (t < 1f) {
				// Frames repeat through Compat until t reaches 1.
				Compat.postOnAnimation(imageView, this);
			}
		}
	}

	/**
	 * 图片页的手势回调
	 */
	public interface PhotoViewAttacherTouchLListener {
		/** 单击 */
		public void singleTap();

		/** 手指向左滑（往后翻） */
		public void left();

		/** 手指向右滑（往前翻） */
		public void right();

		/** 手指向上滑 */
		public void up();

		/** 手指向下滑 */
		public void down();

		/** 返回true时由本监听处理单击和滑动 */
		public boolean action();
	}

	/**
	 * 单击图片页的回调，x、y为点击位置
	 */
	public interface OnViewTapListener {
		public void onViewTap(View view, float x, float y);
	}
}
