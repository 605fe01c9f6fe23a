/*
 * Hosts one topic's detail screen. It logs a Mofang event, then passes the launching intent's
 * extras, such as the key_id set by the topic list, as arguments to a new
 * SpecialTopicTerminalFragment placed in the container layout. onResume counts a topic view and
 * reports the page to Mofang, and onPause closes that report.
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
 * 专题终端
 * 
 */
public class SpecialTopicTerminalActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mofang.onEvent(this, "topic_operate", "查看专题");

		Bundle bundle = getIntent().getExtras();
		// Without extras an empty Bundle is used, so the fragment always receives non-null
		// arguments.
		if (bundle == null) {
			bundle = new Bundle();
		}

		setContentView(R.layout.recommened_special_terminal_activity);

		FragmentManager manager = getSupportFragmentManager();
		String fragTag = SpecialTopicTerminalFragment.class.getName();
		Fragment fragment = Fragment.instantiate(this, fragTag, bundle);

		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.recommened_special_terminal_activity_content,
				fragment);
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
		CountUtils.incCounterAsyn(Config.COUNT_TOPIC);
		Mofang.onResume(this, "专题终端");
	}
}
