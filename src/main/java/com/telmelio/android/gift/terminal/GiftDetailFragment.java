/*
 * Renders a single HTML text block as a gift-terminal detail page inside a scroll view, reusing
 * one inflated view each time the fragment's view is recreated. Non-blank content gets a
 * word-breaking span and pre-wrap in place of nowrap before ExtTextUtils parses it. Null or blank
 * content shows a placeholder string pinned to the top. setContent writes to tvContent and so
 * needs onCreateView to have run first.
 */
package com.telmelio.android.gift.terminal;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.utils.ExtTextUtils;

public class GiftDetailFragment extends BaseGiftTerminalFragment {

	private View rootView;

	private ScrollView sv;

	private TextView tvContent;

	/**
	 * Set after the first placeholder offset so that the margin and height grow by 100 pixels at
	 * most once per fragment instance.
	 */
	private boolean noDataOffsetApplied;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only once. Each later call removes the cached view from its previous parent,
		// because otherwise adding it to the new container would fail.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.gift_terminal_detail_fragment, null);

			sv = (ScrollView) rootView
					.findViewById(R.id.gift_terminal_detail_fragment_sv);

			tvContent = (TextView) rootView
					.findViewById(R.id.gift_terminal_detail_fragment_content);

		} else {
			ViewGroup vp = (ViewGroup) rootView.getParent();
			if (vp != null) {
				vp.removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void setContent(String content) {
		super.setContent(content);
		if (content == null || content.trim().isEmpty()) {
			showNoData();
		} else {
			// let long words break and wrap instead of staying on one line
			content = "<span style=\"word-break:break-all;\">" + content + "</span>";
			// Replaces nowrap with pre-wrap throughout the content so that inline styles cannot
			// stop wrapping. The pattern holds no regex metacharacters.
			String htmlContent = content.replaceAll("white-space:nowrap", "white-space:pre-wrap");
			tvContent.setText(ExtTextUtils.parseHtmlText(htmlContent));
		}
	}

	private void showNoData() {
		tvContent.setText("\u6682\u65e0\u4fe1\u606f");
		// Requires the text view's parent to be a LinearLayout; any other parent throws
		// ClassCastException here.
		LinearLayout parent = (LinearLayout) tvContent.getParent();
		parent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		if (!noDataOffsetApplied) {
			lp.topMargin += 100;
			lp.height += 100;
			noDataOffsetApplied = true;
		}
		tvContent.setLayoutParams(lp);
	}

	@Override
	protected boolean isAtTop() {
		// A scroll offset of 0 means the content is at its top edge.
		return (sv.getScrollY() == 0);
	}

	@Override
	public void callBack(Object sender) {
		
	}
}
