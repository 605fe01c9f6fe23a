/*
 * Concrete viewer that lays a top bar and a bottom bar over the base layout. The top bar holds a
 * back button and a page counter, and the bottom bar holds a download button. A tap toggles both
 * bars with slide animations from PhotosService. A loading error hides the bars, and a reload
 * shows them again. The counter shows position+1 over photosCount and is refreshed on page
 * selection and after a successful load. That load also appends the parsed photos to the shared
 * list. A swipe at either end shows a toast.
 */
package com.telmelio.android.common.photos;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.model.ScreenShot;
import com.telmelio.android.common.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class PhotosBigImageActivity extends PhotosBaseActivity {
	
	private TextView  number;
	private View topLayout;
	private View bottomLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must finish first: it creates baseLayout and sets position and
		// photosCount, which addView reads.
		super.onCreate(savedInstanceState);
		addView();
	}
	
	private void addView(){
		if(baseLayout != null){
			LayoutInflater inflate = getLayoutInflater();
			if(inflate != null){
				topLayout = inflate.inflate(R.layout.photos_big_image_top, null);
				bottomLayout = inflate.inflate(R.layout.photos_big_image_bottom, null);
				// baseLayout is a FrameLayout, so gravity TOP and BOTTOM pin the two full-width
				// bars over the pager.
				android.widget.FrameLayout.LayoutParams paramsTop = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				paramsTop.gravity = Gravity.TOP;
				baseLayout.addView(topLayout, paramsTop);
				android.widget.FrameLayout.LayoutParams paramsBootom = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				paramsBootom.gravity = Gravity.BOTTOM;
				baseLayout.addView(bottomLayout, paramsBootom);
				findViewById(R.id.photos_big_image_bottom_left_image).setVisibility(View.INVISIBLE);
				findViewById(R.id.photos_big_image_bottom_left_text).setVisibility(View.VISIBLE);
				findViewById(R.id.photos_big_image_top_centre_text).setVisibility(View.VISIBLE);
				findViewById(R.id.photos_big_image_top_centre_image).setVisibility(View.INVISIBLE);
				findViewById(R.id.photos_big_image_top_left_layout).setOnClickListener(OnClickListener);
				findViewById(R.id.photos_big_image_bottom_right_layout).setOnClickListener(OnClickListener);
				number = (TextView) findViewById(R.id.photos_big_image_top_right_text);
				// position + 1 is added as an int before string concatenation. For example,
				// position 2 with 10 photos shows "3/10". With no list passed, it shows "1/0"
				// until a load supplies a total.
				number.setText(position + 1 + "/" + photosCount);
				if (PhotosService.isLandscape(this)) {
					setScreenLandscape();
				} else {
					setScreenPortait();
				}
			}
		}
	}

	private View.OnClickListener OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.photos_big_image_top_left_layout) {
				// 后退
				onBackPressed();
			} else if (id == R.id.photos_big_image_bottom_right_layout) {
				// Saves the photo on the current page and asks for the Mofang download event.
				setDetailImageDownload(viewPager.getCurrentItem(),true);
			}
		}
	};

	@Override
	protected void onExceptionViewVisible() {
		// Hides both bars while the error view shows. onReLoad makes them visible again.
		if (topLayout != null) {
			topLayout.setVisibility(View.GONE);
		}
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setScreenLandscape() {
	}

	@Override
	protected void setScreenPortait() {
	}
	
	@Override
	protected void onPageScrolled(int position) {
		if (number != null) {
			// The listener passes a 0-based page index, so page index 4 of 10 shows "5/10".
			number.setText(position + 1 + "/" + photosCount);
		}
	}
	
	@Override
	protected void onReLoad() {
		if (topLayout != null) {
			topLayout.setVisibility(View.VISIBLE);
		}
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.VISIBLE);
		}		
	}
	
	@Override
	public void singleTap() {
		// Ignored while the base flag disables taps or before both bars exist. Hidden bars slide
		// in, and visible bars slide out.
		if (singleTap && topLayout != null && bottomLayout != null) {
			if (bottomLayout.getVisibility() == View.GONE && bottomLayout.getVisibility() == View.GONE) {
				childrenViewsIn();
			} else if (bottomLayout.getVisibility() == View.VISIBLE && bottomLayout.getVisibility() == View.VISIBLE) {
				childrenViewsOut();
			}
		}
	}
	
	@Override
	protected void viewPagerUp() {
	}

	@Override
	protected void viewPagerDown() {
	}
	
	private void childrenViewsIn() {
		topLayoutIn();
		bottomLayoutIn();
	}
	private void topLayoutIn() {
		// The bar is made visible before the slide-in starts so the animation plays on a shown
		// view. Nothing happens when PhotosService has no animation.
		if (PhotosService.animTopIn != null) {
			setTopViewVisible(View.VISIBLE);
			topLayout.startAnimation(PhotosService.animTopIn);
		}
	}
	private void bottomLayoutIn() {
		if (PhotosService.animBottomIn != null) {
			setBottomViewVisIble(View.VISIBLE);
			bottomLayout.startAnimation(PhotosService.animBottomIn);
		}
	}
	
	/**
	 * The bars become GONE only when the exit animation ends, so they stay on screen while they
	 * slide out.
	 */
	private Animation.AnimationListener outListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			setTopViewVisible(View.GONE);
			setBottomViewVisIble(View.GONE);
		}
		
	};
	
	private void childrenViewsOut() {
		if(PhotosService.animTopOut != null){
			PhotosService.animBottomOut.setAnimationListener(outListener);
			topLayout.startAnimation(PhotosService.animTopOut);
		}
		
		if(PhotosService.animBottomOut != null){
			PhotosService.animBottomOut.setAnimationListener(outListener);
			bottomLayout.startAnimation(PhotosService.animBottomOut);
		}
	}
	private void setTopViewVisible(int visible){
		// The bar's inner layouts are switched along with the bar itself, so the buttons inside
		// also follow the visibility.
		findViewById(R.id.photos_big_image_top_left_layout).setVisibility(visible);
		findViewById(R.id.photos_big_image_top_right_layout).setVisibility(visible);
		topLayout.setVisibility(visible);
	}
	private void setBottomViewVisIble(int visible){
		findViewById(R.id.photos_big_image_bottom_left_layout).setVisibility(visible);
		findViewById(R.id.photos_big_image_bottom_right_layout).setVisibility(visible);
		bottomLayout.setVisibility(visible);
	}
	
	@Override
	protected void onSuccessed(JSONObject object) {
		// Shows the bars again, because a failure may have hidden them, then applies the response.
		setTopViewVisible(View.VISIBLE);
		setBottomViewVisIble(View.VISIBLE);
		successed(object);
	}
	
	/**
	 * Refreshes the counter only when a positive total arrived. It then parses the response under
	 * the key "photos" as ScreenShot beans and appends them to the shared list. Because items are
	 * appended, reLoadData's clear is what keeps a retry from duplicating pages. A parse exception
	 * is printed and adds nothing.
	 */
	private void successed(JSONObject object){
		if (object != null && photosCount > 0) {
			if(photosCount > 0){
				number.setText(position + 1 + "/" + photosCount);
			}
		}	
		try {
			PageBean pageBean = PageBean.parse(object, "photos", ScreenShot.class.getName());
			@SuppressWarnings("unchecked")
			List<ScreenShot> tempList = (List<ScreenShot>) pageBean.getList();
			if(list != null && tempList != null){
				list.addAll(tempList);
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onFailured() {
		setTopViewVisible(View.GONE);
		setBottomViewVisIble(View.GONE);
	}
	
	@Override
	protected void viewPagerLeft() {
		if(viewPager != null){
			// Compares against photosCount, not the list size. With photosCount 5, a left swipe
			// while on item 4 shows the last-page toast.
			if(photosCount - 1 == viewPager.getCurrentItem()){
				ToastUtils.show(getApplicationContext(),R.drawable.app_toast_failure,"已经是最后一页了");
			}
		}
	}

	@Override
	protected void viewPagerRight() {
		if(viewPager != null){
			// A right swipe on the first page shows the first-page toast. The pager itself does
			// not move.
			if(viewPager.getCurrentItem() == 0){
				ToastUtils.show(getApplicationContext(),R.drawable.app_toast_failure,"已经是第一页了");
			}
		}
	}

	@Override
	protected void onGetTransfer() {}
	
	@Override
	protected void onResume() {
		// Records the page view for Mofang. The matching pause is recorded in
		// PhotosBaseActivity.onPause.
		super.onResume();
		// 统计事件
		Mofang.onResume(this, "图片终端");
	}
	
	@Override
	protected void onPause() {
		// 统计事件: PhotosBaseActivity.onPause records it
		super.onPause();
	}
}
