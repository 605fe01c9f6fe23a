/*
 * Wraps a PcGroupWebView in a FrameLayout that stacks the web view, an inflated exception view and
 * the web view's own progress bar, so later children draw on top. Every constructor runs the same
 * setup. The exception view is handed to the web view, whose setExceptionViewVisible shows or
 * hides it; tapping its app_exception child hides it again and asks the web view to reload.
 */
package com.telmelio.android.common.widget.pcwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.telmelio.android.common.R;

/**
 * 电脑版本展示
 *
 */
public class PcGroupWebViewLayout extends FrameLayout {
    private PcGroupWebView mWebView;
    private ProgressBar mProgressBar;
    private View mExceptionView;// 网络异常view

    public PcGroupWebViewLayout(Context context) {
        super(context);
        initView(context);
    }

    public PcGroupWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PcGroupWebViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mWebView = new PcGroupWebView(context);
        if (mWebView != null) {
            mWebView.setOnTouchListener(null);
            mProgressBar = mWebView.getProgressBar();
            // Inflated with no parent, so it gets no layout params from the XML root; they are set
            // by hand below.
            mExceptionView = LayoutInflater.from(context).inflate(R.layout.app_exception_view, null);
            mWebView.setExceptionView(mExceptionView);
            if (mProgressBar != null) {
                // A square of round_progress_bar_size on each side, centered over the page.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) context.getResources().getDimension(R.dimen.round_progress_bar_size),
                        (int) context.getResources().getDimension(R.dimen.round_progress_bar_size));
                params.gravity = Gravity.CENTER;
                mProgressBar.setLayoutParams(params);
            }
            if (mExceptionView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mExceptionView.setLayoutParams(params);
                // Made visible here, but hidden through the web view once it has been added.
                mExceptionView.setVisibility(View.VISIBLE);
            }
        }
        // Adding order sets the z-order: the progress bar ends up above the exception view, which
        // covers the page.
        mAddView(mWebView);
        mAddView(mExceptionView);
        mAddView(mProgressBar);
        mWebView.setExceptionViewVisible(false);
        initClick();
    }

    private void initClick() {
        if (mExceptionView != null) {
            mExceptionView.findViewById(R.id.app_exception).setOnClickListener(clickListener);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The id is checked because only the app_exception child gets this listener attached.
            if (v.getId() == R.id.app_exception && mWebView != null) {
                mWebView.setExceptionViewVisible(false);
                mWebView.reLoadData();
            }
        }
    };

    /**
     * Skips null so that a web view without a progress bar still lays out.
     */
    public void mAddView(View v) {
        if (v != null) {
            this.addView(v);
        }
    }

    public PcGroupWebView getWebView() {
        return mWebView;
    }
}
