/*
 * Circular download button drawn on a canvas from a status code and a progress value. It draws a
 * ring coloured by status, then a centre icon or, for status 3, a percentage text, and finally a
 * progress arc that starts at 12 o'clock. Colours come from styled attributes at construction, and
 * setColorStyle can replace them all at once. While the view is pressed, the ring is drawn filled.
 * Geometry is recomputed from the current width in every onDraw, before the icon and the arc are
 * drawn.
 */
package com.telmelio.android.common.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.com.pcgroup.common.android.utils.DisplayUtils;

import com.telmelio.android.common.R;

public class RoundProgressBar extends View {
    private Paint paint;
    private int roundColor;
    private int roundProgressColor;
    /**
     * Ring colour for statuses 1 to 4. It stays 0 (transparent) until setProgressColor or
     * setColorStyle sets it.
     */
    private int progressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max = 100;
    private int progress;
    /**
     * 完成的颜色
     */
    private int completeColor;
    /**
     * Status code that selects the ring colour, the centre icon or text, and the arc colour.
     */
    private int status;

    /**
     * Recycled at the end of the constructor, so it is only usable during construction.
     */
    private TypedArray mTypedArray;
    private ColorStyle colorStyle;

    /**
     * 定义进度条的样式 BLUE = 蓝色; WHITE = 白色;(目前只提供这2种样式)
     */
    public enum ColorStyle {BLUE, WHITE};

    /**
     * 是否显示中间的进度
     */
    private int style;
    private Context context;

    /** 设置默认圆形背景颜色，以及绘制矩形线颜色 */
    private Integer bgColor = R.color.pager_select_text_color;

    public static final int STROKE = 0;
    public static final int FILL = 1;
    /**
     * Switched between STROKE and FILL_AND_STROKE by drawableStateChanged, and applied only to the
     * ring.
     */
    private Paint.Style drawStyle;
    /**
     * Set by onDraw before drawCenterIcon and drawProgress read it. Both use this value as the x
     * and y coordinate.
     */
    private float centre;
    private float radius;
    
	public RoundProgressBar(Context context) {
		this(context, null);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
		// Attributes are read from this array by index (4, 5, 6, 7, 9) in
		// setProgressBarDefaultValue and below.
		mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		// 设置pb 默认值
		setProgressBarDefaultValue(context);

		// STROKE shows the percentage text and an open arc. FILL hides the text and draws a pie
		// wedge.
		style = mTypedArray.getInt(9, STROKE);
		status = 0;
		mTypedArray.recycle();
	}
	
	private void setProgressBarDefaultValue(Context context) {
	    // The completion, ring, progress-arc and text colours all start from attribute 5, falling
	    // back to the bgColor resource. progressColor is not set here.
	    int textColorBlue = context.getResources().getColor(bgColor);
	    completeColor = mTypedArray.getColor(5, textColorBlue);
	    roundProgressColor = completeColor;
	    roundColor = completeColor;
	    textColor = completeColor;
	    
	    textColor = mTypedArray.getColor(5, textColorBlue);
	    // Defaults are 13 dp text and a 1 dp ring, converted to pixels.
	    textSize = mTypedArray.getDimension(6, DisplayUtils.convertDIP2PX(context, 13));
	    roundWidth = mTypedArray.getDimension(4, DisplayUtils.convertDIP2PX(context, 1));
	    max = mTypedArray.getInteger(7, 100);
	    drawStyle = Paint.Style.STROKE;
	}

	public ColorStyle getColorStyle() {
		return colorStyle;
	}

