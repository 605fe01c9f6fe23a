/*
 * A vertical layout that puts a RoundProgressBar above a text label, both sized from one radius
 * value. The constructor reads an optional style attribute that picks blue or white colours, then
 * builds both child views. setStatus forwards the status to the inner bar and sets the label from
 * the status, and setProgress forwards progress only. Click listeners go to the inner bar, not to
 * the layout.
 */
package com.telmelio.android.common.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;

/**
 * @function 主要用于apk下载过程显示进度，可完全替代RoundProgressBar
 *
 */
public class DownloadProgressBar extends LinearLayout {
	private TextView text;
	private RoundProgressBar progressBar;
	private Context context;
	private Integer bgColor = R.color.pager_select_text_color;
	private int style;
	/**
	 * These values must match the integer stored in the first attribute of the DownloadProgressBar
	 * styleable.
	 */
	private static final int STYLE_BLUE=0;
	private static final int STYLE_WHITE=1;
	private int radius;
	private int textSize;
	
	public DownloadProgressBar(Context context) {
		this(context, null);
	}
	
	public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	/**
	* 
	* @param context
	* @param attrs
	* @param defStyle
	*/
	public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The default radius is one eighth of Env.screenWidth; for example, 1080 gives 135. It
		// sets the width and height of the bar and the width of the label.
		radius = Env.screenWidth / 8;
		textSize = 14;
		if (attrs != null) {
			TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.DownloadProgressBar);
			// Reads index 0 of the styleable; with no attrs, style keeps its default of 0, which
			// is STYLE_BLUE.
			style = mTypedArray.getInt(0, STYLE_BLUE);
			mTypedArray.recycle();
		}
		// This must be set before init, because init does nothing when context is null.
		this.context = context;
		init();
	}

	/**
	 * 设置半径大小
	 */
	public void setRadius(int radius, int textSize) {
		this.radius = radius;
		this.textSize = textSize;
		// Only the bar is resized here; the label keeps the width it got in init.
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		ViewGroup.LayoutParams params = progressBar.getLayoutParams();
		params.height = radius;
		params.width = radius;
		progressBar.setLayoutParams(params);
		postInvalidate();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		if (context != null) {
			DownloadProgressBar.this.setOrientation(LinearLayout.VERTICAL);
			DownloadProgressBar.this.setGravity(Gravity.CENTER);

			progressBar = new RoundProgressBar(context);
			text = new TextView(context);
			switch (style) {
			case STYLE_BLUE:
				text.setTextColor(context.getResources().getColor(
						R.color.pager_select_text_color));
				progressBar.setColorStyle(RoundProgressBar.ColorStyle.BLUE);
				break;

			case STYLE_WHITE:
				text.setTextColor(context.getResources().getColor(
						R.color.white));
				progressBar.setColorStyle(RoundProgressBar.ColorStyle.WHITE);
				break;

			default:
				text.setTextColor(context.getResources().getColor(
						R.color.pager_select_text_color));
				progressBar.setColorStyle(RoundProgressBar.ColorStyle.BLUE);
				break;
			}
			text.setGravity(Gravity.CENTER);
			// The label starts with the same text getDisplayFromStatus gives for DOWN_NORMAL;
			// textSize is not applied until setRadius.
			text.setText("下载");

			// 设置控件初始大小
			DownloadProgressBar.this.addView(progressBar, radius, radius);

			// Added second, so in the vertical layout the label sits below the bar.
			DownloadProgressBar.this.addView(text, radius, LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * 设置内容
	 * @param status
	 * @param currentProgress
	 */
	public void setContent(int status, int currentProgress){
		setStatus(status);
		setProgress(currentProgress);
	}
	
	/**
	 * 更新状态
	 * @param status
	 */
	public void setStatus(int status){
		if (progressBar != null){
			progressBar.setStatus(status);
		}
		if (text != null){
			text.setText(getDisplayFromStatus(status));
		}
	}
	
	/**
	 * 更新进度
	 * @param currentProgress
	 */
	public void setProgress(int currentProgress){
		if (progressBar != null){
			progressBar.setProgress(currentProgress);
		}
	}
	
	public void setTextVisible(boolean visible){
		if (text != null){
			if (visible){
				text.setVisibility(VISIBLE);
			}else{
				text.setVisibility(GONE);
			}
		}
	}
	
	private String getDisplayFromStatus(int status){
		String display = "";
		// Statuses without a case, such as DOWN_EXCEPETION or DOWN_CANCEL, give an empty label;
		// WAIT_PAUSE and PAUSE both show "continue".
		switch (status) {
		case DownloadParams.DOWN_WAIT:
			display = DownloadParams.DOWN_DISPLAY_WAIT;
			break;
			
		case DownloadParams.DOWN_WAIT_PAUSE:
			display = DownloadParams.DOWN_DISPLAY_PAUSE;
			break;
			
		case DownloadParams.DOWN_NORMAL:
			display = DownloadParams.DOWN_DISPLAY_NOMAL;
			break;
			
		case DownloadParams.DOWN_RUNNING:
			display = DownloadParams.DOWN_DISPLAY_RUNNING;
			break;
			
		case DownloadParams.DOWN_UPDATE:
			display = DownloadParams.DOWN_DISPLAY_UPDATE;
			break;
			
		case DownloadParams.DOWN_PAUSE:
			display = DownloadParams.DOWN_DISPLAY_PAUSE;
			break;

		case DownloadParams.DOWN_OVER:
			display = DownloadParams.DOWN_DISPLAY_OVER;
			break;
			
		case DownloadParams.DOWN_INSTALLED:
			display = DownloadParams.DOWN_DISPLAY_OPEN;
			break;
			
		case DownloadParams.DOWN_STARTING:
			display = DownloadParams.DOWN_DISPLAY_STARTING;
			break;
		}
		return display;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Only the inner bar receives the listener, so taps on the label do nothing; passing null
		// leaves the current listener in place.
		if (l != null && progressBar != null) {
			progressBar.setOnClickListener(l);
		}
	}
	
	public int getRadius() {
		return radius;
	}

	public int getTextSize() {
		return textSize;
	}
}
