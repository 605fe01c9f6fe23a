/*
 * A vertical container that stacks a header, the subclass's content view and a footer, in that
 * order. When the subclass reports the content is at its top or bottom, the user can drag the
 * header down or the footer up. onInterceptTouchEvent decides the direction and takes over the
 * gesture, and onTouchEvent grows the header or footer by the drag distance divided by 1.8. On
 * release, onAddViewBack animates it back through a Scroller that computeScroll applies frame by
 * frame, and may post a load callback after 1000 ms. The subclass supplies the boundary checks and
 * listeners, and calls loadSuccessed or loadFailured to finish a load.
 */
package com.telmelio.android.common.widget.pullwebview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 下拉刷新，上拉加载
 */
public abstract class PullView<T extends View> extends LinearLayout {

	protected abstract T getView();

	/***********************************************************************************
	 ************************************** 滑动向上、向下 ****************************************
	 ******************************* 1、默认显示状态，2、准备，3、开始 ******************************
	 ********************************************************************************** */
	/**
	 * 上
	 */
	protected abstract boolean isPullUp();

	/**
	 * 下
	 */
	protected abstract boolean isPullDown();

	/**
	 * header头部View内容
	 */
	protected abstract void setHeaderViewContent(String upString, String midString, String downString, boolean isMid);

	/**
	 * footer底部View内容
	 */
	protected abstract void setFooterViewContent(String upString, String midString, String downString, boolean isMid);

	/**
	 * 滚动到顶部
	 */
	protected abstract boolean isFirst();

	/**
	 * 滚动到底部
	 */
	protected abstract boolean isLast();

	protected abstract void onPullUpKeepOnWebViewScrool();

	/***********************************************************************************
	 ******************************************* 清除状态 *******************************************
	 ********************************************************************************** */

	private final int SCROLL_BACK_DURATION = 400;
	/**
	 * Raw screen coordinates of the last touch point. A value of -1 means no gesture is in
	 * progress.
	 */
	private float x = -1;
	private float y = -1;
	/**
	 * Natural heights measured in init, used as the threshold past which a release starts a load.
	 */
	private int headerViewH;
	private int footerViewH;
	private int viewH;
	private boolean isIntercept;
	/**
	 * Chooses which view computeScroll resizes. It is only updated on move events in onTouchEvent.
	 */
	private final int SCROLLBACK_NO = 0; 						//滚回手势
	private final int SCROLLBACK_HEADER = 1;	
	private final int SCROLLBACK_FOOTER = 2;
	protected boolean isPullDowning;
	protected boolean isPullUping;

	/***********************************************************************************
	 ******************************************* 加载状态 *******************************************
	 ********************************************************************************** */

	private final int POST_SELAY_LOAD = 1000;
	private PullViewLoadListener loadListener;
	private PullViewPullListener pullListener;

	/**
	 * 页面加载成功
	 */
	protected void loadSuccessed()
	{
		// Passes status code 4 to the header or footer for the direction being loaded, notifies
		// the pull listener, then clears both direction flags.
		if (isPullDowning && headerView != null) {
			headerView.setStatus(4, "header");
			getPullViewPullListener();
			if (pullListener != null) {
				pullListener.pullDowned();
			}
		} else if (isPullUping && footerView != null) {
			footerView.setStatus(4, "footer");
			getPullViewPullListener();
			if (pullListener != null) {
				pullListener.pullUped();
			}
		}
		isPullUping = false;
		isPullDowning = false;
	};

	/**
	 * 页面加载失败
	 */
	protected void loadFailured()
	{
		// The flags are cleared only after onAddViewBack, because that method branches on the
		// current direction.
		if (isPullDowning() && headerView != null) {
			headerView.setStatus(5, "header");
			onAddViewBack(getVisibleHeight(headerView), headerViewH);
			getPullViewPullListener();
			if (pullListener != null) {
				pullListener.pullDowned();
			}
		} else if (isPullUping() && footerView != null) {
			footerView.setStatus(5, "footer");
			onAddViewBack(getVisibleHeight(footerView), footerViewH);
			getPullViewPullListener();
			if (pullListener != null) {
				pullListener.pullUped();
			}
		}
		isPullUping = false;
		isPullDowning = false;
	};

	/***********************************************************************************
	 ********************************************* 公用 **********************************************
	 *************************************************************************************/

	public PullView(Context context) {
		super(context);
		init(context);
	}

	public PullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected abstract boolean isPullDowning();

	protected abstract boolean isPullUping();

	private final float OFFSET = 1.8f;
	private int scrollBackStatus = SCROLLBACK_NO;

