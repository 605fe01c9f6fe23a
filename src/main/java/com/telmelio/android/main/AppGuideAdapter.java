/*
 * Pager adapter for the guide screen: each page inflates a layout, decodes its drawable into the
 * image view and, on the final page, shows an end view that opens MainActivity when tapped. Pages
 * are added to and removed from the container directly, and the page object returned is the
 * inflated layout itself.
 */
package com.telmelio.android.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.utils.IntentUtils;

import java.util.List;

public class AppGuideAdapter extends PagerAdapter {
    private Context context;
	private List<Integer> list;
	/**
	 * itemLayout, imageView and endGuid hold only the most recently created page; each
	 * instantiateItem call overwrites them.
	 */
	private FrameLayout itemLayout = null;
	private RecyclingImageView imageView;
	private ImageView endGuid;

	public AppGuideAdapter(Context context,List<Integer> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list!=null) ? list.size() : 0;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout result = null;
		// An empty list or out-of-range position returns null without adding any view.
		if(list!=null && !list.isEmpty() &&position<list.size()){
			itemLayout = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.app_guide_viewpager_item, null);
			imageView = (RecyclingImageView) itemLayout.findViewById(R.id.app_guide_img);
			endGuid   = (ImageView)itemLayout.findViewById(R.id.app_guide_end);

			// The full bitmap is decoded from the drawable id every time a page is created.
			imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), list.get(position)));
		    if (position == list.size() -1) {
		    	endGuid.setVisibility(View.VISIBLE);
		    	endGuid.setOnClickListener(clickListener);
		    }
			container.addView(itemLayout);
			result = itemLayout;
		}
		return result;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View)object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page whenever notifyDataSetChanged
		// is called.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The context given to the constructor must be an Activity, or this cast throws.
			IntentUtils.startOpeanAppActivity((Activity)context, MainActivity.class, null);
		}
	};

}
