/*
 * Abstract list fragment that loads paged JSON into a PullListView and can save and restore its
 * state when pages are switched. Subclasses supply the URL, JSON array name, bean class name,
 * adapter and pull settings; initView wires the list and, on first load, either shows cached data
 * then auto-refreshes (pull-down lists) or goes to the network directly. Every response passes
 * through onSuccessed, which appends or replaces rows and toggles the load view.
 * getFragmentSaveStatusItem snapshots paging, scroll position, load-view state and rows, and
 * setFragmentSaveStatusItem restores, reloads or fetches afresh depending on that snapshot.
 */
package com.telmelio.android.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.CacheUtils;
import com.telmelio.android.common.utils.GetCacheDataListener;
import com.telmelio.android.common.utils.JsonTypeUtils;
import com.telmelio.android.common.utils.fgsave.FragmentSaveInterface;
import com.telmelio.android.common.utils.fgsave.FragmentSaveStatusItem;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.common.widget.pulllistview.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可上拉/下拉分页加载并可保存页面状态的列表Fragment
 */
public abstract class PullListSaveFragment extends BaseFragment implements
		FragmentSaveInterface {
	
	/**
	 * Argument keys read in onCreate: whether to load immediately when the view is built, and this
	 * page's position.
	 */
	public static final String TRANSFER_FIRST_LOAD = "transfter_first_load";
	public static final String TRANSFER_POSITION = "transfer_position";
	protected boolean firstLoad;
	protected int position;
	protected View rootView;
	protected LinearLayout topAddLayout;
	protected PullListView listView;
	protected PullListAdapter adapter;
	protected FragmentSaveStatusItem saveStatusItem;
	protected LoadView loadView; // 加载状态界面
	protected List<BeanInterface> list; // 列表数据
	/**
	 * Set from the first response that yields a non-zero total; stays 0 until then.
	 */
	protected int total; // 该分页的总数
	/**
	 * True only while cached data is passed to onSuccessed on a pull-down list, so the list's
	 * success callback is skipped for it.
	 */
	private boolean isCaheSuccesed;//是否缓存成功了	
	// 处理请求的返回结果
	AsyncDownloadUtils.JsonHttpHandler jsonHttpHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject jsonObject) {
			onSuccessed(jsonObject);
		}

		@Override
		public void onFailure(Context context, Throwable throwable,
				String errorResponse) {
			onFailured();
		}
	};
	
	protected LoadView.LoadViewReloadListener reloadListener = new LoadView.LoadViewReloadListener() {

		@Override
		public void reLoad() {
			// Shows the loading animation, hiding the error and empty views, before requesting
			// again.
			setLoadViewVisible(true, false, false);
			loadData();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveStatusItem = new FragmentSaveStatusItem();
		list = new ArrayList<BeanInterface>();
		Bundle bundle = getArguments();
		// Without arguments, firstLoad stays false and position 0, so initView starts no load on
		// its own.
		if (bundle == null)
			return;
		firstLoad = bundle.getBoolean(TRANSFER_FIRST_LOAD);
		position = bundle.getInt(TRANSFER_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 切换顶部标签的时候状态需要保存(不需保存状态的时候就需要重新绘制UI)
		if (isSaveTabStatus()) {
			// 根据rootView是否为空判断是否需要重新初始化
			if (rootView == null) {
				onInit(inflater);
			} else {
				// 如果View非空，
				// 父布局
				ViewGroup parent = (ViewGroup) rootView.getParent();
				if (parent != null) {
					parent.removeView(rootView);
				}
			}
		} else {
			// Without tab-state saving the view is rebuilt on every onCreateView.
			onInit(inflater);
		}
		return rootView;
	}

	/***
	 * 初始化操作
	 */
	private void onInit(LayoutInflater inflater) {
		if (inflater != null) {
			rootView = inflater.inflate(R.layout.app_pull_listview_fragment,
					null);
			// getAdapter is called inside initView, so it runs before init.
			initView(rootView);
			init();
			setTopBanner();
		}
	}

	/**
	 * 设置banner
	 */
	protected void setTopBanner() {
	}

	/**
	 * 初始化View
	 * 
	 * @param v
	 */
	protected void initView(View v) {
		if (v == null)
			return;
		topAddLayout = (LinearLayout) v
				.findViewById(R.id.app_pull_listview_fragment_top_layout);
		listView = (PullListView) v
				.findViewById(R.id.app_pull_listview_fragment_listview);
		// The header and footer hooks run before the adapter is set below.
		addHeaderView();
		addFooterView();
		loadView = (LoadView) v
				.findViewById(R.id.app_pull_listview_fragment_loadview);
		listView.setTimeTag(getPullDownTimeTag());
		listView.setOnItemClickListener(getOnItemClickListener());
		listView.setOnScrollListener(onScrollListener);
		if (listView != null) {
			listView.setPullListener(pullListViewPullListener);
			adapter = getAdapter();
			if (adapter != null) {
				listView.setAdapter(adapter);
				loadView.setClickReLoadListener(reloadListener);
				loadView.setNoDataContent("暂无数据");
				initEnable();
				// Cleared here so the automatic first load happens only once per fragment
				// instance, even if the view is rebuilt later.
				if (firstLoad) {
					firstLoad = !firstLoad;
					if (isPullDown()) {
						initCacheData();
					} else {
						loadData();
					}
				}
			}
		}
	}

	/**
	 * listview上啦和下拉的增加
	 */
	private void initEnable() {
		if (listView != null) {
			listView.setPullUpEnable(isPullUp());
			listView.setPullDownEnable(isPullDown());
		}
	}

	/**
	 * 添加headerview
	 */
	protected void addHeaderView() {
	}

	/**
	 * 添加footerview
	 */
	protected void addFooterView() {
	}

	/**
	 * 当初始化的时候可以实现该方法的调用<br>
	 * 1、初始化ListAdapter<br>
	 * 2、初始化OnItemClickListener<br>
	 */
	protected abstract void init();

	/**
	 * 返回adapter
	 * 
	 * @return
	 */
	protected abstract PullListAdapter getAdapter();

	/**
	 * 返回分页的itemClickListener
	 * 
	 * @return
	 */
	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

	/**
	 * Both directions simply call loadData; the PullListView's isClearList later decides whether
	 * rows are replaced or appended.
	 */
	private PullListView.PullListViewPullListener pullListViewPullListener = new PullListView.PullListViewPullListener() {
		@Override
		public void onPullUp() {
			loadData();
		}

		@Override
		public void onPullDown() {
			loadData();
		}
	};

	/**
	 * 加载数据
	 */
	protected void loadData() {
		String url = getUrl();
		// A null or empty URL sends no request and leaves the list view as it is.
		if (!TextUtils.isEmpty(url)) {
			CacheParams cacheParams = new CacheParams(
					1, 60 * 60, true);
			AsyncDownloadUtils.getJson(getActivity(), url,
					cacheParams, jsonHttpHandler);
		}
	}

	/**
	 * url
	 * 
	 * @return
	 */
	protected abstract String getUrl();

	/**
	 * json数组的名字
	 * 
	 * @return
	 */
	protected abstract String getJsonArrayName();

	/**
	 * 转换成的JavaBean的对象名字
	 * 
	 * @return
	 */
	protected abstract String getBeanName();

	/**
	 * 请求成功返回的数据
	 * 
	 * @param jsonObject
	 */
	protected void onSuccessed(JSONObject jsonObject) {
		// 首次加载则设置总页数
		// 返回的数据不一定每次都不能总数，因此要做这样的判断
		if(total == 0){
			// Responses may omit total, so it is read until one supplies a non-zero value; with
			// total 45, the list is given 45 items at 20 per page.
			total = jsonObject.optInt("total");
			listView.onCalculatePageCount(total, 20);
		}
		// A parse failure gives null, leaving list unchanged while the list view and load view
		// below still update.
		List<? extends BeanInterface> pageList = parse(jsonObject,
				getJsonArrayName(), getBeanName());
		if (pageList != null) {
			// isClearList signals a refresh, so rows are replaced rather than appended.
			if (listView.isClearList()) {
				list.clear();
			}
			list.addAll(pageList);
			afteronSuccessed();
			notifyDataSetChanged();
		}
		
		// Skipped for cached data on pull-down lists, since initCacheData follows it with an
		// automatic pull-down.
		if(!isCaheSuccesed){
			listView.onSuccessed();
		}
		// 如果列表为空的话则显示界面的提示语
		if (list.isEmpty()) {
			setLoadViewVisible(false, false, true);
		} else {
			setLoadViewVisible(false, false, false);
		}
		
	}

	/**
	 * 当Json回调成功后实现该方法<br>
	 * 可以在该方法中数据处理<br>
	 */
	protected void afteronSuccessed() {
	}

	/**
	 * 解析Json<br>
	 * 
	 * @param jsonObject
	 *            json对象
	 * @param jsonArrayName
	 *            需要解析的json数组(可以为null)
	 * @param beanAbName
	 *            需要转换成的Bean的完整路劲名称
	 * @return 泛解析的java Bean的list
	 */
	private List<? extends BeanInterface> parse(JSONObject jsonObject,
			String jsonArrayName, String beanAbName) {
		// Any exception from PageBean.parse is printed and turned into a null result.
		if (jsonObject != null) {
			try {
				PageBean pageBean = PageBean.parse(jsonObject, jsonArrayName,
						beanAbName);
				if (pageBean != null) 
					return pageBean.getList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 请求失败返回的数据
	 */
	protected void onFailured() {
		// Existing rows stay visible on failure; the error view appears only when nothing is
		// loaded.
		listView.onFaliured();
		// 列表为空时显示异常界面
		if (list.isEmpty()) {
			setLoadViewVisible(false, true, false);
		}
	}

	protected void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 向adapter中设置数据
	 * 
	 * @param list
	 */
	protected void setDataList(List<? extends BeanInterface> list) {
		if (adapter != null) {
			// Hands the list to the adapter directly and leaves the fragment's own list field
			// unchanged.
			adapter.setList(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * 是否可以上拉加载
	 * 
	 * @return
	 */
	protected abstract boolean isPullUp();

	/**
	 * 是否可以下拉刷新
	 * 
	 * @return
	 */
	protected abstract boolean isPullDown();

	/**
	 * 返回下拉刷新的时间tag
	 * 
	 * @return
	 */
	protected abstract String getPullDownTimeTag();

	/**
	 * 是否切换传递参数的时候需要记录原有数据<br>
	 * 1、在使用的时候需要传递参数的时候记录，原有状态<br>
	 * 2、返回的时候还原操作<br>
	 * 
	 * @return 返回是否需要记录
	 */
	protected abstract boolean isSavePagerStatus();

	/**
	 * 是否需要保存状态
	 * 
	 * @return
	 */
	protected abstract boolean isSaveTabStatus();

	/**
	 * 第一次加载的时候会回调状态<br>
	 * 2、其他非首次切换页面的时候需要回调<br>
	 * 
	 * @param saveStatusItem
	 */
	@Override
	public void setFragmentSaveStatusItem(FragmentSaveStatusItem saveStatusItem) {
		// Ignored when the subclass does not save pager state or the item is null.
		if (!isSavePagerStatus())
			return;
		if (saveStatusItem == null)
			return;
		this.saveStatusItem = saveStatusItem;
		List<? extends BeanInterface> saveList = saveStatusItem.getItemList();
		if (saveStatusItem.isFirst()) { // 第一次加载
			if (isPullDown()) {
				initCacheData();
			} else {
				loadData();
			}
		} else {
			// 加载失败或已有保存数据的时候状态会返回true
			if (saveStatusItem.isNodata() || saveStatusItem.isException()
					|| (saveList != null && !saveList.isEmpty())) {
				// Restoring needs a saved list and a built view; if either is missing, nothing
				// happens even when no-data or error was saved.
				if (saveList != null && listView != null) {
					// Paging and footer state come back first so later pulls continue from the
					// saved page; the header is reset with status 0.
					listView.setPageNo(saveStatusItem.getPageNo());
					listView.setPageCount(saveStatusItem.getPageCount());
					listView.setFooterStatus(saveStatusItem.getFooterStatus());
					if (listView != null) {
						listView.setHeaderStatus(0);
					}
					// 当到在加载的状态下则返回数据为空的情况
					if (saveStatusItem.isException()) {
						// A saved error is not shown again; the page shows loading and retries.
						setLoadViewVisible(true, false, false);
						loadData();
					} else if (saveStatusItem.isNodata()) {
						setLoadViewVisible(false, false, true);
					} else {
						// 缓存的数据列表
						List<BeanInterface> temp = new ArrayList<BeanInterface>();
						// saveList may be this fragment's own list, handed over in
						// getFragmentSaveStatusItem, so it is copied before list.clear() to keep
						// the rows from being wiped.
						temp.addAll(saveList);
						if (list != null) {
							list.clear();
							list.addAll(temp);
							// 如果列表为空的话则显示界面的提示语
							if (list.isEmpty()) {
								setLoadViewVisible(false, false, true);
							} else {
								setLoadViewVisible(false, false, false);
							}
						}
						if (listView != null) {
							// Scrolls back to the first visible row recorded at save time.
							listView.setSelection(saveStatusItem.getIndex());
						}
						notifyDataSetChanged();
					}
				}
			} else {
				// 和初始化的时候一样的逻辑，当且仅当为空的时候需要重新请求一次网络数据
				if (saveList == null
						|| (saveList != null && saveList.isEmpty())) {
					// 网络解析数据的返回
					if (isPullDown()) {
						// Reaching here means no saved error, no empty state and no saved rows, so
						// the page loads as it would the first time.
						initCacheData();
					} else {
						loadData();
					}
				}
			}
		}
	}

	/**
	 * 切换一页的时候需要回调一次状态
	 */
	@Override
	public FragmentSaveStatusItem getFragmentSaveStatusItem() {
		if (isSavePagerStatus() && saveStatusItem != null) {
			// Marked not-first so the next setFragmentSaveStatusItem takes the restore branch
			// instead of the first-load branch.
			saveStatusItem.setFirst(false);
			if (listView != null) {
				saveStatusItem.setPageNo(listView.getPageNo());
				saveStatusItem.setPageCount(listView.getPageCount());
				saveStatusItem.setFooterStatus(listView.getFooterStatus());
				// Stores the first visible row, restored later through setSelection.
				saveStatusItem.setIndex(listView.getFirstVisiblePosition());
			}
			if (loadView != null) {
				saveStatusItem.setException(loadView.getExceptionVisible());
				saveStatusItem.setNodata(loadView.getNoDataVisible());
			}
			// The list object itself is passed in here, not a new list.
			saveStatusItem.setItemList(list);
		}
		return saveStatusItem;
	}

	/**
	 * 缓存的数据在请求成功的时候处理，一般情况在首次加载在加载失败的时候的会使用到该方法<br>
	 */
	protected void initCacheData() {
		// Looks up the cached response for getUrl(); a hit is rendered and then refreshed, onDeal
		// goes to the network, and a failure shows the error view.
		CacheUtils.getCacheByUrl(getActivity(), getUrl(),
				new GetCacheDataListener() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						super.onSuccess(jsonObject);
						/**
						 * 如果是下拉的情况而且请求成功，该属性为了显示下拉的时间
						 */
						isCaheSuccesed = isPullDown();
						onSuccessed(jsonObject);
						isCaheSuccesed = false;
						// 显示缓存后执行一次自动下拉刷新
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Posted 100 ms later to a Handler on the calling thread's looper,
								// triggering a pull-down that fetches fresh data.
								listView.onAutoPullDown();
							}
						}, 100);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						/**
						 * 如果是下拉的情况而且请求成功，该属性为了显示下拉的时间
						 */
						isCaheSuccesed = isPullDown();
						// Only a JSON object string is rendered; any other content, or one that
						// fails to parse, shows the error view.
						if (JsonTypeUtils.JSON_TYPE.JSON_OBJECT == JsonTypeUtils
								.getJsonType(content)) {
							try {
								onSuccessed(new JSONObject(content));
								isCaheSuccesed = false;
								// 显示缓存后执行一次自动下拉刷新
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										listView.onAutoPullDown();
									}
								}, 100);
							} catch (JSONException e) {
								isCaheSuccesed = false;
								setLoadViewVisible(false, true, false);
								e.printStackTrace();
							}
						} else {
							isCaheSuccesed = false;
							setLoadViewVisible(false, true, false);
						}
					}

					@Override
					public void onDeal() {
						super.onDeal();
						// 没有缓存数据时直接请求网络
						loadData();
					}

					@Override
					public void onFailure() {
						super.onFailure();
						setLoadViewVisible(false, true, false);
					}
				});
	}

	/**
	 * Arguments map in order to the loading animation, error view and empty view; nothing happens
	 * before loadView exists.
	 */
	protected void setLoadViewVisible(boolean isLoadAnim, boolean exception,
			boolean noData) {
		if (loadView != null) {
			loadView.setVisible(isLoadAnim, exception, noData);
		}
	}
}
