/*
 * Hosts a single GiftTerminalFragment and hands it the launching intent's extras, or an empty
 * Bundle when there are none. On pause and resume it reports to Mofang, and each resume also bumps
 * a page counter through CountUtils.
 */
package com.telmelio.android.gift.terminal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.utils.CountUtils;

public class GiftTerminalActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_terminal_activity);

		Bundle b = this.getIntent().getExtras();
		// An empty Bundle keeps the fragment's arguments non-null when the activity starts without
		// extras.
		if (b == null) {
			b = new Bundle();
		}
		Fragment fragment = Fragment.instantiate(this,
				GiftTerminalFragment.class.getName(), b);
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.gift_terminal_activity_content, fragment);
		// Commits even if the activity state has already been saved; the replacement is then lost
		// if the activity is restored from that state.
		trans.commitAllowingStateLoss();
	}
	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "礼包终端");
		// 此页面统计
		CountUtils.incCounterAsyn(Config.COUNT_GIFT_TERMINAL);
	}
}
