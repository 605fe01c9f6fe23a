/*
 * An ImageView whose touch handling and image matrix belong to a PhotoViewAttacher made in the
 * last constructor. Each change of drawable, resource or view size asks the attacher to fit the
 * image again, which also drops any zoom or pan. The two listener setters pass straight through to
 * the attacher.
 */
package com.telmelio.android.common.photos;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放查看的大图，手势由PhotoViewAttacher处理。
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The attacher switches this view to ScaleType.MATRIX and installs itself as its touch
		// listener.
		attacher = new PhotoViewAttacher(this);
	}

	public void setPhotoViewAttacherTouchLListener(PhotoViewAttacher.PhotoViewAttacherTouchLListener listener) {
		attacher.setPhotoViewAttacherTouchLListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用，那时attacher还未创建
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes the centred fit, so update recomputes it and the zoom starts over at
		// 1.0.
		attacher.update();
	}
}
