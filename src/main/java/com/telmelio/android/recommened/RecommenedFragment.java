/*
 * Builds a home screen that combines a top banner with search and QR buttons, an auto-playing
 * focus carousel, a horizontal strip of special-topic images and a two-tab pager of game-list
 * fragments inside a pull-to-refresh scroll view. The focus and special lists come from one
 * network request and are cached, so a recreated view is rebound from them instead of refetching.
 * A pull sets the refresh flag, refetches the lists and asks the current game list to refresh.
 * That list reports back through onSuccess or onFailed, which stop the pull indicator and clear
 * the flag. After the first layout, the pager is sized to fill what remains below the banner and
 * indicator. A full-screen guide image is overlaid until tapped, and the tap is saved in shared
 * preferences.
 */
package com.telmelio.android.recommened;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.base.ScrollFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.JumpProtocol;
import com.telmelio.android.common.model.FocusAndSpecial;
import com.telmelio.android.common.model.FocusMap;
import com.telmelio.android.common.model.SpecialMap;
import com.telmelio.android.common.tdcode.MipcaActivityCapture;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.FocusMapView;
import com.telmelio.android.common.widget.HorizontalListView;
import com.telmelio.android.common.widget.PullToRefreshPinnedHeaderScrollView;
import com.telmelio.android.common.widget.pagerindicator.TabPageIndicator;
import com.telmelio.android.recommened.search.SearchActivity;
import com.telmelio.android.recommened.special.SpecialTopicActivity;
import com.telmelio.android.recommened.special.SpecialTopicTerminalActivity;
import com.telmelio.android.recommened.widget.MViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as the page-change listener of the tab indicator and as the refresh listener of every
 * game-list fragment the pager adapter creates or restores.
 */
