/*
 * Lays out adapter items side by side from left to right and creates views only for the visible
 * range, reusing views that scroll off either edge. Drags change nextX directly, and flings start
 * the Scroller; both then request a layout. Each onLayout works out the shift dx = currentX -
 * nextX, drops children that the shift carries fully off screen into removedViews, fills gaps on
 * both sides from the adapter, and places every child starting at displayOffset. While a fling
 * runs, each layout posts the next one.
 */
package com.telmelio.android.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表：子项从左到右排列，只创建可见的子项并复用移出屏幕的View。
 * 拖动和快速滑动由GestureDetector与Scroller驱动，单击子项回调OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;

	/** 第一个子View左边那一项的位置 */
	private int leftViewIndex = -1;

	/** 最后一个子View右边那一项的位置 */
	private int rightViewIndex = 0;

	/** 已滚动的距离 */
	private int currentX;

	/** 下次布局要滚动到的距离 */
	private int nextX;

	/** 可滚动的最大距离，最后一项布局后才知道 */
	private int maxX = Integer.MAX_VALUE;

	/** 第一个子View的左边相对本View的偏移 */
	private int displayOffset;

	/**
	 * Set by the observer's onChanged and consumed by the next onLayout, which rebuilds the
	 * children while keeping the scroll distance.
	 */
	private boolean dataChanged;

	/**
	 * Only its x coordinate is used, and onLayout copies it into nextX. The y range is always 0.
	 */
	private final Scroller scroller;

	private final GestureDetector gestureDetector;

	/**
	 * Holds views removed at either edge. fillList hands them back to the adapter as convertView,
	 * and when the queue is empty poll gives null, so the adapter builds a new view.
	 */
	private final Queue<View> removedViews = new LinkedList<View>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		// Unlike onChanged, this drops the scroll position as well, so the list restarts at
		// position 0.
		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling. Returning true is what lets the detector keep
			// reporting scroll, fling and tap for this gesture.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向拖动时不让外层的纵向滚动抢走事件
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, so the scroll distance grows and
			// the content moves left.
			nextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling (negative velocityX) must increase
			// the scroll distance. The fling is bounded to 0..maxX.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					// Child i shows the item leftViewIndex + 1 + i. For example, leftViewIndex 2
					// and the third child (i = 2) give position 5.
					int position = leftViewIndex + 1 + i;
					performItemClick(child, position, adapter.getItemId(position));
					break;
				}
			}
			return true;
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detach from the old adapter so its later changes no longer trigger layouts here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Returns to the state before any item was placed: nothing to the left (-1), item 0 next on
	 * the right, and maxX unknown. Children are removed without being queued for reuse.
	 */
	private void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// reset sets nextX to 0, so the old distance is saved first and restored. With no children
		// left, fillList then adds items from position 0 until they cover that distance plus the
		// width.
		if (dataChanged) {
			// 数据变化后从头重新布局，保持原来的滚动位置
			int oldX = currentX;
			reset();
			nextX = oldX;
			dataChanged = false;
		}
		// While a fling is running, its current x overrides any drag value.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// Clamp to the range 0..maxX. Reaching either end also stops a fling.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}

		// For example, currentX 100 and nextX 130 give dx -30, so every child moves 30 px left.
		// Removal runs before filling so that fillList measures its edges from the children that
		// remain.
		int dx = currentX - nextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		// Updated only after filling, because fillList computes maxX from the distance before this
		// pass.
		currentX = nextX;

		// The posted layout runs on a later frame and reads the next fling position.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * Edges are read from the current child positions, and dx is added to test where they will be
	 * after the shift.
	 */
	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		// 右边补齐
		while (edge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			child = adapter.getView(rightViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			// Once the last item is added, its content-space right end is known. For example,
			// currentX 0, edge 1500 and width 1080 give maxX 420. Items that fit within the width
			// give 0.
			if (rightViewIndex == adapter.getCount() - 1) {
				maxX = Math.max(currentX + edge - getWidth(), 0);
			}
			rightViewIndex++;
		}

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		// 左边补齐
		while (edge + dx > 0 && leftViewIndex >= 0) {
			child = adapter.getView(leftViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	/**
	 * viewPos -1 appends the view and 0 prepends it. Views without layout params get wrap-content
	 * width and full height, measured at most as large as this view.
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// The last argument suppresses a layout request, since this runs inside onLayout.
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	/**
	 * A left child whose right edge would be at or before 0 is gone. displayOffset advances by its
	 * width so it still marks the next child's left edge, and leftViewIndex moves past it.
	 */
	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removedViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		// A right child whose left edge would be at or past the width is dropped. Lowering
		// rightViewIndex makes that position the next one fetched when scrolling back.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViews.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/**
	 * dx is applied once to displayOffset, then the children are packed edge to edge from there,
	 * top-aligned at their measured height.
	 */
	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The children get every event first, and the gesture detector sees every event as well.
		// The event counts as handled if either one handles it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}
}
