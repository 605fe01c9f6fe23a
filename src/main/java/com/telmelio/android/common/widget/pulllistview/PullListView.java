/*
 * A ListView with a pull-down header and a load-more footer that keeps its own paging state. A
 * pull past the header height, or onAutoPullDown, resets to page 1, sets clearList and calls
 * onPullDown. Stopping a scroll at the bottom, or tapping the footer, advances pageNo and calls
 * onPullUp. The caller must then report onSuccessed or onFaliured so the header collapses and the
 * footer status is updated. The header's visible height is animated through a Scroller whose y
 * value stands for that height.
 */
package com.telmelio.android.common.widget.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.telmelio.android.common.R;

import java.text.SimpleDateFormat;

/**
 * 可下拉刷新、上拉分页加载的ListView。
 * 下拉刷新时页码回到1并标记清空列表；加载更多时页码加1并标记追加。请求结束后调用onSuccessed或onFaliured。
 * 最后刷新时间存在"PullToRefresh"偏好文件中，key为timeTag。
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	/** 手指移动距离除以该系数作为头部增长的高度 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * Duration in milliseconds of each header spring.
	 */
	private final static int SCROLL_DURATION = 400;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private PullListViewHeader headerView;

	private View headerContent;

	private TextView headerTimeView;

	private PullListViewFooter footerView;

	/**
	 * Stays 0 until the header's first global layout reports its content height.
	 */
	private int headerHeight; // 刷新所需的下拉高度

	private Scroller scroller;

	/**
	 * -1 means no previous y is recorded. onTouchEvent then takes the current event's y.
	 */
	private float lastY = -1;

	private boolean pullDownEnable;

	private boolean pullUpEnable;

	private boolean refreshing;

	private boolean loadingMore;

	/**
	 * Starts true so that the first load replaces the list.
	 */
	private boolean clearList = true;

	private int pageNo = 1;

	/**
	 * Until a page count is given, it is 0, and pageNo 1 >= 0 makes the footer show no more pages.
	 */
	private int pageCount;

	private int scrollState = SCROLL_STATE_IDLE;

	/**
	 * Preference key for this list's last refresh time, so lists with different tags keep separate
	 * times.
	 */
	private String timeTag = "";

	private PullListViewPullListener pullListener;

	private AbsListView.OnScrollListener onScrollListener;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The y value drives the header's visible height, not the list's scroll position.
		scroller = new Scroller(context, new DecelerateInterpolator());

		headerView = new PullListViewHeader(context);
		headerContent = headerView.findViewById(R.id.pull_listview_header_content);
		headerTimeView = (TextView) headerView.findViewById(R.id.pull_listview_header_time);
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headerHeight = headerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
		// 头部和底部不可选，点击它们不会触发OnItemClickListener
		addHeaderView(headerView, null, false);

		footerView = new PullListViewFooter(context);
		View footerContent = footerView.getChildAt(0);
		if (footerContent != null) {
			footerContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int status = footerView.getStatus();
					// Taps act only in the normal and click-load states. Loading, ready and
					// no-more taps are ignored.
					if (status == PullListViewFooter.STATUS_CLICK_LOAD
							|| status == PullListViewFooter.STATUS_NORMAL) {
						startLoadMore();
					}
				}
			});
		}
		addFooterView(footerView, null, false);
		footerView.hide();
		// Pull-down is off until the caller enables it.
		setPullDownEnable(false);
		// super is called because this class's override of setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
	}

	public void setPullListener(PullListViewPullListener pullListener) {
		this.pullListener = pullListener;
	}

	public void setPullDownEnable(boolean enable) {
		pullDownEnable = enable;
		// INVISIBLE保留内容的测量高度，作为下拉刷新的阈值
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullUpEnable(boolean enable) {
		pullUpEnable = enable;
		if (enable) {
			// The footer status is refreshed whenever it is shown, so it matches the current
			// pages.
			footerView.show();
			updateFooter();
		} else {
			footerView.hide();
		}
	}

	public void setTimeTag(String timeTag) {
		this.timeTag = timeTag;
		headerTimeView.setText(getLastRefreshTime());
	}

	public String getTimeTag() {
		return timeTag;
	}

	/**
	 * 根据总数和每页条数计算总页数，如 total 45、pageSize 20 得 3 页
	 */
	public void onCalculatePageCount(int total, int pageSize) {
		// A pageSize of 0 or less gives 0 pages, so the footer shows no more.
		pageCount = pageSize > 0 ? (total + pageSize - 1) / pageSize : 0;
		updateFooter();
	}

	/**
	 * 本次请求的结果是否应替换列表（下拉刷新或首次加载），否则追加在后面
	 */
	public boolean isClearList() {
		return clearList;
	}

	/**
	 * 请求成功：收起刷新头部并记下刷新时间，按页码更新底部状态
	 */
	public void onSuccessed() {
		// Only a refresh records the time. It is saved first and then read back for display.
		if (refreshing) {
			refreshing = false;
			setRefreshTime();
			headerTimeView.setText(getLastRefreshTime());
			headerView.setStatus(PullListViewHeader.STATUS_NORMAL);
			resetHeaderHeight();
		}
		// Cleared before updateFooter, which leaves the footer alone while a load is in progress.
		loadingMore = false;
		updateFooter();
	}

	/**
	 * 请求失败：收起刷新头部；加载更多失败时页码退回，底部改为点击加载
	 */
	public void onFaliured() {
		if (refreshing) {
			refreshing = false;
			headerView.setStatus(PullListViewHeader.STATUS_NORMAL);
			resetHeaderHeight();
		}
		if (loadingMore) {
			loadingMore = false;
			// Gives back the page that startLoadMore counted, so a retry asks for the same page.
			// For example, pageNo 3 after a failure becomes 2.
			if (pageNo > 1) {
				pageNo--;
			}
			footerView.setStatus(PullListViewFooter.STATUS_CLICK_LOAD);
		}
	}

	/**
	 * 展开头部并执行一次下拉刷新
	 */
	public void onAutoPullDown() {
		if (!pullDownEnable || refreshing) {
			return;
		}
		headerTimeView.setText(getLastRefreshTime());
		// Scrolls to the top so that the expanding header is visible.
		setSelection(0);
		startRefresh();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// Animates the header from 0 to its full height, and computeScroll applies each frame.
		scroller.startScroll(0, 0, 0, headerHeight, SCROLL_DURATION);
		invalidate();
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getFooterStatus() {
		return footerView.getStatus();
	}

	public void setFooterStatus(int status) {
		footerView.setStatus(status);
	}

	/**
	 * refreshing follows the status. Any other status hides the header at once, without animation.
	 */
	public void setHeaderStatus(int status) {
		headerView.setStatus(status);
		refreshing = PullListViewHeader.STATUS_REFRESHING == status;
		if (!refreshing) {
			headerView.setVisibleHeight(0);
		}
	}

	private void updateFooter() {
		if (pullUpEnable && !loadingMore) {
			// For example, page 3 of 3 gives no more, and page 2 of 3 gives normal.
			footerView.setStatus(pageNo >= pageCount ? PullListViewFooter.STATUS_NO_MORE
					: PullListViewFooter.STATUS_NORMAL);
		}
	}

	/**
	 * The state changes even when no listener is set. pageNo is 1 and clearList is true, so the
	 * reply replaces the list.
	 */
	private void startRefresh() {
		refreshing = true;
		headerView.setStatus(PullListViewHeader.STATUS_REFRESHING);
		pageNo = 1;
		clearList = true;
		if (pullListener != null) {
			pullListener.onPullDown();
		}
	}

	/**
	 * Does nothing while a refresh or load is running, or when there is no listener to call.
	 */
	private void startLoadMore() {
		if (!pullUpEnable || refreshing || loadingMore || pullListener == null) {
			return;
		}
		if (pageNo >= pageCount) {
			footerView.setStatus(PullListViewFooter.STATUS_NO_MORE);
			return;
		}
		loadingMore = true;
		// Advanced before onPullUp, so getPageNo already returns the page to request.
		pageNo++;
		clearList = false;
		footerView.setStatus(PullListViewFooter.STATUS_LOADING);
		pullListener.onPullUp();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// 本View一直是注册的滚动监听，事件转给调用方的监听
		onScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The caller's listener always runs first, before the footer logic.
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// 滑动中露出底部且还有下一页时，底部进入就绪状态
		if (scrollState != SCROLL_STATE_IDLE && pullUpEnable && !loadingMore
				&& footerView.getStatus() == PullListViewFooter.STATUS_NORMAL
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& pageNo < pageCount) {
			footerView.setStatus(PullListViewFooter.STATUS_READY);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
		// The ready status turns into a load only if scrolling stops with the last row visible.
		if (SCROLL_STATE_IDLE == scrollState
				&& footerView.getStatus() == PullListViewFooter.STATUS_READY) {
			// 停在底部则加载下一页，否则回到空闲
			if (getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			} else {
				footerView.setStatus(PullListViewFooter.STATUS_NORMAL);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 列表在顶部且头部已露出或手指向下时，拉出头部
			if (pullDownEnable && !refreshing && !loadingMore
					&& getFirstVisiblePosition() == 0
					&& (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
				// Damped by OFFSET_RADIO, so 90 px of finger travel grows the header by 50 px.
				// Returning true keeps the list from scrolling.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// On release a pulled-out header either starts a refresh (when it reached
			// headerHeight) and springs to full height, or it collapses.
			if (getFirstVisiblePosition() == 0 && headerView.getVisibleHeight() > 0) {
				if (pullDownEnable && !refreshing && !loadingMore
						&& headerView.getVisibleHeight() >= headerHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void updateHeaderHeight(float delta) {
		// A negative delta, from the finger moving up, shrinks the header.
		headerView.setVisibleHeight((int) delta + headerView.getVisibleHeight());
		if (headerView.getVisibleHeight() > headerHeight) {
			headerView.setStatus(PullListViewHeader.STATUS_READY);
		} else {
			headerView.setStatus(PullListViewHeader.STATUS_NORMAL);
		}
		// Keeps the list at its top while the header changes height.
		setSelection(0);
	}

	/**
	 * 松手后头部回弹：刷新中停在完整高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = headerView.getVisibleHeight();
		// During a refresh, a header at or below full height is left where it is. Only an overpull
		// is brought back to headerHeight.
		if (refreshing && height <= headerHeight) {
			return;
		}
		// For example, height 150 when not refreshing scrolls from 150 by -150 to 0.
		int finalHeight = refreshing ? headerHeight : 0;
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// postInvalidate schedules the next frame until the scroller finishes.
			headerView.setVisibleHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	private void setRefreshTime() {
		// Stores the current time in milliseconds under timeTag.
		PreferencesUtils.setPreferences(getContext(), "PullToRefresh", timeTag,
				System.currentTimeMillis());
	}

	private String getLastRefreshTime() {
		// Falls back to the current time when no time is stored, so a list never refreshed shows
		// now.
		long lastTime = PreferencesUtils.getPreference(getContext(), "PullToRefresh",
				timeTag, System.currentTimeMillis());
		return dateFormat.format(lastTime);
	}

	public interface PullListViewPullListener {
		/** 上拉加载下一页 */
		public void onPullUp();

		/** 下拉刷新第一页 */
		public void onPullDown();
	}
}
