package com.telmelio.android.gift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.model.request.GiftListReq;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.gift.widget.PullToRefreshPinnedHeaderListView;
import com.telmelio.android.recommened.terminal.adapter.GiftListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * @Title: ObtainGiftListFragment.java
 * @Package com.telmelio.android.gift
 * @Description: 礼包获取: gifts of the chosen card type from GIFT_LIST, 20 a page, pull down to
 *               refresh and pull up for the next page. GiftFragment passes the chosen filter
 *               (全部, 特权卡, 新手卡, 激活码) as an Integer through callBack.
 *
 */
public class ObtainGiftListFragment extends BaseGiftListFragment {

	private static final int PAGE_SIZE = 20;

	/** 筛选项下标对应的礼包类型 */
	private static final int[] CARD_TYPES = {GiftListReq.ALL, GiftListReq.PRIVILEGE,
			GiftListReq.CD_KEY, GiftListReq.ACTIVATION};

	private static final int LOAD_FIRST = 0;
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_MORE = 2;

	private View rootView;
	private PullToRefreshPinnedHeaderListView listView;
	private LoadView loadView;
	private List<MyGift> giftList = new ArrayList<MyGift>();
	private GiftListAdapter adapter;

	private int selectIndex;
	private int pageNo = 1;
	private boolean loaded;
	private boolean loading;
	/** 每次请求加一，筛选项切换后旧请求的结果被丢弃 */
	private int requestNo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.gift_giftlist_fragment, null);
			listView = (PullToRefreshPinnedHeaderListView) rootView.findViewById(R.id.gift_giftList_fragment_lv);
			loadView = (LoadView) rootView.findViewById(R.id.gift_giftList_fragment_loadView);

			listView.setTimeTag(ObtainGiftListFragment.class.getName());
			listView.setEnablePullRefresh(true);
			listView.setEnableLoadMore(false);
			adapter = new GiftListAdapter(getActivity(), giftList, imageFetcher);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(onScrollListener);
			registerListener();
			loadData(1, LOAD_FIRST);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void registerListener() {
		listView.setOnPullToReFreshListener(new PullToRefreshPinnedHeaderListView.OnPullToReFreshListener() {

			@Override
			public void onReFresh() {
				loadData(1, LOAD_REFRESH);
			}
		});
		listView.setOnLoadMoreListener(new PullToRefreshPinnedHeaderListView.OnLoadMoreListener() {

			@Override
			public void loadMore() {
				loadData(pageNo + 1, LOAD_MORE);
			}
		});
		loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

			@Override
			public void reLoad() {
				loadData(1, LOAD_FIRST);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// a gift booked or obtained on its own page shows its new state here
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * An Integer picks the filter and reloads when it changed; "refresh" reloads the list.
	 */
	@Override
	public void callBack(Object object) {
		if (object instanceof Integer) {
			int index = (Integer) object;
			if (index < 0 || index >= CARD_TYPES.length) {
				return;
			}
			if (index != selectIndex) {
				selectIndex = index;
				if (rootView != null) {
					loadData(1, LOAD_FIRST);
				}
			} else if (rootView != null && !loaded && !loading) {
				loadData(1, LOAD_FIRST);
			}
		} else if (REFRESH.equals(object) && rootView != null) {
			loadData(1, LOAD_REFRESH);
		}
	}

	private void loadData(final int page, final int mode) {
		final int currentRequest = ++requestNo;
		loading = true;
		if (mode == LOAD_FIRST) {
			setVisible(false);
			loadView.setVisible(true, false, false);
		}
		HttpGetMethod.getInstance().getGiftListByCardType(getActivity(), CARD_TYPES[selectIndex],
				new AsyncDownloadUtils.JsonHttpHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObject) {
						if (currentRequest != requestNo) {
							return;
						}
						loading = false;
						PageBean pageBean = null;
						if (jsonObject != null) {
							try {
								pageBean = PageBean.parse(jsonObject, "result", MyGift.class.getName());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (pageBean == null) {
							onLoadFailed(mode);
							return;
						}
						if (mode != LOAD_MORE) {
							giftList.clear();
						}
						giftList.addAll(pageBean.getList());
						pageNo = page;
						loaded = true;
						adapter.notifyDataSetChanged();
						boolean hasMore = giftList.size() < pageBean.getTotal();
						if (mode == LOAD_MORE) {
							listView.stopLoadMore(hasMore);
						} else {
							if (mode == LOAD_REFRESH) {
								listView.stopRefresh(true);
							}
							listView.setEnableLoadMore(hasMore);
						}
						if (giftList.isEmpty()) {
							setVisible(false);
							loadView.setVisible(false, false, true);
							loadView.setNoDataContent("暂无礼包");
						} else {
							setVisible(true);
						}
					}

					@Override
					public void onFailure(Context context, Throwable error, String content) {
						if (currentRequest == requestNo) {
							loading = false;
							onLoadFailed(mode);
						}
					}
				}, mode != LOAD_FIRST, PAGE_SIZE, page);
	}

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

	private void setVisible(boolean showList) {
		listView.setVisibility(showList ? View.VISIBLE : View.INVISIBLE);
		loadView.setVisibility(showList ? View.INVISIBLE : View.VISIBLE);
	}
}
