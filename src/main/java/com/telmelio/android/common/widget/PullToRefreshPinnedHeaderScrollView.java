/*
 * A ScrollView that wraps every added child in a vertical LinearLayout headed by a
 * PullListViewHeader, and turns a downward drag at the top into header growth and a refresh
 * callback. During a move, onTouchEvent grows the header by the finger delta divided by 1.8. On
 * release, if the header has reached its measured content height, the header switches to
 * refreshing and the listener fires. resetHeaderHeight then animates the header height through the
 * Scroller, and computeScroll applies that height each frame. For mostly vertical moves,
 * onInterceptTouchEvent sets ScrollView's private mIsBeingDragged field by reflection so the
 * scroll view takes over the gesture.
 */
package com.telmelio.android.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.widget.pulllistview.PullListViewHeader;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class PullToRefreshPinnedHeaderScrollView extends ScrollView {
	private final String TAG = PullToRefreshPinnedHeaderScrollView.class
			.getSimpleName();
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	private boolean drag;
	private Field dragField;

	/**
	 * Finger distance is divided by this, so a 90 px downward move grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Minimum time in milliseconds between refreshTime and the header collapsing in stopRefresh.
	 */
	private static final int LAST_REFRESH_TIME = 1000;
	private float xDistance, yDistance, xLast, yLast;

	/**
	 * -1 means no previous Y; onTouchEvent seeds it from the current event and resets it on up or
	 * cancel.
	 */
	private float mLastY = -1;
	private Context context = null;

	private PullListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	/**
	 * Header content height, read after the header's first layout; it stays 0 until then.
	 */
	private int mHeaderViewHeight;
	/**
	 * The only direct child of the ScrollView; it holds the header first, then every view given to
	 * addView.
	 */
	private LinearLayout mContent;
	private Scroller mScroller;

	private boolean mEnablePullRefresh;
	private boolean mPullRefreshing;
	private OnPullToReFreshListener onPullToReFreshListener;
	private OnScrollViewListener onScrollViewListener;
	private long refreshTime = 0l;// 刷新的时间戳，我用的是当前系统时间
	private String timeTag = "";// 用于缓存刷新时间的键值标识

	public String getTimeTag() {
		return timeTag;
	}

	/**
	 * 必须调用setTimeTag() ,当使用多个控件不可相同值
	 * 
	 * @param timeTag
	 */
	public void setTimeTag(String timeTag) {
		// The tag is the preferences key, so the label is refreshed at once with the time stored
		// under the new tag.
		this.timeTag = timeTag;
		String time = getLastRefreshTime();// 取出上次刷新的时间
		mHeaderTimeView.setText(time);// 显示Header时间
	};

	/**
	 * 下拉刷新的监听事件
	 * 
	 * @param onPullToReFreshListener
	 */
	public void setOnPullToReFreshListener(
			OnPullToReFreshListener onPullToReFreshListener) {
		this.onPullToReFreshListener = onPullToReFreshListener;
	}

	public OnPullToReFreshListener getOnPullToReFreshListener() {
		return onPullToReFreshListener;
	}

	public PullToRefreshPinnedHeaderScrollView(Context context) {
		super(context);
		initViewWithContext(context);
	}

	public PullToRefreshPinnedHeaderScrollView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initViewWithContext(context);
	}

	/**
	 * Does nothing unless a refresh is in progress. If called 300 ms after refreshTime, the
	 * collapse is posted with a 700 ms delay; after 1000 ms or more it happens at once. Only on
	 * success is the stored time updated and the label rewritten.
	 */
	public void stopRefresh(final boolean success) {
		if (mPullRefreshing == true) {

			mPullRefreshing = false;
			// 距离开始刷新的时长
			long times = System.currentTimeMillis() - refreshTime;
			// 如果小于一秒就延迟刷新
			if (times >= LAST_REFRESH_TIME) {
				resetHeaderHeight();
				if (success) {
					changeRefreshTime();
				}
			} else {
				// A Handler made with no arguments posts to the calling thread's looper, so this
				// branch needs a thread that has one.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						resetHeaderHeight();
						if (success) {
							changeRefreshTime();
						}
					}
				}, LAST_REFRESH_TIME - times);
			}
		}
	}

	private void initViewWithContext(Context context) {
		this.context = context;

		mScroller = new Scroller(context, new DecelerateInterpolator());

		mHeaderView = new PullListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.pull_listview_header_content);
		mHeaderTimeView = (TextView) mHeaderView
				.findViewById(R.id.pull_listview_header_time);

		ViewTreeObserver observer = mHeaderView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The content height is the threshold for "release to refresh" and for the open
				// height while refreshing.
				mHeaderViewHeight = mHeaderViewContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContent.addView(mHeaderView, lp);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mContent.setLayoutParams(param);

		// 通过反射取得ScrollView的拖动状态字段
		dragField = getParentClassFields(
				PullToRefreshPinnedHeaderScrollView.this.getClass()
						.getSuperclass()).get("mIsBeingDragged");
		dragField.setAccessible(true);
	}

	private void changeRefreshTime() {
		setRefreshTime();
		String time = getLastRefreshTime();// 取出上次刷新的时间
		mHeaderTimeView.setText(time);// 显示Header时间
	}

	public void setEnablePullRefresh(boolean enablePullRefresh) {
		this.mEnablePullRefresh = enablePullRefresh;
		if (!mEnablePullRefresh) {
			mHeaderViewContent.setVisibility(View.GONE);
		} else {
			mHeaderViewContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Each child goes into mContent, which is then detached and re-added so the ScrollView
		// keeps a single child.
		mContent.addView(child, params);
		ViewGroup mRootView = (ViewGroup) mContent.getParent();
		if (mRootView != null) {
			mRootView.removeView(mContent);
		}
		super.addView(mContent);
	}

	private void updateHeaderHeight(float delta) {
		// The delta adds to the current visible height. Status 1 is set once the header is taller
		// than its content and status 0 otherwise, but only while pull is enabled and no refresh
		// is running.
		mHeaderView.setVisibleHeight((int) delta
				+ mHeaderView.getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
				mHeaderView.setStatus(1);// 松开即可刷新
			} else {
				mHeaderView.setStatus(0);// 普通状态
			}
		}
	}

	public void showHeaderAndRefresh() {
		String time = getLastRefreshTime();// 取出上次刷新的时间
		mHeaderTimeView.setText(time);// 显示Header时间
		mPullRefreshing = true;
		mHeaderView.setStatus(2);// 正在刷新
		if (onPullToReFreshListener != null) {
			refreshTime = System.currentTimeMillis();
			onPullToReFreshListener.onReFresh();
		}
		// A 1 ms scroll from 0 to the content height, applied in computeScroll, opens the header
		// almost at once.
		mScroller.startScroll(0, 0, 0, mHeaderViewHeight, 1);
		invalidate();
	}

	/**
	 * Only stamps refreshTime and notifies the listener; mPullRefreshing and the header are left
	 * unchanged.
	 */
	public void refresh() {
		if (onPullToReFreshListener != null) {
			refreshTime = System.currentTimeMillis();
			onPullToReFreshListener.onReFresh();
		}
	};

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// The Scroller's Y value is used as the header's visible height, not as a scroll
			// offset.
			mHeaderView.setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 记录刷新时间
	 */
	private void setRefreshTime() {
		long time = System.currentTimeMillis();
		// 记住缓存上次更新时间
		PreferencesUtils.setPreferences(context, "PullToRefresh", timeTag, time);
	}

	/**
	 * 获取上次刷新时间
	 */
	private String getLastRefreshTime() {
		// If nothing is stored under the tag, the current time is used, so the label shows now.
		long time = PreferencesUtils.getPreference(context, "PullToRefresh",
				timeTag, System.currentTimeMillis());
		String dateStr = dateFormat.format(time);
		return dateStr;
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		// While refreshing, a header no taller than its content is left as it is.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		// With height 180 and content height 120, a refresh in progress animates by -60 to 120
		// over 400 ms; otherwise it animates by -180 to 0.
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 当头部导航高度大于0
			if (mEnablePullRefresh && this.getScrollY() < 5
					&& mHeaderView != null) {
				if (mHeaderView.getVisibleHeight() > 0 || deltaY > 0) {
					// Pins the content at the top while the header grows, so the pull does not
					// also scroll.
					this.scrollTo(0, 0);
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
			}
			// 应该屏蔽onTouchEvent事件
			if (mEnablePullRefresh
					&& mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
				drag = true;
			}
			if (drag) {
				return true;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			drag = false;
			mLastY = -1;
			// 刷新事件
			if (this.getScrollY() < 5 && mHeaderView != null) {
				// A refresh starts only if the header was pulled to at least full height;
				// resetHeaderHeight then settles it at full height or closes it.
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() >= mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setStatus(2);// 正在刷新
					if (onPullToReFreshListener != null) {
						refreshTime = System.currentTimeMillis();
						onPullToReFreshListener.onReFresh();
					}
				}
				resetHeaderHeight();
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/*
	 * ScrollView拦截Touch事件(non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent
	 * )
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isStop = true;
		if (onScrollViewListener != null) {
			// The listener can return false to stop this view from intercepting the gesture.
			isStop = onScrollViewListener.OnInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDistance = xDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();

			// Distances accumulate from ACTION_DOWN, so the gesture's overall direction decides.
			// If it is mostly horizontal, this view does not intercept and children receive the
			// event.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			if (xDistance > yDistance) {
				return false;
			} else if (isStop && xDistance < yDistance) {
				// 让下拉或者上拉事件上倾到ScrollView处理
				try {
					// Forcing the superclass's drag flag makes ScrollView treat this vertical move
					// as a drag it owns.
					dragField.setBoolean(PullToRefreshPinnedHeaderScrollView.this, true);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		if (isStop && super.onInterceptTouchEvent(ev)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得类中声明的字段
	 * 
	 * @param cla
	 */
	private Map<String, Field> getParentClassFields(Class cla) {
		// Maps names to fields declared by the given class only; inherited fields are not
		// included.
		Map<String, Field> fieldMap = new HashMap<String, Field>();
		Field[] fields = cla.getDeclaredFields();// 获得所有声明的字段
		for (Field field : fields) {
			fieldMap.put(field.getName(), field);
		}
		return fieldMap;
	}

	/**
	 * 滚动监听
	 */
	public OnScrollViewListener getOnScrollViewListener() {
		return onScrollViewListener;
	}

	public void setOnScrollViewListener(
			OnScrollViewListener onScrollViewListener) {
		this.onScrollViewListener = onScrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollViewListener != null) {
			// Passes the new vertical scroll offset to the listener.
			onScrollViewListener.onScroll(t);
		}
	}

	public interface OnScrollViewListener {
		public boolean OnInterceptTouchEvent(MotionEvent ev);

		public void onScroll(int position);
	}

	public interface OnPullToReFreshListener {
		public void onReFresh();
	}
}
