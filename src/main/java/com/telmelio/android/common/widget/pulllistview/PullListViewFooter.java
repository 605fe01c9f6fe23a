/*
 * Footer row that shows load-more text and a progress bar according to a numeric status. setStatus
 * is the only way to change the status, and it updates the bar and the text together. show and
 * hide collapse or restore the inflated content, so a hidden footer takes no list space.
 */
package com.telmelio.android.common.widget.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelio.android.common.R;

/**
 * 列表底部“加载更多”。状态：0 空闲，1 加载中，2 没有更多，3 点击加载（显示errorHint），4 已就绪（滚动到底部即加载）。
 * 第一个子View是整块内容，调用方可在它上面设置点击事件。
 */
public class PullListViewFooter extends LinearLayout {

	public static final int STATUS_NORMAL = 0;

	public static final int STATUS_LOADING = 1;

	public static final int STATUS_NO_MORE = 2;

	public static final int STATUS_CLICK_LOAD = 3;

	public static final int STATUS_READY = 4;

	private View contentLayout;

	private ProgressBar progressBar;

	private TextView hintText;

	private String errorHint = "点击加载更多";

	/**
	 * Set to normal by init, so -1 is never seen outside construction.
	 */
	private int status = -1;

	public PullListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public PullListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		contentLayout = LayoutInflater.from(context).inflate(
				R.layout.pull_listview_footer, null);
		addView(contentLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The lookups run against the inflated layout, which is now this view's child.
		progressBar = (ProgressBar) findViewById(R.id.pull_listview_footer_progressbar);
		hintText = (TextView) findViewById(R.id.pull_listview_footer_hint_textview);
		setStatus(STATUS_NORMAL);
	}

	public void setStatus(int mStatus) {
		status = mStatus;
		// The progress bar is shown only while loading.
		progressBar.setVisibility(STATUS_LOADING == mStatus ? View.VISIBLE : View.GONE);
		switch (mStatus) {
		case STATUS_LOADING:
			hintText.setText("正在加载...");
			break;
		case STATUS_NO_MORE:
			hintText.setText("已经是最后一页了");
			break;
		case STATUS_CLICK_LOAD:
			hintText.setText(errorHint);
			break;
		case STATUS_READY:
			hintText.setText("松开加载更多");
			break;
		// Covers STATUS_NORMAL and any unknown value.
		default:
			hintText.setText("上拉加载更多");
			break;
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * 状态3（点击加载）时显示的文字
	 */
	public void setErrorHint(String errorHint) {
		this.errorHint = errorHint;
		// Updates the text at once if the click-load text is the one showing.
		if (STATUS_CLICK_LOAD == status) {
			hintText.setText(errorHint);
		}
	}

	public void show() {
		// The cast holds because contentLayout was added with LinearLayout params.
		LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentLayout.setLayoutParams(lp);
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 收起内容（高度为0），底部不再占列表空间
	 */
	public void hide() {
		LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
		// Zero height together with GONE removes the row's space until show restores wrap-content.
		lp.height = 0;
		contentLayout.setLayoutParams(lp);
		contentLayout.setVisibility(View.GONE);
	}
}
