/*
 * A GridView that, after its children are drawn, paints a filled rectangle of the styled color
 * directly below each visible child, as wide as the child and dividerHeight tall. Both values come
 * from the WithDividerGridView styleable; when either is missing, no dividers are drawn.
 */
package com.telmelio.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.telmelio.android.common.R;

/**
 * 支持分割线的GridView。
 * 
 * <p>
 * 在每个子项底部绘制分割线，需同时设置分割线高度和颜色。
 * </p>
 * 
 */
public class WithDividerGridView extends GridView {

	/**
	 * 分割线颜色。
	 */
	private int dividerColor;

	/**
	 * 分割线高度。
	 */
	private float dividerHeight;

	// ==========================================================================
	// 构造函数

	public WithDividerGridView(Context context) {
		this(context, null);
	}

	public WithDividerGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WithDividerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (attrs != null) {
			TypedArray mArray = context.obtainStyledAttributes(attrs,
					R.styleable.WithDividerGridView);
			if (mArray != null) {
				// -1 is the "no color" marker that dispatchDraw and drawDivider check.
				dividerColor = mArray.getColor(1, -1);
				dividerHeight = mArray.getDimension(0, 0);
				mArray.recycle();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Dividers are drawn after the children so they are not painted over.
		super.dispatchDraw(canvas);

		// 高度大于0并且颜色不为空
		boolean drawDivider = (dividerHeight > 0 && dividerColor != -1);

		// 子项数量
		int count = getChildCount();

		if (drawDivider) {
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				Rect drawRect = new Rect();
				if (child != null) {
					int top = child.getBottom();
					// With a child bottom of 200 and a height of 2.5, the cast gives a rectangle
					// spanning 200 to 202.
					int bottom = (int) (top + dividerHeight);
					int left = child.getLeft();
					int right = child.getRight();
					drawRect.top = top;
					drawRect.bottom = bottom;
					drawRect.left = left;
					drawRect.right = right;
					drawDivider(canvas, drawRect);
				}
			}
		}
	}

	private void drawDivider(Canvas canvas, Rect rect) {
		if (canvas != null && rect != null && dividerColor != -1) {
			// A new Paint is made for every divider on every draw pass.
			Paint paint = new Paint();
			paint.setColor(dividerColor);
			canvas.drawRect(rect, paint);
		}
	}
}
