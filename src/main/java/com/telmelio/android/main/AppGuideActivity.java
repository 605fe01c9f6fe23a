/*
 * First-run guide that pages through five full-screen images in a ViewPager with a row of
 * page-indicator dots. init builds the image list, hands it to AppGuideAdapter and creates one dot
 * per image, tagging each with its index so a tap jumps to that page. Page changes re-mark the
 * current dot and hide the dot row on the last page; back must be pressed twice within two seconds
 * to close.
 */
package com.telmelio.android.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AppGuideActivity extends BaseActivity {

	private LinearLayout pageDot;
	private ViewPager viewPager;

	private AppGuideAdapter adapter;

	/**
	 * Drawable ids of the guide pages; its size drives both the adapter's page count and the
	 * number of dots.
	 */
	private List<Integer> list;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always toast.
	 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_guide_activity);
		init();
	}

	private void init() {
		list = new ArrayList<Integer>();
		list.add(R.drawable.app_guide1);
		list.add(R.drawable.app_guide2);
		list.add(R.drawable.app_guide3);
		list.add(R.drawable.app_guide4);
		list.add(R.drawable.app_guide5);
		adapter = new AppGuideAdapter(this, list);

		viewPager = (ViewPager) findViewById(R.id.app_guide_activity_viewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setAdapter(adapter);
		pageDot = (LinearLayout) findViewById(R.id.app_guide_page_dot_layout);
		// -2 is WRAP_CONTENT; this one params object, with 10 pixel side margins, is shared by
		// every dot.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.leftMargin = 10;
		params.rightMargin = 10;
		for (int i = 0; i < list.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setLayoutParams(params);
			dot.setImageResource(R.drawable.app_guide_dot_bg);
			dot.setTag(i);
			dot.setOnClickListener(clickListener);
			pageDot.addView(dot);
		}
		// Page 0 shows first, so its dot is marked before any page change event arrives.
		selectDot(0);
	}

	private void selectDot(int position) {
		if (pageDot != null && pageDot.getChildCount() > 0) {
			// Walks the children from last to first; the dot at position is disabled and all
			// others enabled, so the disabled state marks the current page. Example: position 2
			// with five dots disables child 2 only.
			for (int i = pageDot.getChildCount(); i > 0; i--) {
				ImageView dot = (ImageView) pageDot.getChildAt(i - 1);
				if (position == i - 1) {
					dot.setEnabled(false);
				} else {
					dot.setEnabled(true);
				}
			}
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			selectDot(position);
			if (pageDot != null) {
				// With five images, position 4 hides the dots so the last page shows without them.
				if (list != null && list.size() - 1 == position) {
					pageDot.setVisibility(View.GONE);
				} else {
					pageDot.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set in init is the dot's page index.
			int position = (Integer) v.getTag();
			viewPager.setCurrentItem(position);
		}
	};

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the toast finishes; a slower press toasts again and
		// restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {

			ToastUtils.show(getApplicationContext(),
					R.drawable.app_toast_failure, getString(R.string.app_exit));
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

}
