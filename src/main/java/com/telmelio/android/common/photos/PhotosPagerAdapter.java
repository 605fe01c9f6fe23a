/*
 * Shows each ScreenShot from a list it shares with the activity as a PhotoView page, loading the
 * big image through the given ImageFetcher. Every page gets the same gesture listener, so
 * setTouchListener must run before any page is created. Taps go back to the owning activity's
 * singleTap. getItemPosition always answers POSITION_NONE, so each notifyDataSetChanged removes
 * and recreates every page.
 */
package com.telmelio.android.common.photos;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.model.ScreenShot;

import java.util.List;

public class PhotosPagerAdapter extends PagerAdapter {
	private Context context;
	private List<BeanInterface> list;
	private PhotoViewAttacher.PhotoViewAttacherTouchLListener mTouchListener;
	private PhotoView imageView;
	private FrameLayout.LayoutParams params;
	private FrameLayout pageLayout = null;
	private ImageFetcher imageFetcher;

	public PhotosPagerAdapter(Context context, List<BeanInterface> list,
			ImageFetcher imageFetcher) {
		this.context = context;
		this.list = list;
		this.imageFetcher = imageFetcher;
		params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the pager shows no pages.
		return list != null ? list.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object object = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An out-of-range position returns null and adds no view. A page whose image URL is empty
		// is still added, but stays blank.
		if (list != null && !list.isEmpty() && position < list.size()) {
			pageLayout = (FrameLayout) inflater.inflate(
					R.layout.photos_big_image, null);
			imageView = (PhotoView) pageLayout
					.findViewById(R.id.photos_gridview_detail_big_image);
			imageView.setPhotoViewAttacherTouchLListener(mTouchListener);
			imageView.setOnViewTapListener(onViewTapListener);
			container.addView(pageLayout);
			object = pageLayout;
			ScreenShot photo = (ScreenShot) list.get(position);
			String imageUrl = photo.getBigImage();
			if (!TextUtils.isEmpty(imageUrl)) {
				if (params != null) {
					imageView.setLayoutParams(params);
				}
				// Loading is left to the fetcher. The page is returned right away, before the
				// image arrives.
				imageFetcher.loadImage(imageUrl, imageView);
			}
		}
		return object;
	}
	
	/**
	 * The context must be a PhotosBaseActivity, or this cast throws when a page is tapped.
	 */
	private PhotoViewAttacher.OnViewTapListener onViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
		
		@Override
		public void onViewTap(View view, float x, float y) {
			((PhotosBaseActivity)context).singleTap();
		}
	};

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the page layout itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setTouchListener(PhotoViewAttacher.PhotoViewAttacherTouchLListener mTouchListener) {
		this.mTouchListener = mTouchListener;
	}

}
