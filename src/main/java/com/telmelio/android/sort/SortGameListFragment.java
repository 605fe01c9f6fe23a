/*
 * A paged game-ranking list for one tab, picked by the "type" argument that matches a SortType
 * constant. The type chooses the request channel, the adapter's position index and the pull-down
 * time tag. Rows come from the base class's JSON "result" array and are requested 20 at a time.
 * Tapping a row opens the game's terminal screen by its id.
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
import com.telmelio.android.common.model.request.CategoryGameListReq;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;
import com.telmelio.android.sort.adapter.SortGameListAdapter;

public class SortGameListFragment extends PullListSaveFragment {

	private SortGameListAdapter			adapter;
	private String						type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b != null){
			// Without arguments, type stays null: the channel is not set, the position is 0 and
			// the pull-down time tag is null.
			type = b.getString("type");
		}
		
		// The index from getPositionByType matches this type's tab order in SortFragment.
		adapter = new SortGameListAdapter(getActivity(), imageFetcher, list, type, getPositionByType());
		
	}
	
	@Override
	protected PullListAdapter getAdapter() {
		return adapter;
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
	
	protected String getUrlByType(){
		CategoryGameListReq req = new CategoryGameListReq();
		// Uses page 1 before the list view exists, otherwise the list's current page number.
		req.setPageNo(listView == null ? 1 : listView.getPageNo());
		req.setPageSize(20);

		// A type that matches none of the four leaves the channel unset, so the request carries no
		// channel filter.
		if(SortType.WEEK_HOT.equals(type)){
			req.setChannels("weekhot");
		}else if(SortType.WEEK_BEST.equals(type)){
			req.setChannels("weekperfect");
		}else if(SortType.IN_HOT.equals(type)){
			req.setChannels("internalhot");
		}else if(SortType.OUT_HOT.equals(type)){
			req.setChannels("foreignhot");
		}
		return Interface.CATEGORY_GAME_LIST + req.toUrlString();

	}
	
	/**
	 * Any type not listed, including null or CATEGORY, falls through to 0.
	 */
	private int getPositionByType(){
		int position = 0;
		if(SortType.WEEK_HOT.equals(type)){
			position = 0;
		}else if(SortType.WEEK_BEST.equals(type)){
			position = 1;
		}else if(SortType.IN_HOT.equals(type)){
			position = 2;
		}else if(SortType.OUT_HOT.equals(type)){
			position = 3;
		}
		return position;
	}
	
	@Override
	protected void afteronSuccessed(){
		super.afteronSuccessed();
		// page 4 is the category ranking tab
		if(4 != position){
			// Download state is synced into the loaded rows only for list pages.
			DownloadUtils.onAbsListViewDownloadFileSuccessed(getActivity(),type, listView, adapter, list);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	if(adapter!=null && listView!=null){
    		// Redraws the rows on return so any state shown in them is rebuilt from current data.
    		adapter.notifyDataSetChanged();
    	}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(list == null || list.isEmpty()){
				return ;
			}
			Bundle b = new Bundle();
			// Header rows shift click positions. With one header, a click at position 3 reads list
			// index 2.
			Game game = (Game) list.get(position - listView.getHeaderViewsCount());
			if(game != null){
				b.putString("key_id", game.getId());
				IntentUtils.startSameActivity(getActivity(),GameTerminalActivity.class, b);
			}
			
		}
	};

	
}
