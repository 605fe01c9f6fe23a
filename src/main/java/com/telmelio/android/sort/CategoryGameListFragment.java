/*
 * Pull-to-refresh, paged list of games for one category and one sort type, built on
 * PullListSaveFragment, which calls the overrides here for its adapter, request URL, JSON array
 * name and paging flags. The "id" and "type" arguments pick the category and sort. getUrlByType
 * turns them into a request with 20 items per page and the list view's current page. Tapping a row
 * opens GameTerminalActivity for that game, and after each successful load DownloadUtils is given
 * the list, the adapter and the type.
 */
package com.telmelio.android.sort;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telmelio.android.common.base.PullListAdapter;
import com.telmelio.android.common.base.PullListSaveFragment;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.Game;
import com.telmelio.android.common.model.request.CategoryDetailReq;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;
import com.telmelio.android.sort.adapter.SortGameListAdapter;

/**
 * 分类游戏列表，排序
 * 
 * 
 */
public class CategoryGameListFragment extends PullListSaveFragment {

	/**
	 * If the arguments lack a key, getString overwrites the default with null. The type checks use
	 * CONSTANT.equals(type), so a null type matches neither sort.
	 */
	private String id = "";
	private String type = "";

	@Override
	protected PullListAdapter getAdapter() {
		return new SortGameListAdapter(getActivity(), imageFetcher, list, type,
				getPositionByType());
	}

	@Override
	protected void init() {
	}


	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	@Override
	protected String getBeanName() {
		return DownloadFile.class.getName();
	}

	@Override
	protected String getUrl() {
		return getUrlByType();
	}

	@Override
	protected boolean isSavePagerStatus() {
		return true;
	}

	@Override
	protected boolean isPullDown() {
		return true;
	}

	@Override
	protected boolean isPullUp() {
		return true;
	}

	@Override
	protected String getPullDownTimeTag() {
		return type;
	}

	@Override
	protected String getJsonArrayName() {
		return "result";
	}

	@Override
	protected boolean isSaveTabStatus() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getString("id");
			type = bundle.getString("type");
		}
	}

	// 设置item 监听器
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			// Clicks on an empty list are ignored, because there is no row to index.
			if (list == null || list.isEmpty()) {
				return;
			}
			int realPosition = position;
			Bundle b = new Bundle();
			// The list view's position includes header rows, so the header count is subtracted:
			// with 1 header, position 3 maps to list index 2.
			Game game = (Game) list.get(realPosition
					- listView.getHeaderViewsCount());
			if (game != null) {
				b.putString("key_id", game.getId());
				IntentUtils.startSameActivity(getActivity(),
						GameTerminalActivity.class, b);
			}

		}
	};

	/**
	 * POPULAR gives 1; WEEK and any other type give 0. The result is passed as the adapter's last
	 * constructor argument.
	 */
	private int getPositionByType() {
		int position = 0;
		if (CategoryGameType.POPULAR.equals(type)) {
			position = 1;
		} else if (CategoryGameType.WEEK.equals(type)) {
		}
		return position;
	}

	private String getUrlByType() {
		CategoryDetailReq categoryDetailReq = new CategoryDetailReq();
		categoryDetailReq.setPageSize(20);
		// Page 0 is requested while the list view does not exist yet.
		categoryDetailReq.setPageNo(listView == null ? 0 : listView.getPageNo());
		categoryDetailReq.setTypeId(id);
		// POPULAR requests sort type "2" and WEEK requests "1"; any other type sets no sort type.
		if (CategoryGameType.POPULAR.equals(type)) {
			categoryDetailReq.setSortType("2");
		} else if (CategoryGameType.WEEK.equals(type)) {
			categoryDetailReq.setSortType("1");
		}

		return Interface.CATEGORY_TYPE_DETAIL
				+ categoryDetailReq.toUrlString();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rows are redrawn on return only when both the adapter and the list view exist.
		if (adapter != null) {
			if (listView != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void afteronSuccessed() {
		super.afteronSuccessed();
		DownloadUtils.onAbsListViewDownloadFileSuccessed(getActivity(), type, listView, adapter, list);
	}

}
