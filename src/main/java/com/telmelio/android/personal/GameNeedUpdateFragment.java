/*
 * Shows installed apps for which the server reports a newer version, and lets the user start their
 * downloads one at a time or all at once. callBack starts the first load: initParams collects
 * installed package names and version codes into two parallel lists, and loadDataByNet sends them
 * to the server after 300 ms. jsonHttpHandler then refills the shared gameList that the adapter
 * displays and switches between the list, loading, empty and failure views. Items leave gameList
 * when the adapter reports a finished update or, on resume, when their package is no longer
 * installed. isFirsIn stays true until a response parses, and it controls both the first load and
 * the resume check.
 */
package com.telmelio.android.personal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.download.AppInfo;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.download.InstallUtils;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.personal.adapter.GameUpdateListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameNeedUpdateFragment extends BaseFragment implements
		FragmentInterface {

	private View rootView;
	private ListView myListView;
	private LoadView loadView;
	private Button btnUpdateAll;

	private List<String> packageNameList = new ArrayList<String>();
	private List<Integer> versionList = new ArrayList<Integer>();
	private List<DownloadFile> gameList = new ArrayList<DownloadFile>();
	private GameUpdateListAdapter adapter;

	/**
	 * True until a server response parses; while it is true, callBack loads data and onResume
	 * skips the installed-package check.
	 */
	private boolean isFirsIn = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view and its children are cached across view recreations, so listeners and
		// the adapter are set up only on the first inflation.
		if (rootView == null) {

			rootView = inflater.inflate(
					R.layout.personal_game_need_update_fragment, null);
			myListView = (ListView) rootView
					.findViewById(R.id.personal_game_need_update_fragment_listView);
			loadView = (LoadView) rootView
					.findViewById(R.id.personal_game_need_update_fragment_loadView);
			btnUpdateAll = (Button) rootView
					.findViewById(R.id.personal_game_need_update_btn_update_all);

			registerListener();
			setAdapter();
		} else {

			// A cached view may still be attached to its previous parent; it is detached first,
			// because a view can have only one parent and the container's addView would throw
			// otherwise.
			ViewGroup vp = (ViewGroup) rootView.getParent();
			if (vp != null) {

				vp.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * Refills both lists together, so entry i of each describes the same installed app. They stay
	 * empty when no app info comes back.
	 */
	private void initParams() {

		packageNameList = new ArrayList<String>();
		versionList = new ArrayList<Integer>();
		List<AppInfo> list = InstallUtils.getAppInfo(getActivity());
		if (list != null && !list.isEmpty() && packageNameList != null
				&& versionList != null) {

			for (AppInfo appInfo : list) {

				packageNameList.add(appInfo.getPackageName());
				versionList.add(appInfo.getVersionCode());
			}
		}
	}

	/**
	 * Shows the loading state at once and sends the request 300 ms later through a Handler bound
	 * to the calling thread. The request uses whatever lists initParams last built, and refresh is
	 * passed through unchanged.
	 */
	private void loadDataByNet(final boolean refresh) {

		setLoadingVisible();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				HttpGetMethod.getInstance()
						.getGameListByPackageAndVersion(getActivity(),
								packageNameList, versionList, jsonHttpHandler,
								refresh);
			}
		}, 300L);

	}

	private void registerListener() {

		myListView.setOnScrollListener(onScrollListener);

		// Retry rebuilds the installed-app lists before requesting, so installs or removals since
		// the failure are included; unlike loadDataByNet, it sends the request without the 300 ms
		// delay.
		loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

			@Override
			public void reLoad() {

				setLoadingVisible();
				initParams();
				HttpGetMethod.getInstance().getGameListByPackageAndVersion(
						getActivity(), packageNameList, versionList,
						jsonHttpHandler, true);
			}
		});

		btnUpdateAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Update all starts a download only for items whose status is 8, 4 or 0 and leaves
				// items in any other status alone.
				if (adapter != null && gameList != null && !gameList.isEmpty()) {

					for (DownloadFile downloadFile : gameList) {

						int status = downloadFile.getStatus();
						if (8 == status || 4 == status || status == 0) {
							DownloadUtils.onClickDown(getActivity(),
									downloadFile);
						}
					}
					
					// Three seconds later, any item still at status 8 is set to 1; the loop reads
					// gameList as it is at that moment.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							for (DownloadFile downloadFile : gameList) {
								final int status = downloadFile.getStatus();
								if(8 == status) {
									downloadFile.setStatus(1);
								}
							}
						}
					}, 3000);
					
				}
			}
		});
	}

	private void setAdapter() {

		// The adapter holds this same gameList instance, so new data must be cleared and refilled
		// into it, not assigned as a new list, for notifyDataSetChanged to show it.
		adapter = new GameUpdateListAdapter(gameList, imageFetcher,
				getActivity());
		myListView.setAdapter(adapter);

		if (adapter != null) {

			adapter.setUpdateOverListener(new UpdateOverListener() {

				@Override
				public void onUpdateOver(int currentCheckItem) {

					// The argument is used as an index into gameList; the size check ignores a
					// stale one, e.g. index 3 when only 3 items remain, and removing the last item
					// switches to the empty view.
					if (gameList != null && gameList.size() > currentCheckItem) {
						gameList.remove(currentCheckItem);
						adapter.notifyDataSetChanged();

						if (gameList.isEmpty()) {
							setNoDataVisible();
						}
					}
				}
			});
		}
	}

	@Override
	public void callBack(Object args) {

		// Runs only on the first call, or on a later call after a load that failed before parsing.
		if (isFirsIn) {
			initParams();
			loadDataByNet(true);
		}
	}

	private AsyncDownloadUtils.JsonHttpHandler jsonHttpHandler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {

			gameList.clear();
			try {

				// Parsed entries replace the previous list; a parse error goes to onFailure and
				// returns before isFirsIn is cleared, so the next callBack loads again.
				gameList.addAll(PageBean.parse(response, "result",
						DownloadFile.class.getName()).getList());
			} catch (Exception e) {
				e.printStackTrace();
				onFailure(getActivity(), null, e.toString());
				return;
			}

			if (gameList == null) {

				setFailureVisible();
			} else if (gameList.isEmpty()) {

				setNoDataVisible();
			} else {

				// With data, the update-all button and the list are shown and the load view is
				// hidden.
				setVisible(true, true, false);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				DownloadUtils.onAbsListViewLoadDataSuccessed(getActivity(),
						GameNeedUpdateFragment.class.getName(), myListView,
						adapter, gameList);
			}
			isFirsIn = false;
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {

			setFailureVisible();
		}
	};

	/**
	 * The three state helpers all hide the button and the list and show the load view; they differ
	 * only in the flag pattern passed to loadView.setVisible.
	 */
	private void setLoadingVisible() {

		setVisible(false, false, true);
		loadView.setVisible(true, false, false);
	}

	private void setNoDataVisible() {

		setVisible(false, false, true);
		loadView.setVisible(false, false, true);
		loadView.setNoDataContent("暂无更新");
	}

	private void setFailureVisible() {

		setVisible(false, false, true);
		loadView.setVisible(false, true, false);
	}

	/**
	 * INVISIBLE rather than GONE keeps each hidden view's space in the layout.
	 */
	protected void setVisible(boolean isShowBtn, boolean isShowListView,
			boolean isShowLoadView) {

		if (isShowBtn) {
			btnUpdateAll.setVisibility(View.VISIBLE);
		} else {
			btnUpdateAll.setVisibility(View.INVISIBLE);
		}

		if (isShowListView) {
			myListView.setVisibility(View.VISIBLE);
		} else {
			myListView.setVisibility(View.INVISIBLE);
		}

		if (isShowLoadView) {
			loadView.setVisibility(View.VISIBLE);
		} else {
			loadView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// After the first successful load, returning to this screen drops items whose app was
		// uninstalled in the meantime.
		if (!isFirsIn) {

			removeItemWhichIsDeleted();
		}
	}

	private void removeItemWhichIsDeleted() {

		if (adapter != null && gameList != null && !gameList.isEmpty()) {

			List<DownloadFile> removeList = new ArrayList<DownloadFile>();
			for (DownloadFile downloadFile : gameList) {

				if (downloadFile != null) {
					// This call reads the installed packages again for each item and also replaces
					// the packageNameList field with the current names.
					packageNameList = getPackageNameList();
					// A null list, returned when no app info comes back, removes nothing.
					if (packageNameList != null
							&& !packageNameList.contains(downloadFile
									.getAndroidPackageName())) {

						removeList.add(downloadFile);
					}
				}
			}

			if (!removeList.isEmpty()) {
				
				// Removals are collected first and applied after the loop, since removing from
				// gameList during its for-each iteration would throw
				// ConcurrentModificationException.
				gameList.removeAll(removeList);
				adapter.notifyDataSetChanged();
				
				if (gameList.isEmpty()) {

					setNoDataVisible();
				}
			}
		}
	}

	/**
	 * Returns null when no app info comes back; otherwise it builds a new name list, stores it in
	 * the field and returns that same instance.
	 */
	private List<String> getPackageNameList() {

		List<AppInfo> list = InstallUtils.getAppInfo(getActivity());
		List<String> packageNameList = null;
		if (list != null && !list.isEmpty()) {

			this.packageNameList = new ArrayList<String>();
			for (AppInfo appInfo : list) {
				this.packageNameList.add(appInfo.getPackageName());
			}
			packageNameList = this.packageNameList;
		}
		return packageNameList;
	}

	/**
	 * Implemented in setAdapter and handed to the adapter; its argument is used as an index into
	 * gameList.
	 */
	public interface UpdateOverListener {

		public void onUpdateOver(int currentCheckItem);
	}

}
