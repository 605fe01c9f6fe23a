/*
 * Screen for one game category: it reads the CategoryType extra under "category", passes it on in
 * the same key to a CategoryFragment added into the content container, and logs a ranking
 * analytics event with the category name.
 */
package com.telmelio.android.sort;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.model.CategoryType;

/**
 * 显示分类列表
 * 
 */
public class CategoryActivity extends BaseActivity {

	private CategoryType categoryType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extra is required, because categoryType.getName() is called below with no null
		// check.
		categoryType = (CategoryType) getIntent().getParcelableExtra(
				"category");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_categoty_layout);
		FragmentTransaction tran = getSupportFragmentManager()
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putParcelable("category", categoryType);
		// Fragment.instantiate sets the bundle as the fragment's arguments, and
		// CategoryFragment.onCreate reads "category" from those arguments.
		Fragment fragment = Fragment.instantiate(this,
				CategoryFragment.class.getName(), bundle);
		tran.add(R.id.sort_category_layout_content, fragment);
		tran.commit();
		Mofang.onEvent(this, "ranking_operate", "查看分类排行(" + categoryType.getName()
				+ ")");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
