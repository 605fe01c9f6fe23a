/*
 * A pull-to-refresh header for a list. It inflates the header layout into an inner content layout
 * that starts at height 0 and is pinned to the bottom, so the content is revealed from the bottom
 * edge as the caller grows it with setVisibleHeight. setStatus swaps between the arrow and the
 * progress bar, rotates the arrow and sets the hint text, and does so only when the status
 * actually changes. STATUS_INIT hides the header and collapses it back to zero height.
 */
package com.telmelio.android.common.widget.pulllistview;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class PullListViewHeader extends LinearLayout {

    public PullListViewHeader(Context context) {
        super(context);
        init(context);
    }
       
    public PullListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    
    @SuppressLint("NewApi")
	public PullListViewHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public static final int STATUS_NORMAL = 0;
	
	public static final int STATUS_READY = 1;
	
	public static final int STATUS_REFRESHING = 2;
	
	public static final int STATUS_INIT = 3;
	
    private ImageView arrowImg;
    
    private ProgressBar progressBar;
    
    private TextView hintText;
    
    private LinearLayout contentLayout;
    
    private int status;
    	
    private static final int ROTATE_ANIM_DURATION = 180;
    
    private Animation rotateUpAnim;
    
    private Animation rotateDownAnim;
    
	/**
	 * Runs from every constructor and leaves the header in STATUS_NORMAL at zero visible height.
	 */
	private void init(Context context) {
		status = STATUS_NORMAL;
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_listview_header, null);
		// The inflated layout has no parent until this call, so the findViewById lookups below
		// must come after it.
		addView(contentLayout, layoutParams);
		setGravity(Gravity.BOTTOM);
		
		arrowImg = (ImageView) findViewById(R.id.pull_listview_header_arrow);
		hintText = (TextView) findViewById(R.id.pull_listview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.pull_listview_header_progressbar);
		
		// Both rotations turn about the arrow's centre and use fillAfter, so the arrow stays
		// pointing up after rotateUpAnim until rotateDownAnim or clearAnimation resets it.
		rotateUpAnim = new RotateAnimation(0F, -180F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		rotateDownAnim = new RotateAnimation(-180F, 0F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		rotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		rotateDownAnim.setFillAfter(true);

	}
   
    /**
     * 设置状态
     */
    public void setStatus(int mStatus) {
    	// Setting the same status again does nothing, so a READY to READY call will not restart
    	// the arrow animation.
    	if(status != mStatus) {
	        if(mStatus == STATUS_REFRESHING) {
	        	arrowImg.clearAnimation();
	        	arrowImg.setVisibility(View.INVISIBLE);
	        	progressBar.setVisibility(View.VISIBLE);
	        } else {
	        	arrowImg.setVisibility(View.VISIBLE);
	        	progressBar.setVisibility(View.INVISIBLE);
	        }
	        
	        switch(mStatus){
	        case STATUS_NORMAL:
	        	setVisibility(View.VISIBLE);
	        	// Going from READY back to NORMAL rotates the arrow down over 180 ms. The break
	        	// skips the REFRESHING check below.
	        	if (STATUS_READY == status) {
					arrowImg.startAnimation(rotateDownAnim);
					hintText.setText("下拉刷新");
					break;
				}
				// After a refresh the arrow's fill-after state is dropped outright instead of
				// being animated back.
				if (STATUS_REFRESHING == status) {
					arrowImg.clearAnimation();
					hintText.setText("下拉刷新");
				}
	        	break;
	        case STATUS_READY:
	        	setVisibility(View.VISIBLE);
	        	if (STATUS_READY != status) {
	        		arrowImg.clearAnimation();
	        		arrowImg.startAnimation(rotateUpAnim);
	        		hintText.setText("松手后刷新");
	        	}
	        	break;
	        case STATUS_REFRESHING:
	        	 setVisibility(View.VISIBLE);
	        	 hintText.setText("正在刷新");
	        	break;
	        // STATUS_INIT both hides the header and zeroes its height, so a later NORMAL only
	        // makes it visible again at height 0.
	        case STATUS_INIT:
	        	 setVisibility(View.GONE);
	        	 setVisibleHeight(0);
	        	break;
	        }
	        
	        status = mStatus;
    	}
    }
    
    public int getStatus(){
    	return status;
    }
    
    /**
     * Negative heights are clamped to 0. For example, a drag that computes -15 leaves the content
     * collapsed.
     */
    public void setVisibleHeight(int height) {
        if (height < 0) {
        	height = 0;
        }
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.height = height;
        contentLayout.setLayoutParams(lp);
    }
    
    /**
     * This is the laid-out height, so it does not reflect a setVisibleHeight call until the next
     * layout pass.
     */
    public int getVisibleHeight() {
        return contentLayout.getHeight();
    }

}
