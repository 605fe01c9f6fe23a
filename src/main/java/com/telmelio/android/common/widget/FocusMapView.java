/*
 * Shows a horizontally paged image carousel that advances itself on a timer. A row of radio-button
 * dots sits in the bottom-right corner, and a placeholder image covers everything until the first
 * page is built. setFocusMapData picks the mode: with two or more items it builds a
 * FocusMapAdapter, which also creates the dots, and jumps the pager to currentItem; with one item
 * it shows that picture in the placeholder instead. The adapter reports an endless page count and
 * maps each position back to an item and a cached view slot with %. currentItem is shared by the
 * timer task, the page-change callback and the dot logic, so all three follow the same page.
 */
package com.telmelio.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.model.FocusMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FocusMapView extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private static final String TAG = "FocusMapView";
	
	private ImageView loadView;
	private ViewPager pagerView;
	
	// 点切换的RadioGroup
	private RadioGroup pointGroup;
	
	// 焦点图集
	private List<FocusMap> focusMaps;
	
	// 点的集合
	private List<RadioButton> pointButtons;
	
	// 轮播图的适配器
	private FocusMapAdapter focusMapAdapter;
	
	// 间隔播放的时间
	private int PlayFocusDelayTime = 3000;
	
	// 间隔播放的任务
	private PlayFocusTask playFocusTask = new PlayFocusTask();
	/**
	 * Created with the constructing thread's looper, so playFocusTask runs there and can move the
	 * pager.
	 */
	private Handler handler = new Handler();
	
	// pagerAdapter的view的集合
	private List<RecyclingImageView> focusViews;
	
	// 当前的轮播图的item
	private int currentItem;
	
	// onFocusMapItemClickListener
	private OnFocusMapItemClickListener onFocusMapItemClickListener;
	
	/**
	 * -1 means no custom dot drawable, so the adapter falls back to focus_point_selector; it is
	 * read only when an adapter is built, so setDotImageResource must be called before
	 * setFocusMapData.
	 */
	private int dotImageResource = -1;
	
	public FocusMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewWithContext(context);
	}

	public FocusMapView(Context context) {
		super(context);
		initViewWithContext(context);
	}
	
	private void initViewWithContext(Context context) {
		// 轮播的view
		pagerView = new ViewPager(context);
		// Page selections from swipes and from the timer both come back to onPageSelected, which
		// keeps currentItem and the checked dot in step.
		pagerView.setOnPageChangeListener(this);
		
		// 轮播的点Group
		pointGroup = new RadioGroup(context);
	
		// 设置PagerView的LayoutParam和大小
		LayoutParams pagerPar = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pagerPar.addRule(ALIGN_PARENT_BOTTOM);
		pagerPar.addRule(ALIGN_PARENT_TOP);
		pagerPar.addRule(ALIGN_PARENT_LEFT);
		pagerPar.addRule(ALIGN_PARENT_RIGHT);
		pagerView.setLayoutParams(pagerPar);
		
		// 添加view
		addView(pagerView, pagerPar);
		
		// 设置pointGroup的大小-位置
		pointGroup.setOrientation(LinearLayout.HORIZONTAL);
		// Added after the pager, so the dots are drawn over its bottom-right corner, 10dp up and
		// 7dp in.
		LayoutParams pointPar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pointPar.addRule(ALIGN_PARENT_RIGHT);
		pointPar.addRule(ALIGN_PARENT_BOTTOM);
		pointPar.bottomMargin = DisplayUtils.convertDIP2PX(context, 10);
		pointPar.rightMargin = DisplayUtils.convertDIP2PX(context, 7);
		
		// 添加pointGroup
		addView(pointGroup, pointPar);
		
		// 加载控件,默认加载图片
		loadView = new ImageView(context);
		loadView.setScaleType(ImageView.ScaleType.FIT_XY);
		loadView.setImageResource(R.drawable.app_thumb_default_80_60);
		LayoutParams loadPar = new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		loadView.setLayoutParams(loadPar);
		setLoadViewVisibly(true);
		// Added last so it is drawn above the pager and hides it until instantiateItem hides this
		// view.
		addView(loadView);
		
		//当前的item初始值
		currentItem = 300;
		setMinimumHeight(Env.screenWidth/2);
		
	}
	// 当点击的时候停止轮播，点击抬起时重新开始轮播
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A finger down pauses the timer; lifting it or a cancelled gesture schedules the next
		// step a full delay later, so the pager does not jump during a drag.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopPlayFocusMap();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			startPlayFocusMap();
			break;
		default:
			break;
		}
		// The event is still passed on, so the pager handles the swipe itself.
		return super.dispatchTouchEvent(ev);
	}
	/*
	 * 设置加载图片是否显示
	 */
	private void setLoadViewVisibly(boolean visibly) {
		if(visibly){
			loadView.setVisibility(View.VISIBLE);
		}else{
			loadView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置轮播下面的点的图片，默认为focus_point_selector
	 * @param resId
	 */
	public void setDotImageResource(int resId){
		this.dotImageResource = resId;
	}
	/**
	 * 开始轮播
	 */
	public void startPlayFocusMap(){
		// Each call posts one delayed run of playFocusTask; the task posts itself again each time
		// it runs, which keeps playback going.
		handler.postDelayed(playFocusTask, PlayFocusDelayTime);
	}
	/**
	 * 停止轮播，handler 移除消息
	 */
	public void stopPlayFocusMap(){
		// Removes every pending run of playFocusTask, which ends the self-repeating chain.
		handler.removeCallbacks(playFocusTask);
	}
	
	// 获取轮播的适配器
	public FocusMapAdapter getFocusMapAdapter() {
		return focusMapAdapter;
	}
	
	/**
	 * 轮播图的适配器类
	 */
	public class FocusMapAdapter extends PagerAdapter{
		
		private ImageFetcher imageFetcher;
		private List<FocusMap> focusMaps;
		
		/**
		 * Builds one dot per item as a side effect, replacing dots from an earlier adapter, and
		 * stores pointButtons for changePointCheck; a null or empty list leaves the old dots in
		 * place.
		 */
		public FocusMapAdapter(List<FocusMap> focusMaps, ImageFetcher imageFetcher){
			this.imageFetcher = imageFetcher;
			this.focusMaps = focusMaps;
			//初始化点
			if (focusMaps!=null && focusMaps.size() >0) {
				pointGroup.removeAllViews();
				pointButtons = new ArrayList<RadioButton>();
				for(int i=0;i<focusMaps.size();i++){
					RadioButton button = new RadioButton(getContext());
					RadioGroup.LayoutParams params = 
							new RadioGroup.LayoutParams(DisplayUtils.convertDIP2PX(getContext(), 6), DisplayUtils.convertDIP2PX(getContext(), 6));
					button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//去图标
					params.leftMargin = DisplayUtils.convertDIP2PX(getContext(), 2);
					params.rightMargin = DisplayUtils.convertDIP2PX(getContext(), 2);
					button.setBackgroundResource(dotImageResource == -1?R.drawable.focus_point_selector:dotImageResource);
					button.setGravity(Gravity.CENTER);
					pointGroup.addView(button);
					button.setLayoutParams(params);
					pointButtons.add(button);
				}
				// currentItem starts at 300, so with 3 items the first checked dot is 300 % 3 = 0,
				// and with 7 items it is 6.
				pointGroup.check(pointButtons.get(currentItem%pointButtons.size()).getId());
			}
			
		}
		@Override
		public int getCount() {
			// The count is effectively endless; instantiateItem wraps each position onto the items
			// with %, so the pager can keep moving forward without reaching an end.
			return Integer.MAX_VALUE;//返回最大数
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 从集合中获取
			final int item = position % focusMaps.size();
			final FocusMap f = focusMaps.get(item);
			// There are as many slots as items, or four for two items, so a slot always serves the
			// same item and the click listener captured when its view was made stays correct on
			// reuse.
			RecyclingImageView imageView = focusViews.get(position % focusViews.size());
			// An empty slot, on first use or after the reset in setFocusMapData, gets a new
			// full-size clickable view.
			if(imageView == null){
				imageView = new RecyclingImageView(getContext());
				ViewGroup.LayoutParams layoutParams;
				layoutParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(layoutParams);
				imageView.setClickable(true);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onFocusMapItemClickListener != null){
							onFocusMapItemClickListener.onItemClick(item,f);
						}
					}
				});
				focusViews.set(position % focusViews.size(), imageView);
			}
			String url = focusMaps.get(item).getPic();
			// An empty url shows the default picture directly; a null url goes to loadImage, which
			// ignores it.
			if(!"".equals(url)){
				loadImage(imageFetcher, url, imageView, R.drawable.app_thumb_default_80_60);
			}else{
				imageView.setImageResource(R.drawable.app_thumb_default_80_60);
			}
			// destroyItem removes nothing, so a reused view may still be attached, and
			// ViewGroup.addView throws when a view already has a parent; the exception is
			// swallowed and the attached view is returned.
			try {
				container.addView(imageView,0);
			} catch (Exception  e) {
				;
			}
			// The first page built hides the placeholder.
			setLoadViewVisibly(false);
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	
	/**
	 * Timer step: it reschedules itself first, then moves currentItem one page on; the index
	 * advances even with one item or none, but the pager only moves with two or more.
	 */
	class PlayFocusTask implements Runnable{
		@Override
		public void run() {
			startPlayFocusMap();
			currentItem++;
			if (focusMaps !=null && focusMaps.size() > 1) {
				//滑动到下一页
				pagerView.setCurrentItem(currentItem);
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The timer continues from the page actually shown, whether it was reached by a swipe or
		// by the timer.
		currentItem = position;
		changePointCheck(currentItem);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 设置焦点图集的内容
	 * @param focusMap
	 * @param imageFetcher
	 * 	图片加载类
	 */
	public void setFocusMapData(List<FocusMap> focusMap, ImageFetcher imageFetcher){
		focusMaps = focusMap;
		// Cleared first so a placeholder left from an earlier single-item call stops reporting
		// clicks; a null or empty list stops after this.
		loadView.setOnClickListener(null);
		if(focusMaps != null && focusMaps.size() > 1){
			//初始化布局
			focusViews = new ArrayList<RecyclingImageView>();
			// With two items, four views keep the previous, current and next pages distinct.
			for(int i=0;i<(focusMaps.size() == 2 ? 4 : focusMaps.size());i++){
				focusViews.add(null);
			}
			
			//初始化focusMapAdapter，并设置adapter
			focusMapAdapter = new FocusMapAdapter(focusMaps, imageFetcher);
			pagerView.setAdapter(focusMapAdapter);
			// A pager already laid out builds pages 0 and 1 here and keeps them through the jump to
			// currentItem; sharing their views, the jump's pages would be laid out where 0 and 1 lie.
			pagerView.removeAllViews();
			Collections.fill(focusViews, null);
			// Item currentItem % size is shown first, e.g. 300 % 4 = 0 with four items.
			pagerView.setCurrentItem(currentItem);
		}else if(focusMaps!=null && focusMap.size() ==1){
			// The picture goes into the placeholder itself and no new adapter is set, so the
			// timer's task skips paging because size is 1.
			setLoadViewVisibly(true);
			// 只有一个的话，不需要滑动
			final FocusMap map = focusMaps.get(0);
			loadView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onFocusMapItemClickListener != null){
						onFocusMapItemClickListener.onItemClick(0,map);
					}
				}
			});
			String url = "";
			if(map != null){
				url = map.getPic();
			}
			loadImage(imageFetcher, url, loadView, R.drawable.app_thumb_default_80_60);
		}
	}
	
	/*
	 * 设置轮播切换的时间
	 */
	public void setPlayFocusDelayTime(int playFocusDelayTime) {
		PlayFocusDelayTime = playFocusDelayTime;
	}
	/*
	 * 轮播切换的时间
	 */
	public int getPlayFocusDelayTime() {
		return PlayFocusDelayTime;
	}
	/*
	 * 获取轮播图点击监听器
	 */
	public OnFocusMapItemClickListener getOnFocusMapItemClickListener() {
		return onFocusMapItemClickListener;
	}
	/*
	 * 设置轮播图点击监听器
	 */
	public void setOnFocusMapItemClickListener(
			OnFocusMapItemClickListener onFocusMapItemClickListener) {
		this.onFocusMapItemClickListener = onFocusMapItemClickListener;
	}
	/*
	 *点击监听器 
	 */
	public interface OnFocusMapItemClickListener{
		public void onItemClick(int position, FocusMap focusMap);
	}
	
	/**
	 * 改变选中的点
	 */
	private void changePointCheck(int currentItem){
		if(pointButtons != null || pointButtons.size() != 0){
			int position = currentItem % pointButtons.size();
			// Checks the dot at currentItem % dot count, e.g. page 302 with 3 dots checks dot 2.
			pointGroup.check(pointButtons.get(this.currentItem%pointButtons.size()).getId());
		}
	}
	/**
	 * 加载图片的方法
	 * @param imageFetcher
	 * @param url
	 * @param imageView
	 * @param loadImageRes
	 */
	private void loadImage(ImageFetcher imageFetcher, String url,ImageView imageView,int loadImageRes){
		// Does nothing unless url, view and fetcher are all non-null; the loading image is set on
		// the fetcher just before each load.
		if(url != null && imageView != null && imageFetcher != null){
			imageFetcher.setLoadingImage(loadImageRes);
			imageFetcher.loadImage(url, imageView);
		}
	}
}