	public void setColorStyle(ColorStyle colorStyle) {
		this.colorStyle = colorStyle;
		// Both branches give the four main colours one shared value. The progress colour for
		// statuses 1 to 4 is then always light gray.
		switch (colorStyle) {
		case BLUE:
			setCricleColor(getResources().getColor(R.color.pager_select_text_color));
			setCompleteColor(getResources().getColor(R.color.pager_select_text_color));
			setTextColor(getResources().getColor(R.color.pager_select_text_color));
			setCricleProgressColor(getResources().getColor(R.color.pager_select_text_color));
			break;
		case WHITE:
			setCricleColor(getResources().getColor(R.color.white));
			setCompleteColor(getResources().getColor(R.color.white));
			setTextColor(getResources().getColor(R.color.white));
			setCricleProgressColor(getResources().getColor(R.color.white));
			break;
		default:
		    // 默认颜色
			setCricleColor(getResources().getColor(R.color.pager_select_text_color));
			setCompleteColor(getResources().getColor(R.color.pager_select_text_color));
			setTextColor(getResources().getColor(R.color.pager_select_text_color));
			setCricleProgressColor(getResources().getColor(R.color.pager_select_text_color));
			break;
		}
		setProgressColor(getResources().getColor(R.color.light_gray));
		postInvalidate();
	}

	@Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // 设定圆心以及半径
      centre = getWidth() / 2.0f;
      radius = centre - roundWidth / 2;
      
      // 画出圆圈
      switch (status) {
		case 0:
			paint.setColor(roundColor);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			paint.setColor(progressColor);
			break;
		case 5:
		case 6:
			paint.setColor(completeColor);
			break;
		default:
			paint.setColor(roundColor);
			break;
      }
      
