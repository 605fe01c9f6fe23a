/*
 * Lists downloads whose status is 5 or 6. The rows are read from the download database on a
 * background thread and filtered on the thread that started the load. onCreateView builds the view
 * once and reuses it, and the adapter is bound to gameList, which is cleared and refilled in
 * place. Reloads happen on resume, on LoadView retry, on callBack, and when
 * GameDownloadingFragment reports a finished download through its static listener. Uninstalled
 * entries are dropped from gameList, and status-0 entries are also deleted from the database.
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
import com.telmelio.android.personal.adapter.GameDownloadedListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 已下载游戏列表
 */
public class GameDownloadedFragment extends BaseFragment implements
		FragmentInterface {
	/**
	 * Kept across onCreateView calls so the list, adapter and listeners survive view recreation.
	 */
	private View rootView;
	private ListView myListView;
	private LoadView loadView;
	/**
	 * Raw rows from the database. The loader thread writes them and initGameList reads them after
	 * the handler message arrives.
	 */
	private List<DownloadFile> dbList; // 下载文件数据
	private List<DownloadFile> gameList; // 当前视图数据
	private GameDownloadedListAdapter adapter;// 游戏列表Adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personal_game_list_fragment,
					null);
			myListView = (ListView) rootView
					.findViewById(R.id.personal_game_list_fragment_listView);
			loadView = (LoadView) rootView
					.findViewById(R.id.personal_game_list_fragment_loadView);
			registerListener();
			gameList = new ArrayList<DownloadFile>();
			setAdapter();
		} else {
			// A reused view may still be attached to its previous container, and it must be
			// detached before it is returned to be added again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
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

	/**
	 * gameList is cleared rather than replaced because the adapter holds this same list object.
	 */
	private void initGameList() {
		if (gameList != null)
			gameList.clear();
		if (dbList != null && !dbList.isEmpty()) {
			for (DownloadFile downloadFile : dbList) {
				if (downloadFile != null) {
					int status = downloadFile.getStatus();
					// Only status 5 or 6 entries belong on this tab, and null rows are skipped.
					if (5 == status || 6 == status) {
						gameList.add(downloadFile);
					}
				}
			}
			if (!gameList.isEmpty()) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					setVisible(true, false);
				}
			} else {
				setNoDataVisible();
			}
		} else {
			setNoDataVisible();
		}

		// Called in every outcome, including an empty list, with the tab label and the current
		// list.
		DownloadUtils.onAbsListViewLoadDataSuccessed(getActivity(), "已下载",
				myListView, adapter, gameList);
		

	}

	private void loadDataByDb() {
		// Created on the calling thread, so results are handled on its looper. Code 1 filters the
		// rows and code 2 shows the failure state.
		final Handler handler = new Handler() {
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
					dbList = DownloadDBOperate.getInstance(getActivity())
							.getAllDownloadFile();
					// 成功
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// 失败
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void setAdapter() {
		adapter = new GameDownloadedListAdapter(gameList, imageFetcher,
				getActivity());
		myListView.setAdapter(adapter);
		// An uninstall removes the entry from the shown list only, and the database is read again
		// on the next resume.
		adapter.setUninstallListener(new UninstallListener() {

			@Override
			public void onUninstall(DownloadFile downloadFile) {
				// 卸载监听(删除gameList)
				if (downloadFile != null && gameList != null) {
					gameList.remove(downloadFile);
					adapter.notifyDataSetChanged();
					if (gameList.isEmpty()) {
						setNoDataVisible();
					}
				}
			}
		});
		// The listener is static on the other fragment, so the instance that set it last is the
		// one notified.
		GameDownloadingFragment
				.setListener(new GameDownloadingFragment.DownloadOverListener() {

					@Override
					public void onDownloadOver() {
						loadDataByDb();
					}
				});
	}

	private void setLoadingVisible() {
		setVisible(false, true);
		// The three flags pick the loading, failure and no-data states, matching the three helpers
		// here.
		loadView.setVisible(true, false, false);
	}

	private void setNoDataVisible() {
		setVisible(false, true);
		loadView.setVisible(false, false, true);
		loadView.setNoDataContent("暂无已下载的游戏");
	}

	private void setFailureVisible() {
		setVisible(false, true);
		loadView.setVisible(false, true, false);
	}

	/**
	 * The first flag shows the list and the second shows the LoadView. Hidden views use INVISIBLE,
	 * so they keep their layout space.
	 */
	protected void setVisible(boolean reportData, boolean load_data) {
		if (reportData) {
			myListView.setVisibility(View.VISIBLE);
		} else {
			myListView.setVisibility(View.INVISIBLE);
		}
		if (load_data) {
			loadView.setVisibility(View.VISIBLE);
		} else {
			loadView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadDataByDb();
		// removeItem runs 500 ms later on gameList as it is then. If the load has not posted its
		// result by that time, it works on the previous contents.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				removeItem();
			}
		}, 500);

	}
	/**
	 * 移除状态为0的下载数据，并从数据库删除
	 */
	private void removeItem(){
		if (adapter!=null
				&&gameList!=null
				&&!gameList.isEmpty()) {
			// Matches are collected and removed after the loop, because removing from gameList
			// inside the for-each would throw ConcurrentModificationException.
			List<DownloadFile> downFiles = new ArrayList<DownloadFile>();
			for (DownloadFile downloadFile : gameList) {
				if (downloadFile!=null
						&&downloadFile.getStatus()==0) {
					// Each status-0 entry is deleted from the database by id as it is found.
					DownloadDBOperate operate = DownloadDBOperate.getInstance(getActivity());
					operate.delete(downloadFile.getId());
					downFiles.add(downloadFile);
				}
			}
			if (!downFiles.isEmpty()) {
				gameList.removeAll(downFiles);
				adapter.notifyDataSetChanged();
				if (gameList.isEmpty()) {
					setNoDataVisible();
				}
			}
		}
	}
	@Override
	public void callBack(Object args) {
		loadDataByDb();
	}

	public interface UninstallListener {
		public void onUninstall(DownloadFile downloadFile);
	}
}
