/*
 * A ViewPager whose swiping can be switched off. While disabled, touch handling and touch
 * interception both return false without calling the superclass, so the pager neither scrolls nor
 * takes touches from its child views. While enabled, an exception from the superclass is printed
 * and the event counts as not handled.
 */
package com.telmelio.android.common.photos;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlSlipViewPager extends ViewPager{
	
	private boolean enabled;
	
	public ControlSlipViewPager(Context context) {
		super(context);
		this.enabled=true;
	}
    public ControlSlipViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);  
        this.enabled=true;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {  
    	boolean b=false;
    	if(this.enabled){
    		try{
        		b=super.onTouchEvent(event);
        	}catch (IllegalArgumentException ex) {  
        		ex.printStackTrace();
            }  
    	}
    	return b;
    }  
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	boolean b=false;
    	if(this.enabled){
    		try{
        		b= super.onInterceptTouchEvent(event);
        	}catch (Exception ex) {  
        		ex.printStackTrace();
            }  
    	}
        return b;
    }
    public void setViewPagerSlidEnabled(boolean b){
    	// Takes effect from the next touch event. A gesture already in progress simply stops
    	// reaching the pager.
    	this.enabled=b;
    }
}
