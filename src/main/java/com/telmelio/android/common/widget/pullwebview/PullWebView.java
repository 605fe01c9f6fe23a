/*
 * Binds the pull container to a PcGroupWebViewLayout. The web view's top and bottom decide which
 * pull is allowed. The boolean passed with the header and footer content marks the first or last
 * page, where a release only collapses. The listeners are held here for PullView to fetch. Callers
 * end a load with onSuccessed or onFailured.
 */
package com.telmelio.android.common.widget.pullwebview;

import android.content.Context;
import android.util.AttributeSet;

import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebView;
import com.telmelio.android.common.widget.pcwebview.PcGroupWebViewLayout;

/**
 * 下拉刷新，上拉加载
 */
public class PullWebView extends PullView<PcGroupWebViewLayout> {

	public PullWebView(Context context) {
		super(context);
	}

	public PullWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private int pullWebViewH;
	
	/**
	 * Assigned in getView during the superclass constructor. It has no initializer, so that
	 * assignment is not overwritten afterwards.
	 */
	private PcGroupWebView webView; 
	
    /**
     * 页码
     */
    private int pageNo = 1;

	@Override
	protected void onPullUpKeepOnWebViewScrool()
	{
		if (webView != null) {
			// Scrolls the web view so its bottom stays visible above the growing footer. For
			// example, content 1000 at scale 1.5, pullWebViewH 800 and footer 40 give 1500 - 800 +
			// 40 = 740. This stays accurate only after setPullWebViewH has been called.
			int webViewBottomT = (int)(webView.getContentHeight() * webView.getScale() - pullWebViewH + getVisibleHeight(footerView));
			webView.onOverScrolled(0, webViewBottomT, false, false);
		}
	};
	
	@Override
	protected PcGroupWebViewLayout getView() {
		PcGroupWebViewLayout webViewLayout = new PcGroupWebViewLayout(context);
		webView = webViewLayout.getWebView();
		return webViewLayout;
	}

	@Override
	protected boolean isPullUp() {
		return webView.isBottom();
	}

	@Override
	protected boolean isPullDown() {
		return webView.isTop();
	}
	
	@Override
	public void setHeaderViewContent(String upString, String midString, String downString, boolean isMid)
	{
		// A true isMid marks the first page, so a pull-down release collapses the header without
		// calling loadPrevious.
		isFirt = isMid;
		if (headerView != null) {
			headerView.setContent(upString, midString, downString, isMid);
		}
	};
	
	@Override
	public void setFooterViewContent(String upString, String midString, String downString, boolean isMid)
	{
		isLast = isMid;
		if (footerView != null) {
			footerView.setContent(upString, midString, downString, isMid);
		}
	};
	
	private boolean isFirt;
	private boolean isLast;

	@Override
	protected boolean isFirst() {
		return isFirt;
	}

	@Override
	protected boolean isLast() {
		return isLast;
	}
	
	@Override
	public boolean isPullDowning() {
		return isPullDowning;
	}
	
	@Override
	public boolean isPullUping() {
		return isPullUping;
	}
	
	private PullViewLoadListener loadListener;
	
	private PullViewPullListener pullListener;
	
	@Override
	protected PullViewLoadListener getLoadListener() {
		return loadListener;
	}
	
	@Override
	protected PullViewPullListener getPullListener() {
		return pullListener;
	}
	
	public PcGroupWebView getWebView()
	{
		return webView;
	}

	public void setPullWebViewH(int pullWebViewH)
	{
		this.pullWebViewH = pullWebViewH;
	}
    
    public int getPageNo()
    {
        return pageNo;
    }

    public void onSuccessed()
    {
		loadSuccessed();
    }

    /**
     * Ends the load as a failure, then shows the network error toast.
     */
    public void onFailured()
    {
		loadFailured();
        ToastUtils.showNetworkException(context);
    }
		
	/**
	 * PullView reads this through getLoadListener when it needs it, so it should be set before the
	 * first pull.
	 */
	public void setLoadListener(PullWebView.PullViewLoadListener loadListener)
	{
		this.loadListener = loadListener;
	}
	
	public void setPullListener(PullWebView.PullViewPullListener pullListener)
	{
		this.pullListener = pullListener; 
	}

}
