/*
 * Recomputes the square from its own size in every onDraw, then schedules the next draw 20 ms
 * later, which drives the scanning line. The square matches the decode crop only as far as this
 * view covers the camera preview. The line moves 6 px per draw and starts again at the top.
 */
package com.telmelio.android.common.tdcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telmelio.android.common.R;

/**
 * 扫描框: darkens the preview outside a centred square (three quarters of the shorter side, the
 * part MipcaActivityCapture decodes), marks its corners, runs a scanning line down it and shows
 * the hint below.
 */
public class ViewfinderView extends View {

	/**
	 * Delay in milliseconds between redraws; with LINE_SPEED the line moves 6 px per 20 ms at
	 * best.
	 */
	private static final long ANIMATION_DELAY = 20L;
	private static final int LINE_SPEED = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private final int maskColor;
	private final int laserColor;
	private final Drawable scanLine;
	private final String hint;
	private final float density;
	private int lineTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
		scanLine = getResources().getDrawable(R.drawable.twocode_scanning_line);
		hint = getResources().getString(R.string.scan_text);
		density = getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Example: a 1080x1920 view gives side 810, left 135, top 555.
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		paint.setColor(maskColor);
		// Four mask rectangles: above the square at full width, left and right strips beside it,
		// and below it at full width; the square itself stays clear.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 四个角
		int cornerLength = (int) (20 * density);
		// Corner bars are 20 dp long and 4 dp thick, e.g. 60 px and 12 px at density 3; each
		// corner is one horizontal and one vertical bar.
		int cornerWidth = (int) (4 * density);
		paint.setColor(laserColor);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// 扫描线
		if (lineTop < frame.top || lineTop >= frame.bottom - cornerWidth) {
			// Resets on the first draw, when lineTop 0 lies above the square, and once the line
			// reaches the bottom corner bars.
			lineTop = frame.top;
		}
		// For an 810 px square the line needs (810 - 12) / 6 = 133 draws per pass, at least 2.7 s
		// at 20 ms each.
		lineTop += LINE_SPEED;
		// Inset by the corner thickness on both sides and as tall as a corner bar.
		scanLine.setBounds(frame.left + cornerWidth, lineTop, frame.right - cornerWidth, lineTop + cornerWidth);
		scanLine.draw(canvas);

		paint.setColor(0xffffffff);
		// 14 sp converted to pixels for this screen.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Centred under the square, with its baseline 30 dp below the bottom edge.
		canvas.drawText(hint, width / 2f, frame.bottom + 30 * density, paint);

		// Marks only the square as dirty, since the moving line is the only part that changes
		// between draws.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