public class RecommenedFragment extends ScrollFragment implements ViewPager.OnPageChangeListener,
		RecommenedGameListFragment.OnGameRefreshedListener {
	/**
	 * Posts the delayed first selection of page 0 from onCreateView.
	 */
	private Handler handler = new Handler();
	private View rootView;

	private ViewGroup topBannerLayout;

	private PullToRefreshPinnedHeaderScrollView pullToRefreshPinnedHeaderScrollView;

	private TabPageIndicator indicatorView;
	private HorizontalListView hListView;
	private TextView tvViewMoreSpecial;
	private LinearLayout topicLoadView;
	private FocusMapView focusMapView;
	private MViewPager gameListPager;

	/**
	 * Both lists are replaced on each successful fetch; while either is null, onCreateView fetches
	 * again instead of rebinding.
	 */
	private List<FocusMap> focusMaps;
	private List<SpecialMap> specialTopics;

	private LinearLayout topBannerSearchLayout;
	private ImageButton btnTopBannerQR;

	/**
	 * One slot per tab, seeded with two nulls in onCreate; the pager adapter fills a slot when it
	 * creates or restores that tab's fragment, and the slot count is the tab count.
	 */
	private List<RecommenedGameListFragment> gameListPagerFraments;
	private GamePagerAdapter adapter;

	/**
	 * Passed as the type argument to each game-list fragment, matched to the titles by page index.
	 */
	private String[] types = { "excellent", "recommened" };

	private SpecialMapAdapter specialMapAdapter;

	/**
	 * 专题的高度和宽度
	 */
	private int specialTopicsHeight = (int) (Env.screenWidth / 2.5f / 0.61538464f * 0.3846154f);
	/**
	 * Width is the screen width divided by 2.5, and the height line above scales that by 0.3846154
	 * / 0.61538464, so a 1000-pixel-wide screen gives 400 wide by about 250 high; both are
	 * computed at construction, so Env.screenWidth must already be set by then.
	 */
	private int specialTopicsWidth = (int) (Env.screenWidth / 2.5f);

	/**
	 * Kept from the latest onCreateView so the special-topic view holders can inflate their items.
	 */
	private LayoutInflater inflater;

	/**
	 * The preferences file is named after this class's simple name and holds one boolean under
	 * this key.
	 */
	private static final String guideKey = "firstIn";
	private static final String guideName = RecommenedFragment.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No pull is active at start, so the first page selection sends callBack(null).
		refresh = false;
		String[] titles = { "优秀新游", "编辑推荐" };
		gameListPagerFraments = new ArrayList<RecommenedGameListFragment>();
		// Two null slots make getCount report two tabs before any fragment exists.
		gameListPagerFraments.add(null);
		gameListPagerFraments.add(null);
		adapter = new GamePagerAdapter(getChildFragmentManager(), titles);

		specialMapAdapter = new SpecialMapAdapter();
		// isFirstIn returns the saved flag, which only setIsGuided sets to true, so the overlay is
		// added while no tap has been saved yet.
		if (!isFirstIn())
			addGuideImage();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated tree is kept in rootView and reused for later view creations, so listeners
		// and adapters are wired only once per fragment instance.
		if (rootView == null) {
			// Inflating through a clone bound to the indicator theme applies its styles to the
			// main layout, while the banner below uses the plain inflater.
			ContextThemeWrapper themeWrapper = new ContextThemeWrapper(
					getActivity(), R.style.Theme_PageIndicatorDefaults);
			LayoutInflater localLayoutInflater = inflater
					.cloneInContext(themeWrapper);
			rootView = localLayoutInflater.inflate(
					R.layout.recommened_fragment, null);

			topBannerLayout = (ViewGroup) rootView
					.findViewById(R.id.recommened_main_top_banner_layout);

			View topBanner = inflater.inflate(
					R.layout.recommened_top_banner_layout, null);

			RelativeLayout rootBanner = (RelativeLayout) topBanner
					.findViewById(R.id.recommened_top_banner_root_layout);
			SkinUtils.setSkin(getActivity(), rootBanner,
					"recommened_top_banner_bg.png");
			// Clearing the container first keeps exactly one banner inside it.
			topBannerLayout.removeAllViews();
			topBannerLayout.addView(topBanner, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			topBannerSearchLayout = (LinearLayout) topBanner
					.findViewById(R.id.recommened_top_banner_layout_search);

			// The QR button is looked up through the container, which now holds the banner.
			btnTopBannerQR = (ImageButton) topBannerLayout
					.findViewById(R.id.recommened_top_banner_ib_qr);

			pullToRefreshPinnedHeaderScrollView = (PullToRefreshPinnedHeaderScrollView) rootView
					.findViewById(R.id.recommened_main_sv);

			indicatorView = (TabPageIndicator) rootView
					.findViewById(R.id.recommened_fragment_indicator);

			hListView = (HorizontalListView) rootView
					.findViewById(R.id.recommened_main_hv_special);

			gameListPager = (MViewPager) rootView
					.findViewById(R.id.recommened_main_vp_game);

			tvViewMoreSpecial = (TextView) rootView
					.findViewById(R.id.recommened_main_tv_viewMore);

			topicLoadView = (LinearLayout) rootView
					.findViewById(R.id.recommened_main_load_special);

			focusMapView = (FocusMapView) rootView
					.findViewById(R.id.recommened_main_fv_focus);

			LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) focusMapView
					.getLayoutParams();
			// The carousel is half as tall as the screen is wide, e.g. 540 pixels on a
			// 1080-pixel-wide screen.
			topLayoutParams.height = Env.screenWidth / 2;
			focusMapView.setLayoutParams(topLayoutParams);

			initSpecialTopics();
			initGameList();
			registerListener();
			// After 300 ms the first tab is treated as selected, so its fragment, if the pager has
			// created it by then, gets its callBack; firstSwitch keeps this call from recording
			// the Mofang switching event.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onPageSelected(0);
				}
			}, 300);
		} else {
			// A reused view may still be attached to the previous container, and Android lets a
			// view have only one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// Cached lists are rebound without a request; otherwise a non-refresh fetch loads them.
		if (focusMaps != null && specialTopics != null) {
			initFocusMap();
			updateSpecialTopics();
		} else {
			getDataFromNet(false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pullToRefreshPinnedHeaderScrollView
				.setTimeTag(RecommenedFragment.class.getName());
		pullToRefreshPinnedHeaderScrollView
				.setEnablePullRefresh(true);
		// Measuring runs here because getView() returns the view only after onCreateView has
		// returned.
		measureContent();
	}

	/**
	 * True from a pull until the current game list reports success or failure; while set, page
	 * selection asks the newly shown tab to refresh too.
	 */
	private boolean refresh;

	private void registerListener() {
		focusMapView
				.setOnFocusMapItemClickListener(new FocusMapView.OnFocusMapItemClickListener() {

					@Override
					public void onItemClick(int position, FocusMap focusMap) {
						JumpProtocol.onJump(getActivity(), focusMap);
					}
				});
		pullToRefreshPinnedHeaderScrollView
				.setOnPullToReFreshListener(new PullToRefreshPinnedHeaderScrollView.OnPullToReFreshListener() {

					@Override
					public void onReFresh() {
						refresh = true;
						getDataFromNet(true);
						// The list data and the visible game tab are refreshed together; a tab
						// whose slot is still null is skipped.
						RecommenedGameListFragment f = gameListPagerFraments
								.get(gameListPager.getCurrentItem());
						if (f != null) {
							f.callBack("refresh");
						}
					}
				});
		indicatorView.setOnPageChangeListener(this);
		tvViewMoreSpecial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.startActivity(getActivity(),
						SpecialTopicActivity.class, null);
			}
		});
		btnTopBannerQR.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.startActivity(getActivity(),
						MipcaActivityCapture.class, null);
			}
		});
		topBannerSearchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtils.startActivity(getActivity(),
						SearchActivity.class, null);
			}
		});

	}

	private void stopPlayFocus() {
		if (focusMapView != null) {
			focusMapView.stopPlayFocusMap();
		}
	}

	/**
	 * The overlay is added to the FrameLayout that holds the content view, so it covers the
	 * content; if that parent is missing or not a FrameLayout, no guide is shown.
	 */
	private void addGuideImage() {
		View root = getActivity().getWindow().getDecorView()
				.findViewById(R.id.content);
		if (root != null) {
			ViewParent viewParent = root.getParent();
			if (viewParent != null && viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				final ImageView guideImage = new ImageView(getActivity());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(params);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				guideImage.setImageResource(R.drawable.recommend_iv_guide_image);
				// Tapping removes the overlay and saves the flag, so later onCreate calls skip the
				// guide.
				guideImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						setIsGuided();
					}
				});
				frameLayout.addView(guideImage);
			}
		}
	}

	private void setIsGuided() {
		// Mode 0 opens a private preferences file; commit writes the flag synchronously.
		SharedPreferences sf = getActivity().getSharedPreferences(guideName, 0);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean(guideKey, true);
		editor.commit();
	}

	/**
	 * Returns the saved flag, false until the guide has been tapped away.
	 */
	private boolean isFirstIn() {
		SharedPreferences sf = getActivity().getSharedPreferences(guideName, 0);
		return sf.getBoolean(guideKey, false);
	}

	private void initGameList() {
		gameListPager.setAdapter(adapter);
		indicatorView.setViewPager(gameListPager);
		indicatorView.setOnPageChangeListener(this);
	}

	/**
	 * The flag is passed to the request as given; the fields are replaced only when parsing yields
	 * an object, and the views are updated and the loading view hidden only when both lists are
	 * present. On failure the fields keep their previous lists.
	 */
	private void getDataFromNet(boolean refresh) {
		HttpGetMethod.getInstance().getFocusAndSpecial(getActivity(),
				new AsyncDownloadUtils.JsonHttpHandler() {
					public void onSuccess(int statusCode,
							JSONArray jsonObject) {
						super.onSuccess(statusCode, jsonObject);
						FocusAndSpecial fas = FocusAndSpecial.parse(jsonObject);
						if (fas != null) {
							focusMaps = fas.getFocusMap();
							specialTopics = fas.getSpecialMaps();
							if (focusMaps != null && specialTopics != null) {
								initFocusMap();
								updateSpecialTopics();
								setLoadViewVisible(false);
							}
						}

					}

					public void onFailure(Context context, Throwable error,
							String content) {

						super.onFailure(context, error, content);
					};

				}, refresh);
	}

	private void initFocusMap() {
		focusMapView.setFocusMapData(focusMaps, imageFetcher);
	}

	/**
	 * True shows the special-topic loading view; false removes it from the layout.
	 */
	private void setLoadViewVisible(boolean topic) {
		if (topic) {
			topicLoadView.setVisibility(View.VISIBLE);
		} else {
			topicLoadView.setVisibility(View.GONE);
		}
	}

	/**
	 * Zero means the content has not been measured yet.
	 */
	private int contentHeight;

	private void measureContent() {
		final View view = getView();
		// Once a height is stored, later calls do nothing.
		if (contentHeight == 0) {
			if (view == null)
				return;
			// Heights are 0 before layout, so the listener waits for the first global layout,
			// removes itself so it runs once, then sizes the pager.
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					contentHeight = view.getHeight();
					ViewTreeObserver vto = view.getViewTreeObserver();
					vto.removeGlobalOnLayoutListener(this);
					beginMeasure(view);
				}
			});
		}
	}

	/**
	 * The pager gets the height left after the banner and indicator, e.g. 1800 - 200 - 120 = 1480
	 * pixels; a missing banner counts as 0.
	 */
	private void beginMeasure(View view) {
		View topBanner = view
				.findViewById(R.id.recommened_main_top_banner_layout);
		contentHeight = view.getHeight();
		int indicatorHeight = indicatorView.getHeight();
		int topBannerHeight = topBanner == null ? 0 : topBanner.getHeight();
		int viewHeight = contentHeight - topBannerHeight
				- indicatorHeight;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gameListPager.getLayoutParams();
		params.height = viewHeight;
		gameListPager.setLayoutParams(params);
	}

	private void initSpecialTopics() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hListView
				.getLayoutParams();
		// The strip is as tall as one special-topic image.
		params.height = specialTopicsHeight;
		hListView.setLayoutParams(params);
		hListView.setAdapter(specialMapAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Wrapping by the list size keeps the index in range, e.g. position 5 with 3
				// topics gives index 2.
				SpecialMap s = specialTopics.get(position
						% specialTopics.size());
				if (s != null) {
					Bundle b = new Bundle();
					b.putString("key_id", s.getId());
					IntentUtils
							.startActivity(getActivity(),
									SpecialTopicTerminalActivity.class, b);
				}
			}
		});
		// Records a Mofang slide event when a touch ends or is cancelled; returning false leaves
		// the touch to the list, so scrolling and clicks still work.
		hListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Mofang.onEvent(getActivity(), "topic_slide");
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * The adapter reads specialTopics directly, so notifying it is enough to show newly fetched
	 * topics.
	 */
	private void updateSpecialTopics() {
		specialMapAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The carousel plays only while the fragment is resumed; onPause stops it.
		beginToPlayFocus();
		Mofang.onResume(getActivity(), "首页");
	}

	private void beginToPlayFocus() {
		if (focusMapView != null) {
			focusMapView.startPlayFocusMap();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(getActivity());
		stopPlayFocus();
	}

	/**
	 * Reports true when the current tab's grid shows its first row, and also snaps that grid to
	 * position 0; a tab whose grid is null reports false.
	 */
	@Override
	protected boolean isAtTop() {
		boolean isAtTop = false;
		if (gameListPagerFraments != null) {
			GridView lv = gameListPagerFraments.get(
					gameListPager.getCurrentItem()).getGridView();
			if (lv != null) {
				if (lv.getFirstVisiblePosition() == 0) {
					lv.setSelection(0);
					isAtTop = true;
				}
			}
		}
		return isAtTop;
	}

	@Override
	protected PullToRefreshPinnedHeaderScrollView getScrollView() {
		return pullToRefreshPinnedHeaderScrollView;
	}

	@Override
	protected View getIndicatorView() {
		return indicatorView;
	}

	/**
	 * Keeps the first selection, which comes from the delayed call in onCreateView, from recording
	 * the switching event.
	 */
	boolean firstSwitch = true;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Fragment fragment = gameListPagerFraments.get(position);
		if (fragment != null) {
			if (fragment instanceof FragmentInterface) {
				// During a pull, the newly shown tab is told to refresh; otherwise it gets
				// callBack(null).
				if (refresh) {
					((FragmentInterface) fragment).callBack("refresh");
				} else {
					((FragmentInterface) fragment).callBack(null);
				}
			}
		}
		if (!firstSwitch && getActivity() != null) {
			Mofang.onEvent(getActivity(), "app_recommend_switching");
		}
		firstSwitch = false;
	}

	/**
	 * Called by a game-list fragment when its refresh ends; stopRefresh gets true here and false
	 * in onFailed, and both clear the refresh flag.
	 */
	@Override
	public void onSuccess() {
		pullToRefreshPinnedHeaderScrollView.stopRefresh(true);
		refresh = false;
	}

	@Override
	public void onFailed() {
		pullToRefreshPinnedHeaderScrollView.stopRefresh(false);
		refresh = false;
	}

	/**
	 * Creates one game-list fragment per slot and keeps the slots in gameListPagerFraments
	 * pointing at the live fragments.
	 */
	class GamePagerAdapter extends FragmentPagerAdapter {
		private String[] titles;

		public GamePagerAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			// A filled slot is returned as is; a new fragment gets its type by position, e.g.
			// position 1 gets the second entry of types, and this fragment as its refresh
			// listener.
			RecommenedGameListFragment f = gameListPagerFraments.get(position);
			if (f == null) {
				Bundle b = new Bundle();
				b.putString("type", types[position % types.length]);
				f = (RecommenedGameListFragment) Fragment.instantiate(
						getActivity(),
						RecommenedGameListFragment.class.getName(), b);
				f.setOnGameRefreshedListener(RecommenedFragment.this);
				gameListPagerFraments.set(position, f);
			}
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The fragment manager may hand back a fragment it already holds without calling
			// getItem, e.g. after the parent is recreated; re-registering the listener and storing
			// it keeps the slot current.
			RecommenedGameListFragment f = (RecommenedGameListFragment) super
					.instantiateItem(container, position);
			f.setOnGameRefreshedListener(RecommenedFragment.this);
			gameListPagerFraments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			// The tab count follows the slot list, which onCreate sizes to two.
			return gameListPagerFraments == null ? 0 : gameListPagerFraments
					.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length];
		}

	}

	/**
	 * Supplies one image per special topic; getItem and getItemId return fixed values, and clicks
	 * are resolved by position in initSpecialTopics.
	 */
	class SpecialMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return specialTopics == null ? 0 : specialTopics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row creates a holder that inflates the item and is stored as the tag; a
			// recycled row reuses its holder and its already sized image view.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = holder.getView();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RecyclingImageView imageView = holder.getImageView();
			SpecialMap specialMap = specialTopics.get(position);
			// The placeholder is set before each load; a null topic or a null picture URL leaves
			// the image view without a new load.
			imageFetcher.setLoadingImage(R.drawable.app_default_circular);
			if (specialMap != null) {
				String url = specialMap.getPic();
				if (url != null) {
					imageFetcher.loadImage(url, imageView);
				}
			}
			return convertView;
		}

		/**
		 * Inflates the item and finds its image lazily, sizing the image once to the special-topic
		 * width and height.
		 */
		class ViewHolder {
			private View view;
			private RecyclingImageView imageView;

			public View getView() {
				if (view == null) {
					view = inflater
							.inflate(
									R.layout.recommened_special_images_list_item,
									null);
				}
				return view;
			}

			public RecyclingImageView getImageView() {
				if (imageView == null) {
					imageView = (RecyclingImageView) getView().findViewById(
							R.id.recommened_special_images_list_item_image);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView
							.getLayoutParams();
					params.width = specialTopicsWidth;
					params.height = specialTopicsHeight;
					imageView.setLayoutParams(params);
				}
				return imageView;
			}
		}

	}
}
