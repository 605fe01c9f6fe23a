/*
 * Shows one block of HTML text in a scroll view as a gift-terminal page and keeps a single
 * inflated view across view recreations. setContent wraps non-blank text in a word-breaking span,
 * turns nowrap styles into pre-wrap and renders it through ExtTextUtils. Null or blank text
 * switches to a placeholder layout instead. isAtTop reports whether the scroll view is at its top.
 * setContent uses tvContent, so it must run after onCreateView.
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

public class ExchangeGiftFragment extends BaseGiftTerminalFragment {

	private View rootView;

	private ScrollView sv;

	private TextView tvContent;

	/**
	 * Guards the 100-pixel offset in showNoData, so that repeated blank content does not keep
	 * growing the margin and height.
	 */
	private boolean noDataOffsetApplied;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on the first call and kept in rootView. Later calls detach it
		// from its old parent first, because a view cannot be added to a second parent.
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
			// Any nowrap style in the caller's HTML becomes pre-wrap, so those spans wrap as well.
			// replaceAll takes a regex, but this pattern has no special characters.
			String htmlContent = content.replaceAll("white-space:nowrap", "white-space:pre-wrap");
			tvContent.setText(ExtTextUtils.parseHtmlText(htmlContent));
		}
	}

	private void showNoData() {
		tvContent.setText("\u6682\u65e0\u4fe1\u606f");
		// The cast assumes the layout places the text view inside a LinearLayout; any other parent
		// throws ClassCastException.
		LinearLayout parent = (LinearLayout) tvContent.getParent();
		parent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvContent.getLayoutParams();
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Adds 100 pixels to both the top margin and the height of the placeholder, only once.
		if (!noDataOffsetApplied) {
			lp.topMargin += 100;
			lp.height += 100;
			noDataOffsetApplied = true;
		}
		tvContent.setLayoutParams(lp);
	}

	@Override
	protected boolean isAtTop() {
		// Returns true only when the scroll view has no vertical offset. It overrides the base
		// class hook.
		return (sv.getScrollY() == 0);
	}

	@Override
	public void callBack(Object sender) {
		
	}
}
