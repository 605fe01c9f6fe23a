/*
 * Builds a centered, short toast from a custom layout holding an image, a text beside it and a
 * text below it, and arranges them in one of five layouts. setContent picks the layout by type
 * constant and delegates to a setHorizontalContent overload or to setVerticalContent. Each of
 * these sets which views show, fills them, rewrites their RelativeLayout params and then calls
 * show() itself, so callers never show the toast separately. For image-plus-text rows both views
 * are measured first so the shorter one can be centered against the taller.
 */
package com.telmelio.android.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;

public class PcGroupToast extends Toast {
	// 没有图片的参数
	public static final int NO_IMG = -1;
	
	// 两行：图片和文字，下方再一行文字
	public static final int TYPE_TOW_ROW_IMG_STR_STR = 1;
	
	// 一行：图片和文字
	public static final int TYPE_ONE_ROW_IMG_STR = 2;
	
	// 一行：只有文字
	public static final int TYPE_ONE_ROW_STR = 3;
	
	// 一行：只有图片
	public static final int TYPE_ONE_ROW_IMG = 4;
	
	// 图片和文字上下展示
	public static final int TYPE_TWO_ROW_IMG_STR = 5;

	private View view;
	private TextView toastTextBImg;
	private TextView toastText;
	private ImageView toastImg;
	private RelativeLayout firstRow;
	
	
	public PcGroupToast(Context context) {
		super(context);
		this .setGravity(Gravity.CENTER, 0, 0);
		this .setDuration(Toast.LENGTH_SHORT);
		LayoutInflater inflate = LayoutInflater.from(context);
		// If nothing is inflated the view fields stay null, and the setters below skip them.
		if (inflate != null) {
			view = inflate.inflate(R.layout.app_toast, null);
			this .setView(view);
			initView();
		}
	}

	private void initView() {
		if (view!= null) {
			this.toastImg = (ImageView) view.findViewById(R.id.app_toast_img);
			this.firstRow = (RelativeLayout) view.findViewById(R.id.app_toast_first_row);
			this.toastText = (TextView) view.findViewById(R.id.app_toast_text);
			this.toastTextBImg = (TextView) view.findViewById(R.id.app_toast_text_below_img);
			// Both texts wrap at two thirds of Env.screenWidth, e.g. 720 px on a 1080 px screen.
			this.toastText.setMaxWidth(Env.screenWidth * 2 / 3);
			this.toastTextBImg.setMaxWidth(Env.screenWidth * 2 / 3);
		}
	}

	public void setContent(int type, int imgRes, String toastTextStr,
			String toastBelowImgStr) {
		// An unknown type changes nothing and shows nothing.
		switch (type) {
		case TYPE_TOW_ROW_IMG_STR_STR:
			setHorizontalContent(imgRes, toastTextStr, toastBelowImgStr);
			break;
		case TYPE_ONE_ROW_IMG_STR:
			setHorizontalContent(imgRes, toastTextStr);
			break;
		case TYPE_ONE_ROW_STR:
			setHorizontalContent(toastTextStr);
			break;
		case TYPE_ONE_ROW_IMG:
			setHorizontalContent(imgRes);
			break;
		case TYPE_TWO_ROW_IMG_STR:
			//隐藏图片旁边的文字控件
			setWidgetVisible(View.VISIBLE, View.GONE, View.VISIBLE);
			setVerticalContent(imgRes, toastBelowImgStr);
			break;
		default:
			break;
		}
	}

	public void setHorizontalContent(int imgRes, String toastTextStr,
			String toastBelowImgStr) {
		// setText leaves either text unchanged when its string is null.
		setWidgetVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		if (toastImg != null) {
			toastImg.setImageResource(imgRes);
		}
		setText(toastText, toastTextStr);
		setText(toastTextBImg, toastBelowImgStr);
		// The 10 is a gap in pixels between image and text, not dp.
		setTextAndImgParams(10);
		show();
	}

	public void setHorizontalContent(int imgRes, String toastTextStr) {
		setWidgetVisible(View.VISIBLE, View.VISIBLE, View.GONE);
		if (toastImg != null) {
			toastImg.setImageResource(imgRes);
		}
		setText(toastText, toastTextStr);
		setTextAndImgParams(10);
		show();
	}

	public void setHorizontalContent(String toastTextStr) {
		setWidgetVisible(View.GONE, View.VISIBLE, View.GONE);
		setText(toastText, toastTextStr);
		// With no image the text needs no offset and is centered on its own.
		setToastTextLayoutParams(0, 0, 0, 0, RelativeLayout.CENTER_IN_PARENT);
		show();
	}

