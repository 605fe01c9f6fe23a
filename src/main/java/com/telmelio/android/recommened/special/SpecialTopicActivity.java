/*
 * Hosts the topic list screen. onCreate logs a Mofang view event, inflates the container layout
 * and places a new SpecialTopicFragment in it without arguments. onResume bumps the list counter
 * and reports the page to Mofang, and onPause closes that report.
 */
package com.telmelio.android.recommened.special;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.utils.CountUtils;

/**
 * 
 * 专题列表 界面
 * 
 */
public class SpecialTopicActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mofang.onEvent(this, "topic_operate", "查看专题列表");

		setContentView(R.layout.recommened_special_list_activity);

		FragmentManager manager = getSupportFragmentManager();
		String fragTag = SpecialTopicFragment.class.getName();
		Fragment fragment = Fragment.instantiate(this, fragTag);

		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.recommened_special_list_activity_content,
				fragment);
		// Commits even if the activity state was already saved, accepting that the transaction may
		// then be lost.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counted on every resume, so returning from a topic counts the list again.
		CountUtils.incCounterAsyn(Config.COUNT_TOPIC_LIST);
		Mofang.onResume(this, "专题列表");
	}
}
