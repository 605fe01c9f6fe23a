/*
 * Stand-in for the maker's framework class cn.com.pcgroup.android.bitmap.util.RecyclingImageView;
 * written from this project's calls (created in code and inflated from layouts).
 */
package cn.com.pcgroup.android.bitmap.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that {@link ImageFetcher} fills. The fetcher's caches own the bitmaps, so the
 * view never recycles what it shows and keeps its image across detach and re-attach (views
 * are kept and re-added by the project's pagers).
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