	public void setHorizontalContent(int imgRes) {
		setWidgetVisible(View.VISIBLE, View.GONE, View.GONE);
		if (toastImg != null) {
			toastImg.setImageResource(imgRes);
		}
		setToastImgLayoutParams(0, 0, 0, 0,RelativeLayout.CENTER_IN_PARENT);
		show();
	}

	public void setVerticalContent(int imgRes, String toastBelowImgStr) {
		setWidgetVisible(View.VISIBLE, View.GONE, View.VISIBLE);
		setText(toastTextBImg, toastBelowImgStr);
		if (toastImg != null) {
			toastImg.setImageResource(imgRes);
		}
		// A 5 px bottom margin separates the image from the text below, and the first row is
		// centered rather than left-aligned.
		setToastImgLayoutParams(0, 0, 0, 5,
				RelativeLayout.CENTER_IN_PARENT);
		setFirstRowLayoutParams(RelativeLayout.CENTER_HORIZONTAL);
		show();
	}
	/**
	* @Title: setTextAndImgParams
	* 字体和图片的位置和大小的控制
	* @param marginLeft
	* void
	 */
	private void setTextAndImgParams(int marginLeft){
		// Natural sizes are measured directly, since the views may not have been laid out yet.
		int textH = getViewWidthOrHeight(toastText, false);
		int imgH = getViewWidthOrHeight(toastImg, false);
		int imgW = getViewWidthOrHeight(toastImg, true);
		// An image 40 px tall with text 20 px tall gives the text 10 px above and below; its left
		// margin of 10 + image width, e.g. 50 px for a 40 px-wide image, puts it past the image.
		if(textH<=imgH){
			setToastTextLayoutParams(marginLeft+imgW, (imgH-textH)/2, 0, (imgH-textH)/2, 
					RelativeLayout.ALIGN_RIGHT);
			setToastImgLayoutParams(0, 0, 0, 0, RelativeLayout.ALIGN_LEFT);
		}else{
			setToastTextLayoutParams(marginLeft+imgW, 0, 0, 0, 
					RelativeLayout.ALIGN_RIGHT);
			setToastImgLayoutParams(0,(textH-imgH)/2, 0, (textH-imgH)/2, 
					RelativeLayout.ALIGN_LEFT);
		}
		setFirstRowLayoutParams(RelativeLayout.ALIGN_LEFT);
	}
	
	// 设置toastText
	private void setToastTextLayoutParams(int l, int t, int r, int b, int verb){
		if(toastText != null){
			// New params each time, so margins and rules from an earlier layout never carry over.
			RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(l, t, r, b);
			params.addRule(verb);
			toastText.setLayoutParams(params);
		}
	}
	// 设置toastImg 
	private void setToastImgLayoutParams(int l, int t, int r, int b, int verb){
		if (toastImg != null) {
			RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImg.addRule(verb);
			paramsImg.setMargins(l, t, r, b);
			toastImg.setLayoutParams(paramsImg);
		}
	}
	// 设置firstRow
	private void setFirstRowLayoutParams(int verb){
		if (firstRow != null) {
			RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(verb);
			firstRow.setLayoutParams(params);
		}
	}

	// 设置控件是否显示
	private void setWidgetVisible(int toastImgVisible, int toastTextVisible,
			int toastBelowImgVisible) {
		setVisible(toastText, toastTextVisible);
		setVisible(toastImg, toastImgVisible);
		setVisible(toastTextBImg, toastBelowImgVisible);
	}

	// 设置View 是否显示
	private void setVisible(View v, int visible) {
		if (v != null) {
			v.setVisibility(visible);
		}
	}
	
	// 设置文字
	private void setText(TextView t, String toastTextStr) {
		// A non-null string also makes the view VISIBLE, overriding setWidgetVisible; a null one
		// leaves the text and visibility as they were.
		if (t != null && toastTextStr != null) {
			t.setVisibility(View.VISIBLE);
			t.setText(toastTextStr);
		}
	}
	
	
	/**
	 * 
	 * @param v 要量的View
	 * @param isWidth 是量宽度还是量高度（true 量宽度，flase 量高度）
	 * @return 量出来的宽度或高度
	 */
	private int getViewWidthOrHeight(View v,boolean isWidth){
		// Stays 0 for a null view.
		int param = 0;
		if(v != null){
			// UNSPECIFIED specs let the view report its full wanted size.
			int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
			v.measure(w, h);
			if(isWidth){
				param = v.getMeasuredWidth();
			}else{
				param = v.getMeasuredHeight();
			}
		}
		return param;
	}
}
