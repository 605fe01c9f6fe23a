/*
 * Shows one special topic and the games it contains. onCreate reads the topic id from the "key_id"
 * argument, and onCreateView builds the views, which starts the network load. The JSON reply is
 * parsed into SpecialTopicTerminal objects, and only the first one fills the banner, title, intro
 * and game grid. The fragment and its inner adapter share the games list; the adapter binds rows
 * from it and the click handler resolves taps against it. The visible area switches between the
 * LoadView states and the scrolling content, and a reload from the LoadView repeats the same
 * request with isReload set to true.
 */
package com.telmelio.android.recommened.special;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadProgressBar;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.Game;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.model.SpecialTopicTerminal;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.ExtTextUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.NumberUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;
import com.telmelio.android.recommened.widget.FillContentGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialTopicTerminalFragment extends BaseFragment {

	/**
	 * Sent as the id of the detail request; it is null or empty when hasException is set.
	 */
	private String specialId;
	private SpecialTopicTerminal terminal;

	/**
	 * Backing list shared with SpecialGameAdapter and the item-click listener; it is refilled in
	 * place on each successful load.
	 */
	private List<DownloadFile> games = new ArrayList<DownloadFile>();

	private LoadView loadView;

	private TextView listException;
	private TextView title;
	private TextView content;

	private RecyclingImageView bannerImage;

	/**
	 * Set only in onCreate, when arguments are missing or the id is empty; initViewWithParent
	 * reads it once to skip the network call entirely.
	 */
	private boolean hasException;
	private SpecialGameAdapter adapter;

	private FillContentGridView gridView;

	private ScrollView scrollView;
	private LinearLayout topBannerLeftLayout;
	private TextView tvViewTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle == null) {
			hasException = true;
		} else {
			specialId = bundle.getString("key_id");
			if (specialId == null || specialId.isEmpty()) {
				hasException = true;
			}
		}

		// Created before any view exists so initViewWithParent can attach it to the grid. It holds
		// no data of its own and reads games directly.
		adapter = new SpecialGameAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.recommened_special_terminal_fragment, null);

		// initViewWithParent assigns every view field (and may start loading) before
		// registerListener uses gridView, topBannerLeftLayout and loadView.
		initViewWithParent(view);

		registerListener();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Forces every visible row to rebind, so each row reads its game's current status and
		// percent again.
		if (adapter != null && gridView != null) {
			adapter.notifyDataSetChanged();
		}

	}

	private void initViewWithParent(View parent) {

		tvViewTitle = (TextView) parent.findViewById(R.id.app_top_banner_left_text);
		tvViewTitle.setText("专题");


		RelativeLayout bannerRootLayout = (RelativeLayout) parent.findViewById(R.id.app_top_banner_layout);
		bannerRootLayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
		SkinUtils.setSkin(getActivity(), bannerRootLayout, "app_top_banner_layout_bg.png");

		topBannerLeftLayout = (LinearLayout) parent.findViewById(R.id.app_top_banner_left_layout);

		title = (TextView) parent
				.findViewById(R.id.recommened_special_terminal_fragment_tv_title);
		content = (TextView) parent
				.findViewById(R.id.recommened_special_terminal_fragment_tv_content);
		loadView = (LoadView) parent
				.findViewById(R.id.recommened_special_terminal_fragment_load);

		gridView = (FillContentGridView) parent
				.findViewById(R.id.recommened_special_terminal_fragment_list);

		bannerImage = (RecyclingImageView) parent
				.findViewById(R.id.recommened_special_terminal_fragment_iv_banner);
		// Makes the banner half as tall as the screen is wide, e.g. 1080 wide gives 540 tall. The
		// cast requires the banner's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
		lp.height = Env.screenWidth / 2;
		bannerImage.setLayoutParams(lp);

		listException = (TextView) parent
				.findViewById(R.id.recommened_special_terminal_fragment_list_exception);

		scrollView = (ScrollView) parent
				.findViewById(R.id.recommened_special_terminal_fragment_scrollView);

		gridView.setAdapter(adapter);

		if (hasException) {
			showException();
		} else {
			loadDataByNet(false);
		}
	}

	/**
	 * Hides the content and leaves the LoadView in the state chosen by its second flag; a reload
	 * from there calls loadDataByNet(true).
	 */
	private void showException() {
		setVisibility(true, false);
		loadView.setVisible(false, true, false);
	}

	/**
	 * INVISIBLE rather than GONE, so the hidden view still takes its space in the layout.
	 */
	private void setListExceptionVisibility(boolean visibleList,
			boolean visibleException) {
		if (visibleException) {
			listException.setVisibility(View.VISIBLE);
		} else {
			listException.setVisibility(View.INVISIBLE);
		}
		if (visibleList) {
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.INVISIBLE);
		}
	}

	private void setVisibility(boolean loadView, boolean scrollView) {

		if (loadView) {
			this.loadView.setVisibility(View.VISIBLE);
		} else {
			this.loadView.setVisibility(View.INVISIBLE);
		}
		if (scrollView) {
			this.scrollView.setVisibility(View.VISIBLE);
		} else {
			this.scrollView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * isReload is passed through to getSpecialDetail: false on first display, true when the
	 * LoadView reload listener fires.
	 */
	private void loadDataByNet(boolean isReload){
		setVisibility(true, false);
		loadView.setVisible(true, false, false);

		HttpGetMethod.getInstance().getSpecialDetail(getActivity(), specialId,new AsyncDownloadUtils.JsonHttpHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject jo) {
				// Null JSON, a null page or a null list each end in the exception view, while an
				// empty list shows the no-data view. Only the first parsed terminal is used.
				if (jo == null) {
					showException();
					return;
				}
				try {
					PageBean pageBean = PageBean.parse(jo, "result",
							SpecialTopicTerminal.class.getName());
					if (pageBean == null) {
						showException();
						return;
					}

					List<SpecialTopicTerminal> terminals = (List<SpecialTopicTerminal>) pageBean.getList();
					if (terminals == null) {
						showException();
						return;
					}
					if (terminals.size() == 0) {
						showNoDataView();
						return;
					}

					terminal = terminals.get(0);

					if (terminal == null) {
						showException();
						return;
					}

					// Content becomes visible before the game list is checked, so a topic with no
					// games still shows its banner, title and intro above the empty-list message.
					setVisibility(false, true);

					downLoadImage(terminal.getBanner(), bannerImage);
					setText(terminal.getTitle(), title);
					String text = terminal.getIntro();
					if (text != null) {
						// Intro is treated as HTML; a null intro leaves the previous text.
						content.setText(ExtTextUtils.parseHtmlText(text));
					}

					List<DownloadFile> listGames = terminal.getGames();
					if (listGames == null || listGames.size() == 0) {
						// 提示暂无数据
						setListExceptionVisibility(false, true);
						return;
					}
					setListExceptionVisibility(true, false);
					// Replacing the contents instead of reassigning the field keeps the adapter
					// and the click listener on the same list object.
					games.clear();
					games.addAll(listGames);
					adapter.notifyDataSetChanged();
					DownloadUtils.onAbsListViewLoadDataSuccessed(getActivity(),
							SpecialTopicTerminalFragment.class.getName(), gridView,
							adapter, games);
				} catch (Exception e) {
					e.printStackTrace();
					showException();
					return;
				}

			}

			@Override
			public void onFailure(Context context, Throwable error, String content) {
				showException();
			}
		}, isReload);
	}
	
	private void showNoDataView(){
		// Same layout switch as showException, but the LoadView shows its no-data state with a
		// fixed message.
		setVisibility(true, false);
		loadView.setVisible(false, false, true);
		loadView.setNoDataContent("暂无数据");
	}

	private void registerListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards the modulo below against dividing by zero when no games have loaded yet.
				if (games == null || games.size() == 0) {
					return;
				}
				// The modulo keeps the index in range, e.g. position 7 with 5 games reads index 2.
				// Each entry is cast to Game, so entries must be Game instances or the cast
				// throws.
				Game game = (Game) games.get(position % games.size());
				if (game == null) {
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("key_id", game.getId());

				IntentUtils.startSameActivity(getActivity(),
						GameTerminalActivity.class, bundle);

			}
		});
		
		// The left banner area acts as a back button; this requires the hosting activity to be a
		// BaseActivity.
		topBannerLeftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).onBackPressed();
			}
		});
		
		loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
			
			@Override
			public void reLoad() {
				loadDataByNet(true);
			}
		});
	}

	private void downLoadImage(String url, ImageView view) {
		// imageFetcher comes from BaseFragment; while it is null, images are silently skipped. The
		// loading placeholder is set before every load.
		if (view == null || imageFetcher == null || url == null) {
			return;
		}
		imageFetcher.setLoadingImage(R.drawable.app_default_circular);
		imageFetcher.loadImage(url, view);
	}

	private void setText(String text, TextView view) {
		// A null text leaves whatever the view already shows.
		if (view == null || text == null) {
			return;
		}
		view.setText(text);
	}

	private class SpecialGameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return games == null ? 0 : games.size();
		}

		@Override
		public Object getItem(int position) {
			return games.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Standard holder reuse: a new row stores its holder as the tag, and a recycled row
			// gets it back so lookups are not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = holder.getView();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DownloadFile game = games.get(position);
			setViewItem(holder, game);
			return convertView;
		}

		private void setViewItem(final ViewHolder holder, final DownloadFile game) {
			if (game == null) {
				return;
			}
			setText(game.getName(), holder.getGameName());
			setText(game.getGameTypeName(), holder.getGameType());
			String DownCount = game.getDownCount();
			// Numeric counts go through formatGameDownCount before the suffix is added; any other
			// string is shown as it is with the suffix.
			if (NumberUtils.isNumber(DownCount)) {
				holder.getGameDownNums().setText(
						ExtTextUtils.formatGameDownCount(Integer
								.parseInt(DownCount))
								+ "次下载");
			} else {
				holder.getGameDownNums().setText(
						DownCount + "次下载");
			}

			downLoadImage(game.getAndroidIcon(), holder.getGameImg());

			// The star rating, download status and percent are set on every bind, so a recycled
			// row never keeps the values of its previous game.
			holder.getGameScore().setRating(game.getStarCode());

			holder.getGameDownLoad().setContent(game.getStatus(),
					game.getPercent());

			// A new listener is set on each bind so a recycled row downloads the game now bound to
			// it. holder.gameDownLoad is already filled by the getGameDownLoad() call above.
			holder.getGameDownLoad().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadUtils.onClickDown(getActivity(), game,
							holder.gameDownLoad);
				}
			});
		}

		class ViewHolder {
			private View view;
			private RecyclingImageView gameImg;
			private DownloadProgressBar gameDownLoad;
			private TextView gameType;
			private TextView gameName;
			private TextView gameDownNums;
			private RatingBar gameScore;

			/**
			 * Inflates the row layout lazily and only once per holder, with no parent.
			 */
			public View getView() {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.recommened_game_item, null);
				}
				return view;
			}

			public RecyclingImageView getGameImg() {
				if (gameImg == null) {
					gameImg = (RecyclingImageView) getView().findViewById(
							R.id.recommened_game_iv_img);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gameImg.getLayoutParams();
					// The division happens in integers first: 1080 / 4 = 270, then 270 * 0.75 =
					// 202.5, which becomes 202; the icon is 202 by 202.
					lp.width = (int) (Env.screenWidth / 4 * 0.75);
					lp.height = lp.width;
					gameImg.setLayoutParams(lp);
				}
				return gameImg;
			}

			public TextView getGameName() {
				if (gameName == null) {
					gameName = (TextView) getView().findViewById(
							R.id.recommened_game_tv_name);
				}
				return gameName;
			}

			public RatingBar getGameScore() {
				if (gameScore == null) {
					gameScore = (RatingBar) getView().findViewById(
							R.id.recommened_game_rt_scrore);
				}
				return gameScore;
			}

			public TextView getGameType() {
				if (gameType == null) {
					// Reads the view field directly rather than through getView(), so getView()
					// must already have run, as it does when the adapter creates the holder.
					gameType = (TextView) view
							.findViewById(R.id.recommened_game_tv_type);
				}
				return gameType;
			}

			public TextView getGameDownNums() {
				if (gameDownNums == null) {
					gameDownNums = (TextView) view
							.findViewById(R.id.recommened_game_tv_download_nums);
				}
				return gameDownNums;
			}

			public DownloadProgressBar getGameDownLoad() {
				if (gameDownLoad == null) {
					gameDownLoad = (DownloadProgressBar) view
							.findViewById(R.id.recommened_game_btn_download);
					// Corner radius follows screen width, e.g. 108 on a 1080-wide screen; set once
					// when the bar is first looked up.
					gameDownLoad.setRadius(Env.screenWidth / 10, 10);
				}
				return gameDownLoad;
			}
		}
	}
}
