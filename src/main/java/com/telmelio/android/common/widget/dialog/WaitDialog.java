/*
 * Shows a waiting dialog with no title, centred, on a transparent background, building its content
 * on the first show. Each show call reuses the same dialog and shows it if it is hidden. It then
 * updates the text and switches between a spinning progress bar and a static image. Taps outside
 * the dialog do not dismiss it.
 */
package com.telmelio.android.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelio.android.common.R;

public class WaitDialog {

	private ImageView image;
	private Dialog dialog;
	private Activity activity;
	private TextView titleText;
	private ProgressBar progressBar;
	
	public WaitDialog(Activity activity){
		this.activity=activity;
	}
	
	private void init(){
		// If the activity is null or finishing, nothing is built. Every field stays null, so
		// setDialog's null checks skip all updates.
		if(activity!=null&&!activity.isFinishing()){
			dialog = new Dialog(activity);
			// The window feature must be requested before setContentView, which runs last below.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	        
	        View view=activity.getLayoutInflater().inflate(R.layout.wait_dialog_layout, null);
	        image = (ImageView)view.findViewById(R.id.app_toast_dialog_img);
	        progressBar=(ProgressBar)view.findViewById(R.id.app_toast_dialog_progressBar);
	        titleText = (TextView)view.findViewById(R.id.app_toast_dialog_text);
	        
	        dialog.setContentView(view);
        }
	}
	
	public void show(String titleStr,boolean isRotate,Integer resId){
		if(dialog==null){
			init();
		}
		if(dialog!=null){
			if(!dialog.isShowing())
				dialog.show();
		}
		// Runs even when the dialog is already showing, so a second call updates the open dialog
		// in place.
		setDialog(titleStr, isRotate, resId);
	}
	
	private void setDialog(String titleStr,boolean isRotate,Integer resId){
		// A null or empty title keeps the previous text: show("Loading", ...) followed by
		// show(null, ...) still reads Loading.
		if(titleText!=null&&!TextUtils.isEmpty(titleStr))
			titleText.setText(titleStr);
		if(progressBar!=null&&image!=null){
			if(isRotate){
				progressBar.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
			}else{
				progressBar.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
		}
		// A null resId keeps the image's current background.
		if(resId!=null){
			if(image!=null&&activity!=null){
				image.setBackgroundDrawable(activity.getResources().getDrawable(resId));
			}
		}
	}
	
	public void cancel(){
		if(dialog!=null)
			dialog.cancel();
	}
	
	public boolean isShowing(){
		if(dialog!=null)
			return dialog.isShowing();
		return false;
	}
}
