/*
 * Abstract fragment that keeps an indicator view pinned at the top of a
 * PullToRefreshPinnedHeaderScrollView and decides which touch moves the scroll view intercepts.
 * Subclasses supply both views and report through isAtTop whether their own content is scrolled to
 * its top; onViewCreated fails fast if either view is null, then installs the listener.
 */
package com.telmelio.android.common.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.telmelio.android.common.widget.PullToRefreshPinnedHeaderScrollView;

/**
 * 顶部带吸附导航的滚动界面
 */
public abstract class ScrollFragment extends BaseFragment {
    private View indicatorView;
    private int scrollY;
    private PullToRefreshPinnedHeaderScrollView pullToRefreshPinnedHeaderScrollView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        indicatorView = getIndicatorView();
        pullToRefreshPinnedHeaderScrollView = getScrollView();
        if (indicatorView == null || pullToRefreshPinnedHeaderScrollView == null) {
            throw new IllegalStateException("This view can not be null!");
        }
        mLastY = 0;
        scrollY = 0;

        pullToRefreshPinnedHeaderScrollView.requestChildFocus(null, null);
        pullToRefreshPinnedHeaderScrollView.setOnScrollViewListener(mOnScrollViewListener);
    }

    protected abstract View getIndicatorView();

    protected abstract PullToRefreshPinnedHeaderScrollView getScrollView();

    private PullToRefreshPinnedHeaderScrollView.OnScrollViewListener mOnScrollViewListener = new
            PullToRefreshPinnedHeaderScrollView
            .OnScrollViewListener() {

        @Override
        public void onScroll(int tscrollY) {
            // Once scrolling reaches the indicator's top, e.g. top 300 and scrollY 320, the view
            // is scrolled back to 300 so the indicator stays pinned.
            scrollY = tscrollY;
            if (isToTop()) {
                int top = indicatorView.getTop();
                pullToRefreshPinnedHeaderScrollView.scrollTo(0, top);
            }
        }

        private boolean isToTop() {
            return scrollY >= indicatorView
                    .getTop();
        }

        private boolean canPull() {
            // False only when scrollY is 1 or 2 pixels above the indicator's top, e.g. scrollY 298
            // with top 300 gives dy -2.
            int dy = scrollY - indicatorView.getTop();//小于0说明整个还在顶部tab导航需要向上动,
            // 大于0说明tab部导航随着正在下拉而向下动
            return (dy >= 0 || dy <= -3);
        }

        @Override
        public boolean OnInterceptTouchEvent(MotionEvent ev) {
            // Moves are intercepted by default; the cases below return false.
            boolean result = true;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curY = ev.getY();
                    float dY = curY - mLastY;
                    mLastY = curY;

                    // Jitter under 2 pixels, and upward finger moves once the indicator is pinned,
                    // are not intercepted.
                    if (Math.abs(dY) < 2 || (isToTop() && dY <= 0)) {
                        result = false;
                        break;
                    }

                    boolean isAtTop = ScrollFragment.this.isAtTop();
                    // A downward move is left alone when the subclass's content is not at its top
                    // and canPull holds.
                    if (!isAtTop && dY > 0 && canPull()) {
                        result = false;
                    }
                    break;
                default:
                    break;
            }
            return result;
        }
    };

    /**
     * Y of the previous touch event, updated on each down and move so dY is measured per event.
     */
    float mLastY;

    protected abstract boolean isAtTop();
}
