/*
 * Builds the game terminal screen. It places GameTerminalFragment in
 * game_terminal_activity_content, passing the intent's extras as its arguments, or an empty Bundle
 * when there are none. On a first visit it also lays a full-screen guide image over the window.
 * The guide flag lives in a private preferences file named after this class, and tapping the image
 * removes it and sets the flag so later visits skip it. onResume and onPause forward the page to
 * Mofang under 游戏终端, and every resume also increments the terminal counter.
 */
package com.telmelio.android.recommened.terminal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.utils.CountUtils;

/**
 * 游戏终端: hosts GameTerminalFragment with the intent extras (key_id, openTest, startDate) as its
 * arguments. The fragment sets the results itself (101 followed, 102 unfollowed with key_id).
 */
public class GameTerminalActivity extends BaseActivity {

    private static final String guideName = GameTerminalActivity.class.getSimpleName();
    private static final String guideKey = "firstIn";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_terminal_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // An empty Bundle keeps the fragment's arguments non-null even when the screen is
            // opened without extras.
            bundle = new Bundle();
        }
        Fragment fragment = Fragment.instantiate(this, GameTerminalFragment.class.getName(), bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.game_terminal_activity_content, fragment);
        // Committing while allowing state loss avoids an exception if the state was already saved,
        // at the cost of the transaction possibly not being restored.
        transaction.commitAllowingStateLoss();

        if (!isGuided()) {
            addGuideImage();
        }
    }

    /**
     * 首次进入时盖在整个页面上的引导图，点击后移除并记下已引导
     */
    private void addGuideImage() {
        // Adding to the window's content frame lets the guide cover the whole layout. If the frame
        // is missing, the guide is skipped without setting the flag, so it is tried again next
        // time.
        final FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
        if (frameLayout == null) {
            return;
        }
        final ImageView guideImage = new ImageView(this);
        guideImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
        guideImage.setImageResource(R.drawable.app_terminal_iv_guide_image);
        guideImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frameLayout.removeView(guideImage);
                SharedPreferences.Editor editor = getSharedPreferences(guideName, MODE_PRIVATE).edit();
                editor.putBoolean(guideKey, true);
                // commit writes synchronously, so the next isGuided check already sees the flag.
                editor.commit();
            }
        });
        frameLayout.addView(guideImage);
    }

    private boolean isGuided() {
        return getSharedPreferences(guideName, MODE_PRIVATE).getBoolean(guideKey, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "游戏终端");
        // The counter rises on every resume, including returns to this screen from another one.
        CountUtils.incCounterAsyn(Config.COUNT_APP_TERMINAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