	/**
	 * getView is called here, during the superclass constructor, so subclass fields with
	 * initializers are not yet set. For that reason context is assigned first.
	 */
	private void init(Context context) {
		this.context = context;
		scroller = new Scroller(context, new DecelerateInterpolator());

		webViewLayout = getView();
		addView(webViewLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		headerView = new PullWebViewAddView(context);
		footerView = new PullWebViewAddView(context);
		setOrientation(LinearLayout.VERTICAL);
		// Index 0 puts the header above the content view. The content has weight 1, so it takes
		// the space the header and footer leave.
		addView(headerView, 0, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerView, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout footerLayout = footerView.getLayout();
		if (footerLayout != null) {
			LinearLayout.LayoutParams footerLayoutLP = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
			footerLayoutLP.gravity = Gravity.TOP;
			footerLayout.setLayoutParams(footerLayoutLP);
		}

		// Measures with an unspecified height to read each view's natural height before any layout
		// pass.
		measureView(headerView);
		measureView(footerView);
		measureView(this);
		headerViewH = headerView.getMeasuredHeight();
		footerViewH = footerView.getMeasuredHeight();
		viewH = getMeasuredHeight();

		initAddVisibleStatus();
	}

	private void initAddVisibleStatus() {
		if (headerView != null) {
			headerView.setStatus(3, "header");
		}
		if (footerView != null) {
			footerView.setStatus(3, "footer");
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// A positive layout height is measured exactly. MATCH_PARENT, WRAP_CONTENT or 0 are
		// instead measured with no height limit.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float deltaX;
		float deltaY;
		// Interception is only considered while the content reports it is at a pull boundary.
		// Otherwise child views get every event.
		if (isPullDown() || isPullUp()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getRawX();
				y = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				x = -1;
				y = -1;
				isIntercept = false;
				break;
			case MotionEvent.ACTION_MOVE:
				deltaX = event.getRawX() - x;
				deltaY = event.getRawY() - y;
				x = event.getRawX();
				y = event.getRawY();
				// The downward check wins when both boundaries hold at once. A move counts only if
				// it is mostly vertical, e.g. deltaY 12 and deltaX 3 starts a pull-down, while
				// deltaY 3 and deltaX 12 releases it.
				if (isPullDown()) {
					if (deltaY > 0.0001f && (Math.abs(deltaY) > Math.abs(deltaX))) {
						isPullDowning = true;
						isIntercept = true;
					} else {
						isPullDowning = false;
						isIntercept = false;
					}
				} else if (isPullUp()) {
					if (deltaY < -0.0001f && (Math.abs(deltaY) > Math.abs(deltaX))) {
						isPullUping = true;
						isIntercept = true;
					} else {
						isPullUping = false;
						isIntercept = false;
					}
				}
				break;
			}
			return isIntercept;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float deltaX;
		float deltaY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getRawX();
			y = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = event.getRawX() - x;
			deltaY = event.getRawY() - y;
			x = event.getRawX();
			y = event.getRawY();
			// Every move resizes the header or footer by the step divided by OFFSET. For example,
			// a 9 px drag adds (int)(9 / 1.8) = 5 px.
			if (isPullDowning && !isPullUping) {
				scrollBackStatus = SCROLLBACK_HEADER;
				updateViewHeight(headerView,
						deltaY / OFFSET, headerViewH);
			} else if (isPullUping && !isPullDowning) {
				scrollBackStatus = SCROLLBACK_FOOTER;
				updateViewHeight(footerView,
						-deltaY / OFFSET, footerViewH);
			} else {
				scrollBackStatus = SCROLLBACK_NO;
			}
			break;
		// Up, cancel and any other action end the gesture: the dragged view is animated back and
		// the touch point is reset.
		default:
			if (isPullDowning && !isPullUping) {
				onAddViewBack(getVisibleHeight(headerView), headerViewH);
			} else if (isPullUping && !isPullDowning) {
				onAddViewBack(getVisibleHeight(footerView), footerViewH);
			}
			isIntercept = false;
			x = -1;
			y = -1;
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void updateViewHeight(PullWebViewAddView childView, float delta, int h_)
	{
		// A zero step is ignored. The footer path also keeps the web content scrolled to its
		// bottom while the footer grows.
		if (null != childView && 0 != delta) {
			String view = null;
			if (childView == footerView) {
				onPullUpKeepOnWebViewScrool();
				view = "footer";
				getPullViewPullListener();
				if (pullListener != null) {
					pullListener.pullUping();
				}
			} else if (childView == headerView) {
				view = "header";
				getPullViewPullListener();
				if (pullListener != null) {
					pullListener.pullDowning();
				}
			}
			// The height is floored at 0. For example, with headerViewH 60, visible 58 and a delta
			// of 5, the new height is 63, which is past the threshold, so code 1 is set unless
			// isFirst reports true.
			setVisibleHeight(childView, Math.max(0, (int) delta + getVisibleHeight(childView)));
			if (getVisibleHeight(childView) > h_) {
				if (isPullDowning && !isFirst()) {
					childView.setStatus(1, view);
				}
				if (isPullUping && !isLast()) {
					childView.setStatus(1, view);
				}
			} else {
				childView.setStatus(0, view);
			}
		}
	}
	
	private void onAddViewBack(int visibleH, int h_)
	{
		if (scroller != null) {
			// At the first or last page, the view always collapses fully to 0 and the done
			// callback fires, so no load is requested.
			if (isFirst() && isPullDowning) {
				/** 第一个的视图 */
				scroller.startScroll(0, visibleH, 0, -visibleH, SCROLL_BACK_DURATION);
				invalidate();
				getPullViewPullListener();
				if (pullListener != null) {
					pullListener.pullDowned();
				}
			} else if (isLast() && isPullUping) {
				/** 最后一个的视图 */
				scroller.startScroll(0, visibleH, 0, -visibleH, SCROLL_BACK_DURATION);
				invalidate();
				getPullViewPullListener();
				if (pullListener != null) {
					pullListener.pullUped();
				}
			} else {
				// Past the threshold the view settles at its natural height. For example, visible
				// 90 and h_ 60 start a scroll from 90 with dy -30. The view is then given code 2
				// and the load is posted 1000 ms later. Below the threshold it collapses to 0.
				if (visibleH > h_) {
					scroller.startScroll(0, visibleH, 0, h_ - visibleH, SCROLL_BACK_DURATION);
					if (isPullUping && !isPullDowning) {
						footerView.setStatus(2, "footer");
						getPullViewLoadListener();
						if (loadListener != null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadListener.loadNext();
								}
							}, POST_SELAY_LOAD);
						}
					} else if (isPullDowning && !isPullUping) {
						headerView.setStatus(2, "header");
						// The pull-down path always reloads the listener from the subclass, while
						// the pull-up path relies on the cached one.
						loadListener = getLoadListener();
						getPullViewLoadListener();
						if (loadListener != null) { 
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadListener.loadPrevious();
								}
							}, POST_SELAY_LOAD);
						}
					}
				} else if (visibleH > 0) {
					scroller.startScroll(0, visibleH, 0, -visibleH, SCROLL_BACK_DURATION);
				}
				invalidate();
			}
		}
	}
	
	/**
	 * Caches the first non-null listener the subclass returns. After that, the subclass is not
	 * asked again.
	 */
	private void getPullViewLoadListener()
	{
		if (loadListener == null) {
			loadListener = getLoadListener();
		}
	}
	
	private void getPullViewPullListener()
	{
		if (pullListener == null) {
			pullListener = getPullListener();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame sets the chosen view's height to the scroller's current y, and posting an
		// invalidate keeps frames coming until the scroll ends.
		if (scroller != null && scroller.computeScrollOffset()) {
			if (SCROLLBACK_HEADER == scrollBackStatus) {
				setVisibleHeight(headerView,
						scroller.getCurrY());
			} else if (SCROLLBACK_FOOTER == scrollBackStatus) {
				setVisibleHeight(footerView,
						scroller.getCurrY());
			}
			postInvalidate();
		}
	}

	protected int getVisibleHeight(View v) {
		return v != null ? v.getHeight() : 0;
	}

	/**
	 * Assumes the view's layout params are LinearLayout.LayoutParams, which holds for the header
	 * and footer added in init.
	 */
	protected void setVisibleHeight(View v, int h) {
		if (v != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			layoutParams.height = h;
			v.setLayoutParams(layoutParams);
		}
	}

	protected PullWebViewAddView  headerView;
	protected PullWebViewAddView  footerView;
	protected Scroller scroller;
	protected T webViewLayout;
	protected Context context;
	
	/***********************************************************************************
	 ************************************* 加载、刷新监听、接口 *******************************************
	 ********************************************************************************** */
	private Handler handler = new Handler();
	public interface PullViewLoadListener {
		void loadPrevious();

		void loadNext();
	}

	protected abstract PullViewLoadListener getLoadListener();

	public interface PullViewPullListener {
		void pullDowning();
		
		void pullDowned();
		
		void pullUping();
		
		void pullUped();
	}

	protected abstract PullViewPullListener getPullListener();

}
