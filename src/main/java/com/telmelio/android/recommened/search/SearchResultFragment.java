/*
 * Shows one tab of search results for the keywords passed in the fragment's arguments, with the
 * inherited position choosing games (0), gifts (1) or articles (2). getUrl, getJsonArrayName and
 * getBeanName give the request address, the JSON array name and the bean class for that tab, and
 * getAdapter binds the list with SearchResultAdapter. A row click opens the game, gift or article
 * detail screen for the clicked id. After a load succeeds on the game tab, DownloadUtils updates
 * the download state of the listed files.
 */
package com.telmelio.android.recommened.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telmelio.android.common.base.PullListAdapter;
import com.telmelio.android.common.base.PullListSaveFragment;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.model.InformationSearch;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;
import com.telmelio.android.information.InformationArticleActivity;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.io.UnsupportedEncodingException;

public class SearchResultFragment extends PullListSaveFragment{
	private SearchService service;
	private String keywords;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		service = new SearchService();

		Bundle bundle = getArguments();
		if(bundle != null){
			// With no arguments, keywords stays null and is passed to SearchService that way.
			keywords = bundle.getString("keywords");
		}
	}

	@Override
	protected PullListAdapter getAdapter() {
		return new SearchResultAdapter(getActivity(), imageFetcher,
				list, position);
	}

	@Override
	protected void init() {
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	@Override
	protected String getUrl() {
		if(service != null && listView != null){
			try {
				// The page number comes from the list view. Null is returned when service or
				// listView is not ready yet, or when encoding the keywords throws.
				return service.getUrl(keywords, position, listView.getPageNo());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on resume lets gift rows read their saved database state again and game rows
		// show their current download status.
		if(adapter != null && listView != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected String getBeanName() {
		String className = null;
		// A position outside 0 to 2 returns null.
		switch(position){
		case 0:
			className = DownloadFile.class.getName();
			break;
		case 1:
			className = MyGift.class.getName();
			break;
		case 2:
			className = InformationSearch.class.getName();
			break;
		}
		return className;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses the fragment's tab position, because the row position parameter hides that
			// field. The row id, cast to int, is the list index.
			switch(SearchResultFragment.this.position){
			case 0:
				toGameTerminalActivity((int)id);
				break;
			case 1:
				toGiftTerminalActivity((int)id);
				break;
			case 2:
				toInformationArticleActivity((int)id);
				break;
			}
		}
	};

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
		return SearchResultFragment.class.getName() + position;
	}

	@Override
	protected String getJsonArrayName() {
		// Tab 2 reads its results from the "documents" array; the other tabs read from "result".
		return 2 == position ? "documents" : "result";
	}
	
	@Override
	protected boolean isSaveTabStatus() {
		return true;
	}
	
	private void toGameTerminalActivity(int position){
		// The index is checked against the list size first. Games pass the id in a Bundle through
		// startSameActivity, while gifts and articles put it in an Intent extra.
		if(list != null && list.size() > position){
			DownloadFile game = (DownloadFile)list.get(position);
			if(game != null){
				Bundle bundle = new Bundle();
				bundle.putString("key_id", game.getId());
				IntentUtils.startSameActivity(getActivity(), GameTerminalActivity.class, bundle);
			}
		}
	}

	private void toGiftTerminalActivity(int position){
		if(list != null && list.size() > position){
			MyGift gift = (MyGift)list.get(position);
			if(gift != null){
				Intent intent = new Intent();
				intent.putExtra("key_id", gift.getId());
				IntentUtils.startActivityWithIntent(getActivity(), GiftTerminalActivity.class, intent);
			}
		}
	}
	
	private void toInformationArticleActivity(int position){
		if(list != null && list.size() > position){
			InformationSearch information = (InformationSearch)list.get(position);
			if(information != null){
				Intent intent = new Intent();
				intent.putExtra("key_id", information.getArticleId());
				IntentUtils.startActivityWithIntent(getActivity(), InformationArticleActivity.class, intent);
			}
		}
	}
	
	
	@Override
	protected void afteronSuccessed() {
		super.afteronSuccessed();
		// Only the game tab holds DownloadFile items, so download states are updated only there.
		if(position == 0){
			DownloadUtils.onAbsListViewDownloadFileSuccessed(getActivity(), 
					SearchResultFragment.class.getName() + position, listView, adapter, list);
		}
	}
	
}
