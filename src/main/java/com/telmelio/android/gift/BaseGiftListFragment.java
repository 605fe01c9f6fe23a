/*
 * Base for paged list fragments. It builds the view once, loads a first page, reloads on pull-down
 * and appends on load-more. It also switches a LoadView between loading, error and empty screens.
 * Subclasses supply the view, the request and how a page enters the adapter, while this class owns
 * the load state. Each loadData call raises requestNo, and a reply whose number is no longer
 * current is dropped, so after a filter change only the newest request updates the list.
 */
package com.telmelio.android.gift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.gift.widget.PullToRefreshPinnedHeaderListView;

import org.json.JSONObject;

/**
 *
 * @Title: BaseGiftListFragment.java
 * @Package com.telmelio.android.gift
 * @Description: fragment基类: a list of GiftFragment's pager, pulled down to refresh and up for
 *               the next page. GiftFragment passes the chosen filter as an Integer through
 *               callBack, and "refresh" to reload.
 *
 */
public abstract class BaseGiftListFragment extends BaseFragment implements FragmentInterface{

	/**
	 * Load modes. LOAD_FIRST also swaps in the loading screen and falls back to the error screen;
	 * LOAD_REFRESH ends the pull header; LOAD_MORE ends the footer.
	 */
	protected static final int LOAD_FIRST = 0;
	protected static final int LOAD_REFRESH = 1;
	protected static final int LOAD_MORE = 2;

	/** 列表项的类 (read from the reply's "result") and the text shown for an empty list */
	private final Class<?> itemClass;
	private final String noData;

	protected View rootView;
	protected PullToRefreshPinnedHeaderListView listView;
	protected LoadView loadView;
	protected BaseAdapter adapter;

	/** 筛选项下标 */
	protected int filter;
	/**
	 * loaded turns true after the first parsed page; loading is true from a send until its current
	 * reply is handled.
	 */
	private boolean loaded;
	private boolean loading;
	/** 每次请求加一，筛选项切换后旧请求的结果被丢弃 */
	private int requestNo;

	protected BaseGiftListFragment(Class<?> itemClass, String noData) {
		this.itemClass = itemClass;
		this.noData = noData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused. A reused view is detached from its old parent first,
		// since adding a view that still has a parent throws IllegalStateException.
		if (rootView == null) {
			rootView = createView(inflater);
			listView.setTimeTag(getClass().getName());
			listView.setEnablePullRefresh(true);
			// Load-more stays off until a reply reports that more pages follow.
			listView.setEnableLoadMore(false);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(onScrollListener);
			registerListener();
			loadData(LOAD_FIRST);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	/** Builds the view and sets listView, loadView and adapter (once). */
	protected abstract View createView(LayoutInflater inflater);

	/** Asks for the page that mode loads. */
	protected abstract void request(int mode, AsyncDownloadUtils.JsonHttpHandler handler);

	/** Puts a loaded page in the list (the first, refreshed or next one by mode); true when more pages follow. */
	protected abstract boolean showPage(PageBean pageBean, int mode);

	private void registerListener() {
		listView.setOnPullToReFreshListener(new PullToRefreshPinnedHeaderListView.OnPullToReFreshListener() {

			@Override
			public void onReFresh() {
				loadData(LOAD_REFRESH);
			}
		});
		listView.setOnLoadMoreListener(new PullToRefreshPinnedHeaderListView.OnLoadMoreListener() {

			@Override
			public void loadMore() {
				loadData(LOAD_MORE);
			}
		});
		loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

			@Override
			public void reLoad() {
				loadData(LOAD_FIRST);
			}
		});
	}

	/**
	 * An Integer picks the filter and reloads when it changed; "refresh" reloads the list.
	 */
	@Override
	public void callBack(Object object) {
		if (object instanceof Integer) {
			int index = (Integer) object;
			// Example: with filter 0, callBack(1) stores 1 and reloads. A repeated callBack(1)
			// after a failed first load, with nothing loaded and nothing loading, retries. Before
			// the view exists only the filter is stored, and onCreateView's first load uses it.
			if (index != filter) {
				filter = index;
				if (rootView != null) {
					loadData(LOAD_FIRST);
				}
			} else if (rootView != null && !loaded && !loading) {
				loadData(LOAD_FIRST);
			}
		} else if (REFRESH.equals(object) && rootView != null) {
			loadData(LOAD_REFRESH);
		}
	}

	private void loadData(final int mode) {
		// Example: requests 1 and 2 are in flight; when 1 replies, requestNo is 2 and that reply
		// is dropped.
		final int currentRequest = ++requestNo;
		loading = true;
		if (mode == LOAD_FIRST) {
			setVisible(false);
			loadView.setVisible(true, false, false);
		}
		request(mode, new AsyncDownloadUtils.JsonHttpHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				if (currentRequest != requestNo) {
					// A stale refresh reply still stops its pull header so it is not left
					// refreshing.
					if (mode == LOAD_REFRESH) {
						listView.stopRefresh(false);
					}
					return;
				}
				loading = false;
				PageBean pageBean = null;
				if (jsonObject != null) {
					try {
						// A null reply or any parse exception leaves pageBean null and takes the
						// failure path.
						pageBean = PageBean.parse(jsonObject, "result", itemClass.getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pageBean == null) {
					onLoadFailed(mode);
					return;
				}
				loaded = true;
				// A load-more reply passes hasMore to the footer; a first load or refresh turns
				// load-more on or off with it.
				boolean hasMore = showPage(pageBean, mode);
				if (mode == LOAD_MORE) {
					listView.stopLoadMore(hasMore);
				} else {
					if (mode == LOAD_REFRESH) {
						listView.stopRefresh(true);
					}
					listView.setEnableLoadMore(hasMore);
				}
				// Checked after showPage, so a first page with no items shows the no-data text
				// instead of an empty list.
				if (adapter.isEmpty()) {
					setVisible(false);
					loadView.setVisible(false, false, true);
					loadView.setNoDataContent(noData);
				} else {
					setVisible(true);
				}
			}

			@Override
			public void onFailure(Context context, Throwable error, String content) {
				// Same staleness test as onSuccess.
				if (currentRequest == requestNo) {
					loading = false;
					onLoadFailed(mode);
				} else if (mode == LOAD_REFRESH) {
					listView.stopRefresh(false);
				}
			}
		});
	}

	/**
	 * A failed first load shows the error screen. A failed refresh or load-more keeps the list as
	 * it is and shows a network toast, and load-more also calls setClickLoadMore.
	 */
	private void onLoadFailed(int mode) {
		if (mode == LOAD_FIRST) {
			setVisible(false);
			loadView.setVisible(false, true, false);
		} else if (mode == LOAD_REFRESH) {
			listView.stopRefresh(false);
			ToastUtils.showNetworkException(getActivity());
		} else {
			listView.stopLoadMore(true);
			listView.setClickLoadMore();
			ToastUtils.showNetworkException(getActivity());
		}
	}

	/**
	 * Exactly one of the list and the LoadView is visible; INVISIBLE keeps the hidden one's space.
	 */
	private void setVisible(boolean showList) {
		listView.setVisibility(showList ? View.VISIBLE : View.INVISIBLE);
		loadView.setVisibility(showList ? View.INVISIBLE : View.VISIBLE);
	}
}
