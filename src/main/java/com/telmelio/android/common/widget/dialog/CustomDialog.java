/*
 * Wraps an Android Dialog with a title and two tappable areas, built from a layout on the first
 * show call. Each tap area calls the matching listener method, if a listener was given, and then
 * cancels the dialog. setBtnTextColor only takes effect after show has built the view, because the
 * view stays null until then.
 */
package com.telmelio.android.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.android.common.R;

public class CustomDialog {
	private Activity activity;
	private Dialog dialog;
	private String title;
	private CustomDialogListener listener;
	private View view;
	
	public CustomDialog(Activity activity,String title,CustomDialogListener listener){
		this.activity=activity;
		this.title=title;
		this.listener=listener;
	}
	
	/**
	 * If the activity is null or finishing, nothing is built and dialog stays null. show then does
	 * nothing, and a later show tries again.
	 */
	private void init(){
		if(activity!=null&&!activity.isFinishing()){
        	dialog = new Dialog(activity, R.style.dialogTheme);
        	view=activity.getLayoutInflater().inflate(R.layout.app_dialog_layout, null);
        	dialog.setContentView(view);
            TextView titleText = (TextView)view.findViewById(R.id.app_dialog_title);
            // A null or empty title keeps whatever text the layout defines.
            if(!TextUtils.isEmpty(title))
            	titleText.setText(title);
            LinearLayout sure = (LinearLayout)view.findViewById(R.id.app_dialog_sure_layout);
            sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null)
						listener.onSure();
					dialog.cancel();
				}
			});
            LinearLayout cancel = (LinearLayout)view.findViewById(R.id.app_dialog_cancel_layout);
            cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null)
						listener.onCancle();
					dialog.cancel();
				}
			});
        }
	}
	
	public void show(){
		if(dialog==null){
			init();
		}
		// Checked again because init may have declined to build the dialog.
		if(dialog!=null){
			dialog.show();
		}
	}
	
	public void cancle(){
		if(dialog!=null)
			dialog.cancel();
	}
	
	public void setBtnTextColor(int color){
		if(view!=null){
			TextView cancel=(TextView)view.findViewById(R.id.app_dialog_cancel);
			cancel.setTextColor(color);
			
			TextView sure=(TextView)view.findViewById(R.id.app_dialog_sure);
			sure.setTextColor(color);
		}
	}
}
