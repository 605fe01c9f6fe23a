/*
 * Lists gift packages for the games stored in the local my_focus_table and opens a gift's detail
 * screen when its row is tapped. On first inflation, and on resume while the static isLoad flag is
 * set, loadGameIdByDb reads the stored game ids. getDataListener collects them into gameIdList,
 * then loadDataByNet sends that list to the server and refills giftList, which the adapter shares.
 * Helper methods switch between the list and the load view for the loading, empty and failure
 * states.
 */
package com.telmelio.android.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.DataBaseUtils;
import com.telmelio.android.common.utils.GetDataListener;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;
import com.telmelio.android.personal.adapter.HasGiftListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HasGiftFragment extends BaseFragment implements FragmentInterface {

    private View view;
    private LoadView loadView;
    private ListView mListView;

    private List<String> gameIdList = new ArrayList<String>();
    private List<MyGift> giftList = new ArrayList<MyGift>();
    private HasGiftListAdapter adapter;
    
    /**
     * Static, so code outside this class can set it; the next onResume then rereads the stored
     * game ids and clears the flag.
     */
    public static boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	if (view == null) {

	    view = inflater.inflate(R.layout.personal_gift_list_fragment, null);

	    mListView = (ListView) view.findViewById(R.id.personal_giftList_fragment_lv);
	    loadView = (LoadView) view.findViewById(R.id.personal_giftList_fragment_loadView);

	    registerListener();
	    setAdapter();
	    loadGameIdByDb();
	} else {

	    // 缓存的rootView需要判断是否已经被加过parent，
	    // 如果有parent，先从parent删除；
	    ViewGroup vp = (ViewGroup) view.getParent();
	    if (vp != null) {

		vp.removeView(view);
	    }
	}
	return view;
    }
    
    @Override
    public void onResume() {
	
	super.onResume();
	if(isLoad) {
	    
	    loadGameIdByDb();
	    isLoad = false;
	}
	
	if(adapter != null && mListView != null) {
	    
	    // Redraws the rows on every resume, even when nothing was reloaded.
	    adapter.notifyDataSetChanged();
	}
    }

    private void setAdapter() {

	adapter = new HasGiftListAdapter(getActivity(), giftList, imageFetcher);
	mListView.setAdapter(adapter);
    }

    private void registerListener() {

	mListView.setOnScrollListener(onScrollListener);

	// Retry requests again with the current gameIdList and does not reread the database.
	loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

	    @Override
	    public void reLoad() {

		loadDataByNet(true);
	    }
	});

	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View view, int position, long index) {

		Bundle bundle = new Bundle();
		// The adapter shows giftList itself, so a row position indexes it directly; the gift's id
		// goes to the detail screen under key_id.
		bundle.putString("key_id", giftList.get(position).getId());
		IntentUtils.startActivity(getActivity(), GiftTerminalActivity.class, bundle);
	    }
	});
    }
    
    private void loadGameIdByDb() {
	
	// An empty table skips the database query and shows the empty state at once.
	long count = DataBaseUtils.getDBTableCount("my_focus_table");
	if (count == 0) {
	    setNoDataVisible();
	} else {

	    DataBaseUtils.getAllDataFromDB("my_focus_table", null, getDataListener);
	}
    }
    
    private GetDataListener getDataListener = new GetDataListener() {
	
	@Override
	public void onSuccess(JSONArray array) {
	    
	    gameIdList.clear();
	    // A row without a gameId reports failure, but the loop continues; if other rows parse, the
	    // request below still runs and replaces the failure view with the loading view.
	    for (int i = 0; i < array.length(); i++) {

		try {

		    String id = array.getJSONObject(i).getString("gameId");
		    gameIdList.add(id);
		} catch (JSONException e) {

		    e.printStackTrace();
		    onFailure(e, "解析JSON出错");
		}
	    }
	    
	    if(!gameIdList.isEmpty()) {
		
		loadDataByNet(true);
	    } else {
		
		setNoDataVisible();
	    }
	}
	
	@Override
	public void onFailure(Exception e, String message) {

	    setFailureVisible();
	}
    };

    private void loadDataByNet(final boolean isRefresh) {

	setLoadingVisible();

	// The request is sent at once, right after the loading state is shown.
	HttpGetMethod.getInstance().getGiftListByGameId(getActivity(), gameIdList, 
		new AsyncDownloadUtils.JsonHttpHandler() {
		    
		    @Override
		    public void onSuccess(int statusCode, JSONObject resp) {
			
			giftList.clear();
			try {
			    
			    // A parse error goes to onFailure and returns, leaving giftList empty.
			    giftList.addAll(PageBean.parse(resp, "result", MyGift.class.getName()).getList());
			} catch (Exception e) {

			    e.printStackTrace();
			    onFailure(getActivity(), null, e.toString());
			    return;
			}
			if (giftList == null) {

			    setFailureVisible();
			} else if (giftList.isEmpty()) {

			    setNoDataVisible();
			} else {

			    // With data, the list is shown and the load view is hidden.
			    setVisible(true, false);
			    if (adapter != null) {
				adapter.notifyDataSetChanged();
			    }
			}
		    }

		    @Override
		    public void onFailure(Context context, Throwable error, String content) {

			setFailureVisible();
		    }
		}, isRefresh);
    }

    private void setLoadingVisible() {

	setVisible(false, true);
	loadView.setVisible(true, false, false);
    }

    private void setNoDataVisible() {

	setVisible(false, true);
	loadView.setVisible(false, false, true);
	loadView.setNoDataContent("暂无有礼包信息");
    }

    private void setFailureVisible() {

	setVisible(false, true);
	loadView.setVisible(false, true, false);
    }

    private void setVisible(boolean isShowListView, boolean isShowLoadView) {

	// Both views are null before the first inflation, so calls made before then change nothing.
	if(mListView != null && loadView != null) {
	    if(isShowListView) {
		
		mListView.setVisibility(View.VISIBLE);
	    } else {
		
		mListView.setVisibility(View.INVISIBLE);
	    }
	    if(isShowLoadView) {
		
		loadView.setVisibility(View.VISIBLE);
	    } else {
		
		loadView.setVisibility(View.INVISIBLE);
	    }
	}
    }

    @Override
    public void callBack(Object args) {}

}
