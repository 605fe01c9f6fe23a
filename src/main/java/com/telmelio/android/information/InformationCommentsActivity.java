/*
 * Hosts the article comments fragment in a single-screen activity and routes key presses through
 * it. The intent's extras become the fragment's arguments, and an empty Bundle is used when there
 * are none. The fragment is also the back-key listener, so it sees each key press before the
 * activity does.
 */
package com.telmelio.android.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.OnBackKeyPressedListener;

public class InformationCommentsActivity extends BaseActivity {
	
	private OnBackKeyPressedListener onBackKeyPressedListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_article_comments_activity);

		// getExtras can return null when the intent has no extras; an empty Bundle keeps the
		// fragment's arguments non-null.
		Bundle b = getIntent().getExtras();
		if (b == null) {
			b = new Bundle();
		}
		
		InformationCommentsFragment fragment = (InformationCommentsFragment) Fragment.instantiate(this,
				InformationCommentsFragment.class.getName(), b);

		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		// This compiles only because the fragment type implements OnBackKeyPressedListener.
		setOnBackKeyPressedListener(fragment);
		ft.replace(R.id.information_article_comments_activity_content, fragment);
		// Unlike commit, this does not throw once state has been saved, but the transaction may
		// then be lost if the activity is restored.
		ft.commitAllowingStateLoss();
	}
	
	public void setOnBackKeyPressedListener(OnBackKeyPressedListener listener){
		this.onBackKeyPressedListener = listener;
	}
	
	/**
	 * The back key, when the listener does not consume it, ends in onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean key = false;
		if(onBackKeyPressedListener!=null){
			key = onBackKeyPressedListener.backPressed(keyCode,event);
		}
		if(!key && keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		// Returns only the listener's answer, so every key the listener does not consume, back
		// included, is reported as not handled.
		return key;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "文章评论页");
		// Counted on every resume, not once per creation.
		CountUtils.incCounterAsyn(Config.COUNT_ARTICL_CMT_LIST);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
