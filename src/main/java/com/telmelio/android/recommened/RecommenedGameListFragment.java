/*
 * Shows a grid of games fetched from one of two list endpoints, chosen by the "type" argument, and
 * lets each cell start a download or open the game's detail screen. The host drives loading
 * through callBack. A null or "init" value triggers a first load that walks the LoadView through
 * its loading, error and no-data states. A "refresh" value forces a reload that keeps the current
 * content when it fails and reports the outcome to OnGameRefreshedListener. Both paths go through
 * loadDataByNet, whose isLoading flag drops overlapping requests, and both replace gameItems, the
 * list the inner adapter binds from.
 */
package com.telmelio.android.recommened;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadProgressBar;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.ExtTextUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.NumberUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.common.widget.WithDividerGridView;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 优秀游戏 精品游戏
 */
@SuppressLint("ValidFragment")
public class RecommenedGameListFragment extends BaseFragment implements
		FragmentInterface {
	/**
	 * Shared by the adapter and the item click handler; loads only clear and refill it in place,
	 * so the adapter always reads the same list object.
	 */
	private List<DownloadFile> gameItems = new ArrayList<DownloadFile>();
	private GameListAdapter adapter;
	/** 当初在实例化的时候传入 **/
	// 精品游戏
	public static final String EXCELLENT = "excellent";
	// 优秀游戏
	public static final String RECOMMENED = "recommened";
	/** 栏目碎片的名字 **/
	private String mFragment;
	// 是否正在加载
	private boolean isLoading = false;
	/** 是否已经加载过一次了 **/
	private boolean inited = false;
	// xml root
	private View rootView;
	// grid view
	private WithDividerGridView gridView;
	// load view
	private LoadView loadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new GameListAdapter();
		// The "type" value selects the endpoint in loadDataByNet; if it is missing or matches
		// neither EXCELLENT nor RECOMMENED, no request is sent.
		Bundle bundle = getArguments();
		if (null != bundle)
			mFragment = bundle.getString("type");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on resume redraws each row's download button from the item's current status
		// and percent, which setItem reads on every bind.
		if (null != adapter && null != gridView)
			adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化相关
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.recommened_game_list_fragment,
					null);
			gridView = (WithDividerGridView) rootView
					.findViewById(R.id.recommened_game_list_fragment_lv);
			gridView.setAdapter(adapter);
			loadView = (LoadView) rootView
					.findViewById(R.id.recommened_game_list_fragment_load);
			// 错误提醒新界面
			ImageView img = loadView.getLoadingAnim();
			// Moves the loading animation to top-center and adds 100 pixels to both its layout
			// height and top margin; the cast requires its parent to be a FrameLayout, or a
			// ClassCastException is thrown.
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) img
					.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

			params.height += 100;
			params.topMargin += 100;
			img.setLayoutParams(params);

			ViewGroup container1 = (ViewGroup) img.getParent();
			if (null != container1) {
				// The animation's container must itself sit in a LinearLayout for this cast to
				// hold.
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) container1
						.getLayoutParams();
				params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				container1.setLayoutParams(params1);
			}
			// Listeners are attached only on first inflation, because later onCreateView calls
			// reuse the same grid and LoadView.
			registerListener();
		} else {
			// The kept root view may still be attached to the previous container, and a view can
			// have only one parent, so it is detached before being returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (null != parent)
				parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * INVISIBLE rather than GONE, so a hidden view still takes its layout space.
	 */
	private void setVisible(boolean isListVisible, boolean isLoadVisible) {
		if (null == gridView || null == loadView)
			return;
		if (isListVisible)
			gridView.setVisibility(View.VISIBLE);
		else
			gridView.setVisibility(View.INVISIBLE);
		if (isLoadVisible)
			loadView.setVisibility(View.VISIBLE);
		else
			loadView.setVisibility(View.INVISIBLE);
	}

	private void registerListener() {
		gridView.setOnScrollListener(onScrollListener);
		loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
			@Override
			public void reLoad() {
				// Retrying from the error view reruns the first-load path, with forceRefresh true
				// so the request is forced.
				firstLoadData(true);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes gameItems directly, which matches the rows because the
				// adapter binds from the same list.
				DownloadFile df = gameItems.get(position);
				if (null != df) {
					Bundle bundle = new Bundle();
					bundle.putString("key_id", df.getId());
					IntentUtils.startSameActivity(getActivity(),
							GameTerminalActivity.class, bundle);
				}
			}
		});

	}

	/**
	 * Each of the three state helpers hides the grid, shows the LoadView, and sets exactly one of
	 * the LoadView's three flags.
	 */
	private void showNoDataView() {
		setVisible(false, true);
		loadView.setVisible(false, false, true);
		loadView.setNoDataContent("暂无数据");
	}

	private void showExceptionView() {
		setVisible(false, true);
		loadView.setVisible(false, true, false);
	}

	private void showLoadView() {
		setVisible(false, true);
		loadView.setVisible(true, false, false);
	}

	/**
	 * Returns null for a null response, a parse exception or a null PageBean, and callers treat
	 * null as an error; an empty list is passed through and means no data.
	 */
	private List<DownloadFile> parseData(JSONObject json) {
		List<DownloadFile> contents = null;
		if (null != json) {
			try {
				PageBean pageBean = PageBean.parse(json,
						"result", DownloadFile.class.getName());
				if (null != pageBean)
					contents = pageBean.getList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contents;
	}

	/**
	 * 第一次加载 没有数据 加载中 错误提醒 数据显示
	 */
	private void firstLoadData(final boolean forceRefresh) {
		// Before onCreateView has run, the call does nothing, so an early callBack has no effect
		// and must be sent again.
		if (null == loadView || null == gridView)
			return;
		showLoadView();
		loadDataByNet(forceRefresh, new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				// Clears the flag that loadDataByNet set; otherwise every later request would be
				// dropped.
				isLoading = false;
				List<DownloadFile> temp = parseData(response);
				if (null == temp) {// 异常 用现实异常
					showExceptionView();
				} else if (temp.size() == 0) {// 没数据显示没数据
					showNoDataView();
				} else {
					// 显示加载
					inited = true;
					gameItems.clear();
					gameItems.addAll(temp);
					setVisible(true, false);// 显示数据 不用显示异常
					updateAdapter();
				}
			}

			@Override
			public void onFailure(Context context, Throwable error,
					String content) {
				isLoading = false;
				showExceptionView();
			}
		});
	}

	public GridView getGridView() {
		return gridView;
	}

	private void updateAdapter() {
		DownloadUtils.onAbsListViewLoadDataSuccessed(getActivity(), mFragment,
				gridView, adapter, gameItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	class GameListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return null == gameItems ? 0 : gameItems.size();
		}

		@Override
		public Object getItem(int position) {
			return gameItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply row positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row gets a ViewHolder stored as its tag; a recycled row reuses its holder, so
			// each child view is looked up only once per row view.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = holder.getView();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DownloadFile item = gameItems.get(position);
			setItem(holder, item);
			return convertView;
		}

		class ViewHolder {
			private View view;
			private RecyclingImageView icon;
			private TextView gameName;
			private RatingBar gameScore;
			private TextView gameType;
			private TextView downCount;
			private DownloadProgressBar downLoad;

			/**
			 * Inflates lazily. Each getter below finds its child on first use and caches it in the
			 * matching field.
			 */
			public View getView() {
				if (null == view) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.recommened_game_item, null);
				}
				return view;
			}

			public RecyclingImageView getGameImg() {
				if (null == icon) {
					icon = (RecyclingImageView) getView().findViewById(
							R.id.recommened_game_iv_img);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon
							.getLayoutParams();
					// The icon is a square three quarters of a quarter of the screen width; for
					// example, with Env.screenWidth 1080, integer division gives 270, times 0.75
					// is 202.5, truncated to 202.
					params.width = (int) (Env.screenWidth / 4 * 0.75);
					params.height = params.width;
					icon.setLayoutParams(params);
				}
				return icon;
			}

			public TextView getGameNameView() {
				if (null == gameName) {
					gameName = (TextView) getView().findViewById(
							R.id.recommened_game_tv_name);
				}
				return gameName;
			}

			public RatingBar getGameScoreView() {
				if (null == gameScore) {
					gameScore = (RatingBar) getView().findViewById(
							R.id.recommened_game_rt_scrore);
				}
				return gameScore;
			}

			public TextView getGameTypeView() {
				if (null == gameType) {
					gameType = (TextView) getView().findViewById(
							R.id.recommened_game_tv_type);
				}
				return gameType;
			}

			public TextView getGameDownNumsView() {
				if (null == downCount) {
					downCount = (TextView) getView().findViewById(
							R.id.recommened_game_tv_download_nums);
				}
				return downCount;
			}

			public DownloadProgressBar getGameDownLoadView() {
				if (null == downLoad) {
					downLoad = (DownloadProgressBar) getView().findViewById(
							R.id.recommened_game_btn_download);
					downLoad.setRadius(Env.screenWidth / 10, 10);
				}
				return downLoad;
			}

		}

		/** 更新数据 **/
		private void setItem(ViewHolder holder, final DownloadFile item) {
			// A null item returns early, leaving a recycled row showing the previous item's
			// content.
			if (null == item)
				return;
			RecyclingImageView icon = holder.getGameImg();
			RatingBar gameScore = holder.getGameScoreView();
			TextView gameName = holder.getGameNameView();
			TextView downCount = holder.getGameDownNumsView();
			TextView gameType = holder.getGameTypeView();
			/** 下载进度 */
			final DownloadProgressBar downLoad = holder.getGameDownLoadView();

			if (null != downLoad) {
				// The listener is replaced on every bind, so a recycled button acts on the item it
				// currently shows.
				downLoad.setContent(item.getStatus(), item.getPercent());
				downLoad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 下载
						DownloadUtils.onClickDown(getActivity(), item, downLoad);
					}
				});
			}
			// imageFetcher is not declared in this class; when it is null, the icon is left
			// untouched and a recycled row keeps the old image.
			if (null != imageFetcher) {
				// 加载默认的圆角头像
				imageFetcher
						.setLoadingImage(R.drawable.app_default_circular);
				// 请求
				if (null == item.getAndroidIcon()
						|| "".equals(item.getAndroidIcon()))
					icon.setImageResource(R.drawable.app_default_circular);
				else
					imageFetcher.loadImage(item.getAndroidIcon(), icon);
			}

			gameScore.setRating(item.getStarCode());
			gameName.setText(item.getName());
			gameType.setText(item.getGameTypeName());
			String downnum = item.getDownCount();
			// Numeric counts are formatted by ExtTextUtils; any other value is shown raw with the
			// suffix, so a null count shows as "null次下载".
			boolean isNumber = NumberUtils.isNumber(downnum);
			if (isNumber) {
				downCount.setText(ExtTextUtils.formatGameDownCount(Integer
						.parseInt(downnum)) + "次下载");
			} else {
				downCount.setText(downnum + "次下载");
			}
		}

	}

	/** 刷新数据的接口 **/
	public interface OnGameRefreshedListener {
		public void onSuccess();

		public void onFailed();
	}

	private OnGameRefreshedListener onGameRefreshedListener;

	public void setOnGameRefreshedListener(
			OnGameRefreshedListener onGameRefreshedListener) {
		this.onGameRefreshedListener = onGameRefreshedListener;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	private void performRefreshListener(boolean isSuccess) {
		if (null != onGameRefreshedListener)
			if (isSuccess)
				onGameRefreshedListener.onSuccess();
			else
				onGameRefreshedListener.onFailed();
	}

	private void refreshData() {
		if (null == loadView || null == gridView)
			return;
		loadDataByNet(true, new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				isLoading = false;
				List<DownloadFile> temp = parseData(response);
				// Content is replaced only by a non-empty result, so a failed or empty refresh
				// never clears what is shown.
				if (null != temp && temp.size() != 0) {
					gameItems.clear();
					gameItems.addAll(temp);
					// 显示数据 不用显示异常
					setVisible(true, false);
					updateAdapter();
					performRefreshListener(true);
				} else {
					// 刷新失败 如果数据为空显示没数据 如果有数据 不改变显示
					if (gameItems.size() == 0 && null != temp && temp.size() == 0) {
						showNoDataView();
					}
					performRefreshListener(false);
				}
			}

			@Override
			public void onFailure(Context context, Throwable error,
					String content) {
				isLoading = false;
				// A network failure during refresh keeps the current view and only notifies the
				// listener.
				performRefreshListener(false);
			}
		});
	}

	private void loadDataByNet(boolean forceRefresh, AsyncDownloadUtils.JsonHttpHandler handler) {
		// A second request while one is pending is dropped; each handler's onSuccess and onFailure
		// clear the flag.
		if (isLoading)// 正在加载
			return;
		isLoading = true;
		// forceRefresh is passed through to HttpGetMethod. It is false for the first load and true
		// for a retry or a refresh.
		if (EXCELLENT.equals(mFragment)) {// 精品游戏
			HttpGetMethod.getInstance().getExcellentGameList(getActivity(),
					handler, forceRefresh);
		} else if (RECOMMENED.equals(mFragment)) {// 优秀游戏
			HttpGetMethod.getInstance().getRecommenedGameList(getActivity(),
					handler, forceRefresh);
		}
	}

	@Override
	public void callBack(Object object) {
		// Any value is ignored while a request is pending. After a successful first load, "init"
		// and null are ignored too, and only "refresh" reloads; other strings never act.
		if (isLoading)
			return;
		if ((null == object || "init".equals(object)) && !inited) {
			firstLoadData(false);
		} else if ("refresh".equals(object)) {
			refreshData();
		}
	}

}
