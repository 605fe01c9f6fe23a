/*
 * Search screen: shows hot words sized to the free screen height, a search box, and a list of past
 * searches kept in the search_history_table database table. Typing keeps the keywords field
 * current. The go button, the keyboard enter key and a tapped hot word all lead to
 * onClickSearchGo, which starts SearchResultActivity with the keywords and the launching intent's
 * position, then stores new keywords in history. The history list is read from the table on the
 * first tap of the box. The list is shared by reference with SearchHistoryAdapter, which appends a
 * trailing clear-history entry each time setList runs on a non-empty list.
 */
package com.telmelio.android.recommened.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.utils.DataBaseUtils;
import com.telmelio.android.common.utils.GetDataListener;
import com.telmelio.android.common.utils.GetViewParamsUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.SoftinputEnterKeyListener;
import com.telmelio.android.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

	/**
	 * Tab index handed on to the result screen, read from the launching intent's "key_position"
	 * extra and 0 when that extra is absent.
	 */
	private int position;
	/**
	 * Trimmed text of the search box, or null when the box is empty or holds only spaces; set by
	 * the text watcher and by hot-word and history taps.
	 */
	private String keywords;
	private SearchService service;
	private SearchHistoryAdapter historyAdapter;
	private EditText editText;
	private ImageView cancelInput;
	private LinearLayout searchGo;
	private ListView historyListView;
	/**
	 * The same list object the adapter holds, so rows removed by the adapter's delete buttons
	 * disappear here too; when not empty, its last element is the clear-history entry.
	 */
	private List<String> historyList;
	private TextView hot;
	/**
	 * Last known soft keyboard state, refreshed on each search, on history scroll-state changes
	 * and on back presses; onBackPressed consumes presses while it is true.
	 */
	private boolean softKeywordVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_layout);
		SkinUtils.setSkin(getApplicationContext(),
				findViewById(R.id.app_top_banner_layout_id),
				"app_top_banner_layout_bg.png");
		// The service must exist before initHot, which uses it to build and fill the hot items.
		service = new SearchService();
		initHot();
		initView();
	}

	private void initHot() {
		hot = (TextView) findViewById(R.id.search_hot_change_btn);
		// Height left for the hot words: screen height, minus ten times (fourth hot button height
		// + 5dp), minus 20dp, the status bar and the top banner. For example, a 1920 screen, a
		// 100px button, 5dp = 15px, 20dp = 60px, a 75px status bar and a 150px banner give 1920 -
		// 1150 - 60 - 75 - 150 = 485.
		int hotNewH = Env.screenHeight
				- (GetViewParamsUtils
						.getViewWidthOrHeight(
								findViewById(R.id.search_hot_btn4), false) + DisplayUtils
						.convertDIP2PX(getApplicationContext(), 5.0F)) * 5 * 2
				- DisplayUtils.convertDIP2PX(getApplicationContext(), 20.0F)
				- Env.statusBarHeight
				- GetViewParamsUtils.getViewWidthOrHeight(
						findViewById(R.id.app_top_banner_layout_id), false);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.search_hot_layout_id);
		List<TextView> hotItemList = service.getHotItemList(
				getApplicationContext(), layout, hotNewH,
				new SearchService.HotItemClcikListener() {

					@Override
					public void onClick(String hotWords) {
						// A tapped hot word becomes the keywords, with the cursor at its end, and
						// the search runs at once.
						if (editText != null && !TextUtils.isEmpty(hotWords)) {
							keywords = hotWords;
							editText.setText(hotWords);
							editText.setCursorVisible(true);
							editText.setSelection(hotWords.length());
							onClickSearchGo();
						}

					}
				});
		service.setHotItemText(hotItemList,
				service.getTenHotDataList(getApplicationContext()));
	}

	private void initView() {
		editText = (EditText) findViewById(R.id.app_search_edit);
		// The cursor stays hidden until the box is tapped or filled from a hot word or history
		// row.
		editText.setCursorVisible(false);
		cancelInput = (ImageView) findViewById(R.id.app_search_edit_cancel);
		searchGo = (LinearLayout) findViewById(R.id.app_search_go_layout);
		historyListView = (ListView) findViewById(R.id.search_history_listview);
		editText.setOnClickListener(onClickListener);
		cancelInput.setOnClickListener(onClickListener);
		searchGo.setOnClickListener(onClickListener);
		editText.addTextChangedListener(textChangeListener);
		editText.setOnKeyListener(enterKeyListener);
		findViewById(R.id.search_back).setOnClickListener(onClickListener);
		// Starts empty, so the adapter adds no clear-history entry yet; getHistoryData fills it on
		// the first tap of the box.
		historyList = new ArrayList<String>();
		historyAdapter = new SearchHistoryAdapter(getApplicationContext(),
				historyList);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(onItemClickListener);
		historyListView.setOnScrollListener(scrollListener);
	}

	private void onClickSearch() {
		editText.setCursorVisible(true);
		// The table is read only while the list is empty, so repeated taps do not duplicate rows;
		// an empty table leaves the list empty, and it is read again on the next tap.
		if (historyList != null && historyList.isEmpty())
			getHistoryData();
		setViewVisible(historyListView, View.VISIBLE);
	}

	/**
	 * Clearing the text also fires the text watcher, which nulls keywords and hides the cancel and
	 * go buttons.
	 */
	private void onClickCancel() {
		editText.setText("");
		keywords = null;
	}

	/**
	 * With null or empty keywords, only a toast is shown. Otherwise the result screen starts, and
	 * the keywords are added to the table and to the head of the list only when the table lacks
	 * them, so a repeated search keeps a single history row.
	 */
	private void onClickSearchGo() {
		if (!TextUtils.isEmpty(keywords)) {
			softKeywordVisible = service.isSoftInputOpened(this);
			Intent intent = getIntent();
			if (intent != null) {
				position = intent.getIntExtra("key_position", 0);
			}
			Bundle bundle = new Bundle();
			bundle.putString("keywords", keywords);
			bundle.putInt("key_position", position);
			IntentUtils.startActivity(SearchActivity.this,
					SearchResultActivity.class, bundle);
			if (!DataBaseUtils.isExistInDB("search_history_table", "name", keywords)) {
				DataBaseUtils.insert("search_history_table",
						new Object[] { keywords });
				// An empty list has not read the table yet; onClickSearch reads it, this row too.
				if (historyList != null && !historyList.isEmpty()) {
					// drop the trailing "clear history" entry; the adapter adds it again
					historyList.remove(historyList.size() - 1);
					// With the list [a, b, clear] and new keywords c: the clear entry is removed
					// and c goes first, then notifyDataSetChanged appends clear again, giving [c,
					// a, b, clear].
					historyList.add(0, keywords);
				}
				notifyDataSetChanged();
			}
			// Records a usage event for global search on each search that has keywords.
			Mofang.onEvent(getApplicationContext(), "index_search", "全局搜索使用量");
		} else {
			ToastUtils.show(getApplicationContext(),
					R.drawable.app_toast_failure, "请输入关键字");
		}
	}

	/**
	 * Empties both the table and the list; setList appends nothing to an empty list, so no lone
	 * clear row remains.
	 */
	private void onClickCleanHistory() {
		DataBaseUtils.clearTable("search_history_table");
		if (historyList != null) {
			historyList.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Rows come back through historyDataListener, which passes them to onSuccessHistory.
	 */
	private void getHistoryData() {
		DataBaseUtils.getAllDataFromDB("search_history_table", null,
				historyDataListener);
	}

	/**
	 * Appends each row's non-empty "name", then reverses the list so the table's last row comes
	 * first. The clear entry is appended afterwards by notifyDataSetChanged, so it stays last.
	 */
	private void onSuccessHistory(JSONArray jsonArray) {
		if (jsonArray != null) {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject o = jsonArray.optJSONObject(i);
				if (o != null) {
					String item = o.optString("name");
					if (!TextUtils.isEmpty(item)) {
						historyList.add(item);
					}
				}
			}
			Collections.reverse(historyList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Every call goes through setList, which appends a clear entry to a non-empty list. Call it
	 * only when the list has no trailing clear entry; each caller here has just cleared the list,
	 * filled it fresh or removed that entry.
	 */
	private void notifyDataSetChanged() {
		if (historyAdapter != null) {
			historyAdapter.setList(historyList);
			historyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// While the flag is set, a press only refreshes the flag and is consumed; a later press,
		// with the keyboard reported closed, reaches the checks below.
		if (softKeywordVisible) {
			softKeywordVisible = service.isSoftInputOpened(this);
			return;
		} else if (historyListView.getVisibility() == View.VISIBLE) {
			// While history is showing, back clears the input and hides the history and go button
			// instead of leaving the screen.
			onHistory();
		} else {
			super.onBackPressed();
		}
	}

	private void onHistory() {
		onClickCancel();
		setViewVisible(searchGo, View.GONE);
		setViewVisible(historyListView, View.GONE);
	}

	private void setViewVisible(View view, int visible) {
		if (view != null) {
			view.setVisibility(visible);
		}
	}

	private GetDataListener historyDataListener = new GetDataListener() {
		@Override
		public void onSuccess(JSONArray jsonArray) {
			super.onSuccess(jsonArray);
			onSuccessHistory(jsonArray);
		}

		@Override
		public void onFailure(Exception e, String error) {
			// Only the base handling runs, so the history list stays as it was.
			super.onFailure(e, error);
		}

	};

	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// keywords is assigned inside the condition; text of only spaces fails the second test
			// and is then stored as null.
			if (!TextUtils.isEmpty(s)
					&& !TextUtils.isEmpty(keywords = s.toString().trim())) {
				setViewVisible(cancelInput, View.VISIBLE);
				setViewVisible(searchGo, View.VISIBLE);
			} else {
				keywords = null;
				setViewVisible(cancelInput, View.GONE);
				setViewVisible(searchGo, View.GONE);
			}

		}
	};

	private SoftinputEnterKeyListener enterKeyListener = new SoftinputEnterKeyListener() {

		@Override
		public void excute() {
			onClickSearchGo();
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Refreshes the keyboard flag whenever the history list's scroll state changes, so the
			// next back press sees the current state.
			softKeywordVisible = service.isSoftInputOpened(SearchActivity.this);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.app_search_edit) {
				onClickSearch();
			} else if (id == R.id.app_search_edit_cancel) {
				onClickCancel();
			} else if (id == R.id.app_search_go_layout) {
				onClickSearchGo();
			} else if (id == R.id.search_history_listview_footer_layout) {
				onClickCleanHistory();
			} else if (id == R.id.search_back) {
				onBackPressed();
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (historyAdapter != null) {
				int count = historyAdapter.getCount();
				if (count > position) {
					// The last row is the clear-history entry, so tapping it empties the history.
					// Any other row only fills the search box with its text and does not start a
					// search.
					if (position == count - 1) {
						onClickCleanHistory();
					} else {
						keywords = historyList.get(position);
						if (!TextUtils.isEmpty(keywords)) {
							editText.setText(keywords);
							editText.setCursorVisible(true);
							editText.setSelection(keywords.length());
						}
					}
				}
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen as resumed under the search page name; onPause below reports the
		// matching pause.
		Mofang.onResume(this, "搜索");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
