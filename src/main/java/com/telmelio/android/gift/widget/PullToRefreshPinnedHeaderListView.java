/*
 * A pinned-header list that adds pull-down refresh and load-more to PinnedHeaderListView. A
 * PullListViewHeader at the top opens by finger drag, scaled down by OFFSET_RADIO, and a
 * PullListViewFooter sits at the bottom. The list registers itself as its own scroll listener and
 * forwards events to any listener the caller sets. Releasing past the measured header height calls
 * refresh, which notifies OnPullToReFreshListener; the caller then calls stopRefresh, which
 * collapses the header through the Scroller and computeScroll and, on success, stores the time in
 * preferences under timeTag. Load more starts when scrolling stops at the list end or when the
 * footer is tapped, and the caller ends it with stopLoadMore.
 */
package com.telmelio.android.gift.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.PreferencesUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.widget.PinnedHeaderListView;
import com.telmelio.android.common.widget.pulllistview.PullListViewFooter;
import com.telmelio.android.common.widget.pulllistview.PullListViewHeader;

import java.text.SimpleDateFormat;

public class PullToRefreshPinnedHeaderListView extends PinnedHeaderListView
        implements AbsListView.OnScrollListener {

    /**
     * Drag distance is divided by this value, so a 180-pixel finger move opens the header by 100
     * pixels.
     */
    private final static float OFFSET_RADIO = 1.8f;
    private final static int SCROLL_DURATION = 400; // scroll back duration

    private static final String TAG = "PullToRefreshPinnedHeaderListView";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private PullListViewHeader mHeaderView;

    private PullListViewFooter mFooterView;

    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull refresh.
    private RelativeLayout mHeaderViewContent;

    private TextView mHeaderTimeView;
    private boolean mEnablePullRefresh;
    private boolean mPullRefreshing; // is refreashing.

    /**
     * Measured from the header content on its first global layout. It is both the pull threshold
     * and the height kept open while refreshing.
     */
    private int mHeaderViewHeight; // header view's height
    /**
     * -1 means no gesture is in progress. onTouchEvent seeds it from the first event it sees and
     * resets it on ACTION_UP.
     */
    private float mLastY = -1; // save event y
    private Scroller mScroller; // used for scroll back

    private AbsListView.OnScrollListener onScrollListener;// user's scroll listener

    // the interface to trigger refresh and load more.
    private OnPullToReFreshListener onPullToReFreshListener;

    private OnLoadMoreListener onLoadMoreListener;

    // -- footer view
    private boolean mEnableLoadMore;
    private boolean moreLoading;

    private int totalCount;
    private int firstVisibleItem;
    private int visibleItemCount;

    // the time when the last refresh started.
    private long refreshTime = 0;

    /**
     * Set once a vertical move starts resizing the header. From then until ACTION_UP, move events
     * are kept from the list's own scrolling.
     */
    private boolean beDrag;

    /**
     * The last x and y positions and the total travel since the last ACTION_UP decide whether a
     * gesture is horizontal or vertical.
     */
    private float yLast;
    private float xLast;
    private float yDistance;
    private float xDistance;

    // 刷新头部最短显示时间（毫秒）
    private final static int LAST_REFRESH_TIME = 1000;

    private Context context = null;
    private String timeTag = "";// 时间标签根据此标签存入不同的key值。

    @Override
    public Object getTag() {
        // Falls back to TAG when no tag is set, so this never returns null.
        Object tag = super.getTag();
        return tag != null ? tag : TAG;
    }

    public PullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViewWithContext(context);
    }

    private void initViewWithContext(Context context) {
        this.context = context;
        mScroller = new Scroller(context, new DecelerateInterpolator());

        // init header view初始化下拉头部 canRefresh
        mHeaderView = new PullListViewHeader(context);

        mHeaderViewContent = (RelativeLayout) mHeaderView
                .findViewById(R.id.pull_listview_header_content);

        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.pull_listview_header_time);

        // 监听布局以及高度
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Records the header content's height as the pull threshold and then
                        // removes the listener.
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        addHeaderView(mHeaderView);

        // init footer view
        mFooterView = new PullListViewFooter(context);
        mFooterView.setStatus(0);
        mFooterView.setErrorHint("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a");
        // The footer's first child is the tap target. A tap starts loading only while the footer
        // status is 3, which setClickLoadMore sets.
        View view = mFooterView.getChildAt(0);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mFooterView.getStatus() == 3) {
                        startLoadMore();
                    }
                }
            });
        }
        // Goes to super because this class's own setOnScrollListener only stores the caller's
        // listener. The list itself must receive scroll events to track positions and drive load
        // more.
        super.setOnScrollListener(this);
        addFooterView(mFooterView);
    }

    public String getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
        // 刷新过标签后立刻显示最后更新时间
        String lastTime = getLastRefreshTime();
        mHeaderTimeView.setText(lastTime);
    }

    /**
     * set the callback to trigger refresh.
     *
     * @param onPullToReFreshListener
     */
    public void setOnPullToReFreshListener(OnPullToReFreshListener onPullToReFreshListener) {
        this.onPullToReFreshListener = onPullToReFreshListener;
    }

    public OnPullToReFreshListener getOnPullToReFreshListener() {
        return this.onPullToReFreshListener;
    }

    /**
     * 结束刷新状态
     *
     * @param success 是否刷新成功
     */
    public void stopRefresh(boolean success) {
        // Does nothing unless a refresh is running, so a second call has no effect.
        if (mPullRefreshing) {
            mPullRefreshing = false;

            long currentTime = System.currentTimeMillis();
            // 刷新时间太短时延迟收起头部
            long times = currentTime - refreshTime;
            // Keeps the refreshing header shown for at least LAST_REFRESH_TIME. For example, a
            // refresh that ends 300 ms after it began collapses after another 700 ms.
            if (times >= LAST_REFRESH_TIME) {
                resetHeaderHeight();
                if (success) {
                    changeRefreshTime();
                }

            } else {
                // new Handler() binds to the calling thread's looper, so stopRefresh must be
                // called on a thread that has one, such as the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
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

    private void changeRefreshTime() {
        // 刷新成功才应该置于保存刷新时间
        setRefreshTime();
        String lastTime = getLastRefreshTime();
        mHeaderTimeView.setText(lastTime);
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setEnablePullRefresh(boolean enable) {
        // Only the content is hidden. Drags still resize the header view, but updateHeaderHeight
        // no longer changes its status.
        this.mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) { // disable, hide the content
            mHeaderViewContent.setVisibility(View.GONE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 允许加载更多
     *
     * @param enable true 允许
     */
    public void setEnableLoadMore(boolean enable) {
        this.mEnableLoadMore = enable;
        if (mEnableLoadMore) {
            // Enabling sets status 0 and shows the footer. Disabling sets status 4 and hides it.
            mFooterView.setStatus(0);
            mFooterView.show();
        } else {
            mFooterView.setStatus(4);
            mFooterView.hide();
        }
    }

    /**
     * @param hasData true:有新数据可以交加载更多 false：没有加载更多
     */
    public void stopLoadMore(boolean hasData) {
        // Status 2 matches neither the idle-scroll check (4) nor the tap handler (3), so loading
        // stays off until refresh or setEnableLoadMore resets the status.
        if (hasData) {
            mFooterView.setStatus(0);
        } else {
            mFooterView.setStatus(2);
        }
        // Clearing moreLoading lets startLoadMore and header drags run again.
        moreLoading = false;
    }

    /**
     * 加载更多监听
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    // handle pull down refresh.
    private void updateHeaderHeight(float delta) {
        // delta is negative when the finger moves up, which shrinks the header. The status becomes
        // 1 once the visible height passes the measured height and returns to 0 below it.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        // 不是正在刷新，允许刷新
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                mHeaderView.setStatus(1);// 达到刷新高度
            } else {
                mHeaderView.setStatus(0);
            }
        }
    }

    public void showHeaderAndRefresh() {
        String lastTime = getLastRefreshTime();
        mHeaderTimeView.setText(lastTime);
        refresh();
        // Opens the header without a drag. The Scroller runs from 0 to mHeaderViewHeight in 1 ms,
        // and computeScroll applies that height.
        mScroller.startScroll(0, 0, 0, mHeaderViewHeight, 1);
        this.invalidate();
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stores the caller's listener instead of replacing this list's own registration. onScroll
        // and onScrollStateChanged forward to it first.
        onScrollListener = l;
    }

    public AbsListView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // send to user's listener
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Cached for the end-of-list check in onScrollStateChanged. As usual for ListView, the
        // total includes the header and footer views.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }

        switch (scrollState) {
            // Example: with 20 items in total, first visible 12 and 8 visible, 12 + 8 = 20 meets
            // the end condition, so load more starts if the status is 4.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                // 开启自动加载更多非刷新状态
                if (mFooterView.getStatus() == 4 &&
                        mEnableLoadMore &&
                        totalCount == firstVisibleItem + visibleItemCount) {
                    startLoadMore();
                }
                break;
            default:
                // Any non-idle state moves a footer at 0 to 4, which arms the idle check. Other
                // statuses, such as the 1 set by startLoadMore, are left alone.
                if (mEnableLoadMore && mFooterView.getStatus() == 0) {
                    mFooterView.setStatus(4);
                }
                break;
        }
    }

    // 请求加载更多
    private void startLoadMore() {
        // Refused while a refresh or another load is running, or when no listener is set.
        // moreLoading stays true until stopLoadMore.
        if (!mPullRefreshing && onLoadMoreListener != null && !moreLoading) {
            moreLoading = true;
            mFooterView.setStatus(1);
            // 延迟一秒再加载更多
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMoreListener.loadMore();
                }
            }, 1000);
        }
    }

    /**
     * 该方法本质是加载更多，下拉过后静止点击会无法点击 需要显示点击加载更多状态 但如果用户是通过下拉加载更多的话，那么其实并没有可以点击的按钮，
     * 虽然已经显示点击加载更多了。需要这个方法告诉其已经处于加载更多
     */
    public void setClickLoadMore() {
        if (mFooterView != null) {
            mFooterView.setStatus(3);
        }
    }

    // 刷新
    public void refresh() {
        // While this flag is true, drags and load-more requests are refused. refreshTime is
        // stamped only when a listener is present.
        mPullRefreshing = true;
        mHeaderView.setStatus(2);
        mFooterView.setStatus(0); // 允许点击加载更多
        if (onPullToReFreshListener != null) {
            refreshTime = System.currentTimeMillis();
            onPullToReFreshListener.onReFresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY so that the first move's delta is measured from a real position and not
        // from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Gesture state is cleared only here. ACTION_CANCEL goes to the default branch and
                // leaves mLastY, the distances and beDrag unchanged.
                xDistance = yDistance = 0;
                mLastY = -1; // reset
                beDrag = false;
                // Only at the top of the list does a release decide whether to refresh. The header
                // then scrolls back through resetHeaderHeight.
                if (getFirstVisiblePosition() == 0 && mHeaderView != null) {
                    // invoke refresh
                    if (mEnablePullRefresh && !mPullRefreshing &&
                            mHeaderView.getVisibleHeight() >= mHeaderViewHeight) {
                        refresh();
                    }

                    resetHeaderHeight();
                }
                result = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // The distances use view-relative coordinates, while deltaY uses raw screen
                // coordinates.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // 横竖滑动区别处理
                if (xDistance > yDistance) {
                    // A horizontal move returns before mLastY is updated, so the next vertical
                    // delta is measured from the last vertical sample.
                    result = super.onTouchEvent(ev);
                    break;
                }

                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Example: pulling down 90 raw pixels at the top, with no refresh or load running,
                // grows the header by 90 / 1.8 = 50 pixels. Upward moves only shrink it while part
                // of it is still visible.
                if (!moreLoading && !mPullRefreshing &&
                        getFirstVisiblePosition() == 0 && mHeaderView != null &&
                        (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    beDrag = true;
                    // the first item is showing, header has shown or
                    // pull down.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }

                // While the header is being dragged, the move is consumed so the list does not
                // scroll at the same time.
                if (beDrag) {
                    result = true;
                } else {
                    result = super.onTouchEvent(ev);
                }

                break;
            case MotionEvent.ACTION_DOWN:
                xLast = ev.getX();
                yLast = ev.getY();
                result = super.onTouchEvent(ev);
                break;
            default:
                result = super.onTouchEvent(ev);
                break;
        }
        return result;
    }

    @Override
    public void computeScroll() {
        // Runs while resetHeaderHeight or showHeaderAndRefresh is animating. Each frame sets the
        // header height from the Scroller and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            mHeaderView.setVisibleHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private void setRefreshTime() {
        long currentTime = System.currentTimeMillis();
        // Stored in the PullToRefresh preferences keyed by timeTag, so lists with different tags
        // keep separate times.
        PreferencesUtils.setPreferences(context, "PullToRefresh",
                timeTag, currentTime);
    }

    private String getLastRefreshTime() {
        // The current time is the default, so a list that has never refreshed shows the present
        // time.
        long lastTime = PreferencesUtils
                .getPreference(context, "PullToRefresh",
                        timeTag,
                        System.currentTimeMillis());
        String timeStr = dateFormat.format(lastTime);
        return timeStr;
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // Example with a 100-pixel threshold: not refreshing with 60 visible scrolls to 0,
        // refreshing with 150 visible scrolls to 100, and refreshing with 80 visible stays as it
        // is.
        if (!mPullRefreshing || height > mHeaderViewHeight) {
            int finalHeight = 0; // default: scroll back to dismiss header.
            // is refreshing, just scroll back to show all the header.
            if (mPullRefreshing && height > mHeaderViewHeight) {
                finalHeight = mHeaderViewHeight;
            }
            // Any running animation is stopped first, so the new one starts from the current
            // height.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }

            mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
            // trigger computeScroll
            invalidate();
        }
    }

    public interface OnPullToReFreshListener {
        public void onReFresh();
    }

    public interface OnLoadMoreListener {
        public void loadMore();
    }

}
