/*
 * Shows an app recommendation web page under a standard top banner whose back button closes the
 * screen. The WebView loads Interface.PERSONAL_RECOMMEND_APP with JavaScript on and zoom turned
 * off. The Back key first walks back through the page history and only leaves the screen when
 * there is no earlier page. Each resume increments a counter and reports the page to Mofang.
 */
package com.telmelio.android.personal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.utils.CountUtils;

/**
 * 个人中心-APP推荐Activity 
 */
public class PersonalRecommendActivity extends BaseActivity {

    private RelativeLayout topBannerlayout;
    private TextView title;
    private LinearLayout btnBack;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_recommend_activity);
        initTopBanner();
        initWebView();
    }

    private void initTopBanner() {
        topBannerlayout = (RelativeLayout) this.findViewById(R.id.app_top_banner_layout);
        topBannerlayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
        SkinUtils.setSkin(getApplicationContext(), topBannerlayout, "app_top_banner_layout_bg.png");
        btnBack = (LinearLayout) this.findViewById(R.id.app_top_banner_left_layout);
        title = (TextView) this.findViewById(R.id.app_top_banner_left_text);
        title.setText("APP推荐");
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // No enter animation; the closing screen uses right_fade_out.
                overridePendingTransition(0, R.anim.right_fade_out);
            }
        });
    }

    private void initWebView() {
        mWebView = (WebView) this.findViewById(R.id.personal_recommend_wv);
        WebSettings webSettings = mWebView.getSettings();
        // Zoom controls and zoom are both turned off, so the page is shown at a fixed scale.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.loadUrl(Interface.PERSONAL_RECOMMEND_APP);
    }

    /** 
     * 在WebView内跳转页面 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key is taken over, and only while the WebView has an earlier page; every
        // other key goes to the default handling.
        if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, not only when the screen is first created.
        CountUtils.incCounterAsyn(Config.COUNT_APP_RECOMMENED);
        Mofang.onResume(this, "APP推荐");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
