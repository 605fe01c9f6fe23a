/*
 * Shows one of three load states from a layout inflated into this LinearLayout: a loading
 * animation, an error image the user can tap to retry, and a no-data text. The animation starts as
 * soon as the views are found, and setVisible then switches all three together. Tapping the error
 * image calls the registered LoadViewReloadListener. The remaining public methods restyle or
 * expose those views, and each does nothing when its view is missing.
 */
package com.telmelio.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.utils.LoadingAnimUtils;

public class LoadView extends LinearLayout {
	private Context context ;
	/**
	 * Set through setClickReLoadListener; while it is null, taps on the error image do nothing.
	 */
	private LoadViewReloadListener reLoadListener;
	private View layout_2;
	private TextView noData;
	private ImageView loadingAnim;
	private ImageView exception;
	private ImageView reLoad;
	
	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		// With a null context nothing is inflated and every view field stays null, which the
		// setters and getters below check for.
		if(context != null){
			// Inflated without a parent, so the layout's root layout_ attributes are not applied;
			// addView then gives it this LinearLayout's default params.
			layout_2 = LayoutInflater.from(context).inflate(R.layout.app_load_view, null);
			this.addView(layout_2);
			initView(layout_2);
			setOnClick();
		}
	}

	private void initView(View v) {
		noData = (TextView) v.findViewById(R.id.app_load_no_data);
		loadingAnim = (ImageView) v.findViewById(R.id.app_loading_img);
		exception = (ImageView) v.findViewById(R.id.app_exception);
		// A new LoadView therefore starts in the loading state until setVisible is called.
		LoadingAnimUtils.startLoadingAnim(loadingAnim);
	}
	
	private void setOnClick() {
		exception.setOnClickListener(clickListener);
	}
	
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Reloads only for a click on the error image and only when a listener is set.
			if (id == R.id.app_exception && reLoadListener != null) {
				reLoadListener.reLoad();
			}
			
		}
	};
	
	/**
	* @Title: setNoDataContent
	* 无数据时候显示的文字
	* @param content
	* void
	 */
	public void setNoDataContent(String content){
		// A null text leaves the current text in place.
		if(content != null && noData != null){
			noData.setText(content);
		}
	}
	/**
	 * 设置View是否可见
	 * @param isLoaingAnim
	 * 是否在加载
	 * @param isException
	 * 是否加载异常
	 * @param isNoData
	 * 是否加载数据为空
	 */
	public void setVisible(boolean isLoaingAnim,
			boolean isException,
			boolean isNoData){
		// Each flag drives one view, e.g. setVisible(false, true, false) stops the animation,
		// shows the error image and hides the no-data text.
		setViewVisible(loadingAnim, isLoaingAnim);
		setViewVisible(exception, isException);
		setViewVisible(noData, isNoData);
	}
	/**
	 * 设置View是否可见
	 * @param view
	 * @param visible (true = View.VISIBLE; false = View.INVISIBLE)
	 */
	private void setViewVisible(View view,boolean visible){
		if(view != null){
			// The loading view's visibility is never set here; it is left to the LoadingAnimUtils
			// start and stop calls.
			if(view.equals(loadingAnim)){
				if(visible){
					LoadingAnimUtils.startLoadingAnim((ImageView)view);
				}else{
					LoadingAnimUtils.stopLoadingAnim((ImageView)view);
				}
			}else{
				if(visible){
					view.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE, so hidden views keep their space and the layout
					// does not shift.
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * 设置进度条的背景色
	 * @param color
	 * 背景色
	 */
	public void setProgressBackgroudColor(int color){
		if(loadingAnim != null){
			loadingAnim.setBackgroundColor(color);
		}
	}
	/**
	 * 设置重新加载的监听器
	 * @param reLoadListener
	 */
	public void setClickReLoadListener(LoadViewReloadListener reLoadListener){
		this.reLoadListener = reLoadListener;
	}
	
	/**
	 * 无数据时的背景
	 * @param resId
	 */
	public void setNoDataBackgroundResource(int resId){
		if(noData != null){
			noData.setBackgroundResource(resId);
		}
	}
	
	/**
	 * 无数据时的颜色
	 * @param color
	 */
	public void setNoDataBackgroundColor(int color){
		if(noData != null){
			noData.setBackgroundColor(color);
		}
	}
	
	/**
	 * 异常时的背景
	 * @param resId
	 */
	public void setExceptionBackgroundResource(int resId){
		if(exception != null){
			exception.setBackgroundResource(resId);
		}
	}
	
	/**
	 * 异常时的颜色
	 * @param color
	 */
	public void setExceptionBackgroundColor(int color){
		if(exception != null){
			exception.setBackgroundColor(color);
		}
	}
	/**
	 * 重新加载时的背景颜色
	 * @param color
	 */
	public void setReloadBackgroundColor(int color){
		if(reLoad != null){
			reLoad.setBackgroundColor(color);
		}
	}
	
	/**
	 * 重新加载时的背景
	 * @param resId
	 */
	public void setReloadBackgroundResource(int resId){
		if(reLoad != null){
			reLoad.setBackgroundResource(resId);
		}
	}
	
	/**
	 * 无数据View
	 * @return
	 */
	public TextView getNoData() {
		return noData;
	}
	
	/**
	 * 加载数据View
	 * @return
	 */
	public ImageView getLoadingAnim() {
		return loadingAnim;
	}
	/**
	 * 异常View
	 * @return
	 */
	public ImageView getException() {
		return exception;
	}
	/**
	 * 是否可见，
	 * @return
	 * 可见返回true， false
	 */
	public boolean getNoDataVisible() {
		// True only when the view exists and is VISIBLE; INVISIBLE, GONE or a missing view give
		// false.
		if(noData!= null && noData.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否可见，
	 * @return
	 * 可见返回true， false
	 */
	public boolean getLoadingAniVisible() {
		// Reads the view's own visibility, which setVisible changes only through LoadingAnimUtils.
		if(loadingAnim!= null && loadingAnim.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否可见，
	 * @return
	 * 可见返回true， false
	 */
	public boolean getExceptionVisible() {
		if(exception!= null && exception.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 重新加载的监听器
	 */
	public interface LoadViewReloadListener{
		public void reLoad();
	}
}
