/*
 * Lists downloads with status 1, 2, 3, 4 or 7, using the same load path as the finished-downloads
 * tab. A background thread reads every download row, and a handler on the calling thread filters
 * them into gameList, which the adapter holds. The adapter reports finished and cancelled
 * downloads by position, and both remove that row. A finished one first notifies the static
 * DownloadOverListener so the other tab reloads. Reloads also happen on resume, on LoadView retry
 * and on callBack.
 */
package com.telmelio.android.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.download.DownloadDBOperate;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.personal.adapter.GameDownloadingListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 下载中游戏
 */
public class GameDownloadingFragment extends BaseFragment implements FragmentInterface {

	private View rootView;
	private ListView myListView;
	private LoadView loadView;
	private List<DownloadFile> dbList; //下载文件数据
	private List<DownloadFile> gameList;// 当前视图数据
	private GameDownloadingListAdapter adapter;// 游戏列表Adapter;
	/**
	 * Static, so the finished-downloads fragment can register whether or not this fragment exists
	 * yet. Only one listener is kept, and each call to setListener replaces it.
	 */
	private static DownloadOverListener listener;
	
	public static void setListener(DownloadOverListener listener){
		GameDownloadingFragment.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused, and later calls only detach it from its old parent.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.personal_game_list_fragment, null);
			myListView = (ListView) rootView.findViewById(R.id.personal_game_list_fragment_listView);
			loadView = (LoadView) rootView.findViewById(R.id.personal_game_list_fragment_loadView);
			registerListener();
			gameList = new ArrayList<DownloadFile>();
			setAdapter();
		}else{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent!=null){
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void registerListener() {
		loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
			
			@Override
			public void reLoad() {
				loadDataByDb();
			}
		});
		myListView.setOnScrollListener(onScrollListener);
	}
	
	private void initGameList(){
		if(gameList!=null)
			gameList.clear();
		if(dbList!=null&&!dbList.isEmpty()){
			for (DownloadFile downloadFile : dbList) {
				if(downloadFile!=null){
					int status = downloadFile.getStatus();
					// Status codes 1 to 4 and 7 belong on this tab, and any other code, including
					// the 5 and 6 shown on the finished tab, is left out.
					if(3==status
							||1==status
							||4==status
							||2==status
							||7==status){
						gameList.add(downloadFile);
					}
				}
			}
			if(!gameList.isEmpty()){
				if(adapter!=null){
					adapter.notifyDataSetChanged();
					setVisible(true,false);
				}
			}else{
				setNoDataVisible();
			}
		}else{
			setNoDataVisible();
		}

		DownloadUtils.onAbsListViewLoadDataSuccessed(getActivity(), "下载中", myListView, adapter, gameList);
	
	} 
	
	
	private void loadDataByDb(){
		// Runs on the calling thread's looper. Code 1 filters the rows and code 2 shows the
		// failure state.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
				switch (what) {
				case 1:
					initGameList();
					break;
				case 2:
					setFailureVisible();
					break;
				default:
					break;
				}
			}
		};
		
		new Thread(new Runnable() { 
			@Override
			public void run() {
				try {
					// Any exception from the query sends code 2 instead of 1.
					dbList = DownloadDBOperate.getInstance(getActivity()).getAllDownloadFile();
					//成功
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					//失败
					handler.sendEmptyMessage(2);
				}
			}
		}).start(); 
	}  
	

	private void setAdapter(){
		adapter = new GameDownloadingListAdapter(gameList,imageFetcher,getActivity());
		myListView.setAdapter(adapter);
		// Positions come from the adapter and are checked against gameList's size, so an
		// out-of-range position does nothing.
		adapter.setDwonloadGameOverListener(new DwonloadGameOverListener() {
			
			@Override
			public void onDownloadOver(int position) {
				//下载游戏成功监听(在这里清除已经下载完成的游戏)
				if(gameList!=null&&gameList.size()>position){
					if(listener!=null){
						// Notified before the removal so the other tab starts reloading from the
						// database.
						listener.onDownloadOver();
					}
					// Removal is by index, so with 3 rows, position 1 removes the middle row and
					// the last row moves up to index 1.
					gameList.remove(position);
					adapter.notifyDataSetChanged();
					if(gameList.isEmpty()){
						setNoDataVisible();
					}
				}
			}
		});
		adapter.setCancelTaskListener(new CancelTaskListener() {
			
			@Override
			public void onCancelTask(int position) {
				// A cancel only drops the row from the shown list, and this code does not change
				// the database.
				if(gameList!=null&&gameList.size()>position){
					gameList.remove(position);
					adapter.notifyDataSetChanged();
					if(gameList.isEmpty()){
						setNoDataVisible();
					}
				}
			}
		});
	}
	
	private void setLoadingVisible(){
		setVisible(false, true);
		loadView.setVisible(true,false, false);
	}
	private void setNoDataVisible(){
		setVisible(false, true);
		loadView.setVisible(false, false, true);
		loadView.setNoDataContent("暂无下载中的游戏");
	}
	private void setFailureVisible(){
		setVisible(false, true);
		loadView.setVisible(false,true,false);
	}
	/**
	 * The first flag shows the list and the second shows the LoadView. Hidden views use INVISIBLE,
	 * so they keep their layout space.
	 */
	protected void setVisible(boolean reportData,boolean load_data){
		if(reportData){
			myListView.setVisibility(View.VISIBLE);
		}else{
			myListView.setVisibility(View.INVISIBLE);
		}
		if(load_data){
			loadView.setVisibility(View.VISIBLE);
		}else{
			loadView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reads the database again, so changes made elsewhere while paused appear
		// here.
		loadDataByDb();
	}
	
	@Override
	public void callBack(Object args) {
		loadDataByDb();
	}
	public interface CancelTaskListener{
		/**
		 * 取消下载回调函数
		 * @param position
		 */
		public void onCancelTask(int position);
	}
	public interface DownloadOverListener{
		
		/**
		 * 下载完成监听
		 */
		void onDownloadOver();
	}
}