      paint.setStyle(drawStyle); // 设置空心或者实心
      paint.setStrokeWidth(roundWidth); // 定义线条的宽度
      paint.setAntiAlias(true);  //消除锯齿
      canvas.drawCircle(centre, centre, radius, paint); // 画出圆圈
      // 画出中间图标
      drawCenterIcon(canvas);
      // 画进度条
      drawProgress(canvas);
    }
	
	private void drawCenterIcon(Canvas canvas) {
		int icon = 0;
		// WHITE picks the white drawables, and BLUE or a style never set picks the plain ones. The
		// pressed and unpressed branches map each status to the same icon. In status 3 the chosen
		// icon goes unused because text is drawn instead.
		if (colorStyle == ColorStyle.WHITE) {
			if (isPressed()) {
				switch (status) {
				case 0:
					icon = R.drawable.download_down_white;
					break;
				case 5:
					icon = R.drawable.download_install_white;
					break;
				case 2:
				case 4:
					icon = R.drawable.download_continue_white;
					break;
				case 6:
					icon = R.drawable.download_open_white;
					break;
				case 8:
					icon = R.drawable.download_update_white;
					break;
				case 1:
				case 7:
					icon = R.drawable.download_start_wait_white;
					break;
				default:
					icon = R.drawable.download_down_white;
					break;
				}
			} else {
				switch (status) {
				case 0:
					icon = R.drawable.download_down_white;
					break;
				case 5:
					icon = R.drawable.download_install_white;
					break;
				case 2:
				case 4:
					icon = R.drawable.download_continue_white;
					break;
				case 6:
					icon = R.drawable.download_open_white;
					break;
				case 8:
					icon = R.drawable.download_update_white;
					break;
				case 1:
				case 7:
					icon = R.drawable.download_start_wait_white;
					break;
				default:
					icon = R.drawable.download_down_white;
					break;
				}
			}
		} else {
			if (isPressed()) {
				switch (status) {
				case 0:
					icon = R.drawable.download_down;
					break;
				case 5:
					icon = R.drawable.download_install;
					break;
				case 2:
				case 4:
					icon = R.drawable.download_continue;
					break;
				case 6:
					icon = R.drawable.download_open;
					break;
				case 8:
					icon = R.drawable.download_update;
					break;
				case 1:
				case 7:
					icon = R.drawable.download_start_wait;
					break;
				default:
					icon = R.drawable.download_down;
					break;
				}
			} else {
				switch (status) {
				case 0:
					icon = R.drawable.download_down;
					break;
				case 5:
					icon = R.drawable.download_install;
					break;
				case 2:
				case 4:
					icon = R.drawable.download_continue;
					break;
				case 6:
					icon = R.drawable.download_open;
					break;
				case 8:
					icon = R.drawable.download_update;
					break;
				case 1:
				case 7:
					icon = R.drawable.download_start_wait;
					break;
				default:
					icon = R.drawable.download_down;
					break;
				}
			}
		}
	 
	    if(status != 3) {
		    // The icon is scaled to the square inscribed inside the ring. For a radius of 48 and a
		    // roundWidth of 4, r is 46 and the side is (int)(1.414 × 46) = 65.
		    float r = radius -roundWidth/2;
		    int length = (int)(Math.sqrt(2.0) * r);
		    // The resource is decoded and scaled again on every draw.
		    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
		    Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, length, length, true);
		    canvas.drawBitmap(createScaledBitmap, centre - createScaledBitmap.getWidth() / 2,
			    centre - createScaledBitmap.getHeight() / 2, paint); 
	    }else {
		// Reuses the ring paint for text. drawProgress sets the stroke width and colour again
		// afterwards.
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(radius * 2/3);
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		// Float division truncated by the cast, so a progress of 37 out of 200 shows "18%".
		int percent = (int) (((float) progress / (float) max) * 100);
			float textWidth = paint.measureText(percent + "%");
			if (percent >= 0 && style == STROKE) {
				// The baseline offset uses the textSize field, not the radius-based size just set
				// on the paint.
				canvas.drawText(percent + "%", centre - textWidth / 2, centre
						+ textSize / 2.5f, paint);
			}
	    }
	}
	
	private void drawProgress(Canvas canvas) {
		int color = 0;
		// Statuses 5 and 6 draw the arc in the completion colour, and all others use the progress
		// colour.
		switch (status) {
		case 5:
		case 6:
			color = completeColor;
			break;
		default:
		    color = roundProgressColor;
			break;
		}
		paint.setStrokeWidth(roundWidth);
		paint.setColor(color);
		RectF rectF = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		switch (style) {
		case STROKE: 
		    // This overrides the pressed fill style for the arc only. The next onDraw applies
		    // drawStyle to the ring again.
		    paint.setStyle(Paint.Style.STROKE);
			// Starts at 12 o'clock (-90°). The sweep uses integer division, so 37 of 200 gives
			// 66°, and a max of 0 gives no sweep.
			canvas.drawArc(rectF, -90, max == 0 ? 0 : 360 * progress / max, false, paint);
			break;
		case FILL:
		    paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// useCenter true draws a pie wedge. Nothing is drawn at zero progress or when max is
			// 0.
			if (progress != 0 && max != 0) {
			    canvas.drawArc(rectF, -90, 360 * progress / max, true, paint);
			}
			break;
		}
	}
	
	
	public synchronized int getMax() {
        return max;
    }

	/**
	 * A negative max becomes 100, while 0 is accepted. The current progress is not clamped again
	 * and no redraw is requested.
	 */
	public synchronized void setMax(int max) {
	    if (max < 0) {
			max = 100;
		}
		this.max = max;
	}
	
	public synchronized int getProgress() {
        return progress;
    }
	
	@Override
	protected void drawableStateChanged() {
	    super.drawableStateChanged();
	    // Any pressed state draws the ring filled, and releasing restores the stroke. Each change
	    // triggers a redraw.
	    int[] state = getDrawableState();
	    for(int i =0; i< state.length; i++) {
	        int statei = state[i];
	        if(statei == android.R.attr.state_pressed) {
	            drawStyle= Paint.Style.FILL_AND_STROKE;
	            invalidate();
	            return;
	        }
	    }
	    drawStyle= Paint.Style.STROKE;
	    invalidate();
	}

	/**
	 * Clamps to 0..max using the max at the time of the call, so with a max of 100 a value of 130
	 * is stored as 100.
	 */
	public synchronized void setProgress(int progress) {
	    if (progress < 0) {
	        progress = 0;
	    }
	    this.progress = progress >= max ? max : progress;
		postInvalidate();
	}
	
	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}
	
	public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

	
	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setStatus(int status) {
		// A redraw is posted only when the code changes. postInvalidate is asynchronous, so the
		// draw sees the value stored below.
		if (this.status != status) {
			postInvalidate();
			setClickable(true);
		}
		this.status = status;
	}
	
	public void setCompleteColor(int completeColor) {
		this.completeColor = completeColor;
	}

	public int getStatus() {
		return status;
	}
	
}
