/*
 * Shows a pull indicator, as an arrow, up to three text lines and a progress bar, inflated into
 * this LinearLayout. After construction, setStatus is the only method that changes the status
 * field. It ignores a repeat of the current status, runs the handler for the new one, then stores
 * it, so each handler still reads the previous status. The hOrF string picks arrow images and
 * prompt texts, and a string matching neither constant leaves them unchanged. setContent fills the
 * text lines separately.
 */
package com.telmelio.android.common.widget.pullwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelio.android.common.R;

public class PullWebViewAddView extends LinearLayout {
	
	private static final int ROTATE_ANIM_DURATION = 180;
	
	/**
	 * Codes for setStatus; an unknown code runs no handler but is still stored as the status.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_READY = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_INIT = 3;
	public static final int STATUS_SUCCESSED = 4;
	public static final int STATUS_FAILURED = 5;
	
	/**
	 * Accepted hOrF values; each is compared with equals on the constant, so null matches neither.
	 */
	public static final String HEADER_VIEW = "header";
	public static final String FOOTER_VIEW = "footer";
	

	
	private LinearLayout view;
	private ImageView arrowImg;
	private TextView upText;
	private TextView downText;
	private TextView midText;
	private ProgressBar progressBar;
	private Animation rotateUpAnim;
	private Animation rotateDownAnim;
	
	private LinearLayout layout_2;
	
	/**
	 *
	 * 0,normal状态
	 * 1,  ready ,将要刷新状态
	 * 2,  refreshing,正在刷新状态
	 * 
	 */
	private int status;


	public PullWebViewAddView(Context context) {
		super(context);
		init(context);
	}


	public PullWebViewAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public PullWebViewAddView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	private void init(Context context) {
		this.status = PullWebViewAddView.STATUS_NORMAL;
		// inflate with a root attaches the layout to this view and returns that root, so view is
		// this same LinearLayout.
		this.view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.pull_webview_addview, this);
		this.setGravity(Gravity.BOTTOM);
		
		this.layout_2 = (LinearLayout)findViewById(R.id.pull_webview_add_layout);
		
		this.arrowImg = (ImageView)findViewById(R.id.pull_webview_add_view_arrow);
		this.upText = (TextView)findViewById(R.id.pull_webview_add_view_up_title);
		this.downText = (TextView)findViewById(R.id.pull_webview_add_view_down_title);
		this.midText = (TextView)findViewById(R.id.pull_webview_add_view_mid_title);
		this.progressBar = (ProgressBar)findViewById(R.id.pull_webview_add_view_progressbar);
		
		// The up rotation turns the arrow from 0 to -180 degrees about its centre, and the down
		// rotation turns it back. Fill-after holds the end angle after the 180 ms run until
		// clearAnimation drops it.
		rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateDownAnim.setFillAfter(true);
	}
	
	/**
	 * Example: setStatus(STATUS_READY, "header") twice in a row starts the up rotation once,
	 * because the second call matches the stored status and does nothing.
	 */
	public void setStatus(int mStatus, String hOrF){
		if(this.status != mStatus){
			switch (mStatus) {
			case STATUS_NORMAL:
				onNormal();
				break;
			case STATUS_READY:
				onReady(hOrF);
				break;
			case STATUS_REFRESHING:
				onRefreshint();
				break;
			case STATUS_INIT:
				onInit(hOrF);
				break;
			case STATUS_SUCCESSED:
				onSuccessed(hOrF);
				break;
			case STATUS_FAILURED:
				onFailured(hOrF);
				break;
			default:
				break;
			}
			// Stored only after the handler has run, which lets onNormal see whether the last
			// status was ready.
			this.status = mStatus;
		}
	}
	
	/**
	 * Hides the whole view (GONE, so it takes no space) and resets the arrow image: up for a
	 * header, down for a footer.
	 */
	private void onInit(String hOrF){
		this.setVisibility(View.GONE);
		setViewVisible(arrowImg, true);
		setViewVisible(progressBar, false);
		if(HEADER_VIEW.equals(hOrF)){
			setArrowImg(R.drawable.app_pull_up_arrow);
		}else if(FOOTER_VIEW.equals(hOrF)){
			setArrowImg(R.drawable.app_pull_down_arrow);
		}
	}
	private void onNormal(){
		setVisibility(View.VISIBLE);
		setViewVisible(arrowImg, true);
		setViewVisible(progressBar, false);
		// Only a change from ready to normal rotates the arrow back from -180 to 0 degrees; from
		// any other status no animation starts.
		if(this.status == STATUS_READY && arrowImg != null){
			arrowImg.startAnimation(rotateDownAnim);
		}
	}
	
	private void onReady(String hOrF){
		this.setVisibility(View.VISIBLE);
		setViewVisible(arrowImg, true);
		setViewVisible(progressBar, false);
		
		// Header and footer start the same up rotation; any other hOrF starts none.
		if(HEADER_VIEW.equals(hOrF)){
			arrowImg.startAnimation(rotateUpAnim);
		}else if(FOOTER_VIEW.equals(hOrF)){
			arrowImg.startAnimation(rotateUpAnim);
		}
	}
	
	private void onRefreshint(){
		this.setVisibility(View.VISIBLE);
		if(arrowImg != null){
			// Dropping the held rotation first means the arrow is unrotated when a later status
			// shows it again.
			arrowImg.clearAnimation();
		}
		// Sets the upper line to a loading message and swaps the arrow for the progress bar.
		setTextViewText(upText, "正在加载中...");
		setViewVisible(arrowImg, false);
		setViewVisible(progressBar, true);
	}
	
	private void onSuccessed(String hOrF){
		this.setVisibility(View.VISIBLE);
		if(arrowImg != null){
			arrowImg.clearAnimation();
		}
		setViewVisible(arrowImg, true);
		setViewVisible(progressBar, false);
		// Arrow images are the reverse of onInit: down for a header, up for a footer.
		if(HEADER_VIEW.equals(hOrF)){
			setArrowImg(R.drawable.app_pull_down_arrow);
		}else if(FOOTER_VIEW.equals(hOrF)){
			setArrowImg(R.drawable.app_pull_up_arrow);
		}
		
	}
	
	private void onFailured(String hOrF){
		// Hides the view and sets the upper line to a release-to-load prompt, for the previous
		// page on a header or the next page on a footer.
		this.setVisibility(View.GONE);
		setViewVisible(arrowImg, true);
		setViewVisible(progressBar, false);
		if(HEADER_VIEW.equals(hOrF)){
			setTextViewText(upText, "释放加载上一页");
		}else if(FOOTER_VIEW.equals(hOrF)){
			setTextViewText(upText, "释放加载下一页");
		}
	}
	
	public LinearLayout getLayout(){
		return this.layout_2;
	}
	
	public void setArrowImg(int resId){
		if(arrowImg != null){
			arrowImg.setImageResource(resId);
		}
	}
	
	/**
	 * If ismid is true, only the middle line shows; otherwise the upper and lower lines show. A
	 * null or empty string leaves that line's old text, since setTextViewText skips it.
	 */
	public void setContent(String upString,String midString,String downString,boolean ismid){
		if(ismid){
			setViewVisible(upText, false);
			setViewVisible(downText, false);
			setViewVisible(midText, true);
			setTextViewText(midText, midString);
		}else{
			setViewVisible(upText, true);
			setViewVisible(downText, true);
			setViewVisible(midText, false);
			setTextViewText(upText, upString);
			setTextViewText(downText, downString);
		}
	}
	
	private void setTextViewText(TextView textView, String text){
		if(textView != null && !TextUtils.isEmpty(text)){
			textView.setText(text);
		}
	}
	
	private void setViewVisible(View target, boolean visible){
		if(target != null){
			if(visible){
				target.setVisibility(View.VISIBLE);
			}else{
				// GONE rather than INVISIBLE, so a hidden child frees its space in the layout.
				target.setVisibility(View.GONE);
			}
		}
	}

}
