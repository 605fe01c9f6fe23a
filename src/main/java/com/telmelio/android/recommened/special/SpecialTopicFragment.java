/*
 * Shows special topics two per row in a pull-to-refresh list. The first load, and each retry from
 * the load view, replaces specialTopics and switches from the load view to the list. Pulling down
 * replaces the list only when the response has items, and pulling up appends the next page. All
 * loads go through loadDataByNet with the list view's current page number, parseData turns each
 * response into SpecialTopic objects, and SpecialListAdapter reads specialTopics directly, pairing
 * items 2p and 2p+1 into row p. Tapping either half opens SpecialTopicTerminalActivity with that
 * topic's id under key_id.
 */
package com.telmelio.android.recommened.special;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.model.SpecialTopic;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.common.widget.pulllistview.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 专题列表 fragment
 * 
 */
public class SpecialTopicFragment extends BaseFragment {

	private LinearLayout topBannerLeftLayout;
	private TextView tvTitle;

	private PullListView listView;
	private SpecialListAdapter adapter;

	private LoadView loadView; // 加载 view
	/**
	 * Shared by all load callbacks and the adapter; it is cleared and appended to in place and
	 * never reassigned, so the adapter keeps reading the same list.
	 */
	private List<SpecialTopic> specialTopics = new ArrayList<SpecialTopic>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it already exists when onCreateView hands it to the list view.
		adapter = new SpecialListAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the XML root are not applied.
		View view = inflater.inflate(R.layout.recommened_special_list_fragment,
				null);
		listView = (PullListView) view
				.findViewById(R.id.recommened_special_list_fragment_list);
		loadView = (LoadView) view
				.findViewById(R.id.recommened_special_list_fragment_load);
		RelativeLayout bannerRootLayout = (RelativeLayout) view
				.findViewById(R.id.app_top_banner_layout);
		// The default background is set first, then SkinUtils is given the chance to replace it
		// with the skin image of that name.
		bannerRootLayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
		SkinUtils.setSkin(getActivity(), bannerRootLayout,
				"app_top_banner_layout_bg.png");
		topBannerLeftLayout = (LinearLayout) view
				.findViewById(R.id.app_top_banner_left_layout);
		tvTitle = (TextView) view.findViewById(R.id.app_top_banner_left_text);
		tvTitle.setText("专题列表");

		listView.setTimeTag(SpecialTopicFragment.class.getName());
		listView.setPullUpEnable(true);
		listView.setPullDownEnable(true);
		listView.setAdapter(adapter);

		// Listeners are registered before the first load, so a failed first load can already be
		// retried through the load view.
		registerListener();
		// 加载数据
		firstLoadData();

		return view;
	}

	// 设置 空页面、错误页面、列表界面 的显隐
	public void setVisibility(boolean loadViewVisible, boolean listViewVisible) {
		if (loadViewVisible) {
			loadView.setVisibility(View.VISIBLE);
		} else {
			loadView.setVisibility(View.INVISIBLE);
		}
		if (listViewVisible) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 首次加载数据
	 */
	private void firstLoadData() {
		showLoadView();
		loadDataByNet(false, new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int httpStatusCode, JSONObject resp) {
				// A null result (no response or a parse failure) shows the error state, an empty
				// list shows the no-data state, and only a non-empty list replaces the data and
				// shows the list.
				List<SpecialTopic> tmpList = parseData(resp);
				if (tmpList == null) {
					showException();
				} else if (tmpList.size() == 0) {
					showNoData();
				} else {
					specialTopics.clear();
					specialTopics.addAll(tmpList);
					setVisibility(false, true);
					updateAdapter();
					// Passes the response's total and page size to the list view for its paging.
					onCalculatePageCount(resp);
				}
			}

			@Override
			public void onFailure(Context context2, Throwable error, String msg) {
				showException();
			}
		});
	}

	/**
	 * 更新 adapter
	 */
	private void updateAdapter() {
		// Reports a finished load to the list view, then redraws the rows.
		listView.onSuccessed();
		// 通知adapter数据 变化
		adapter.notifyDataSetChanged();
	}

	/**
	 * Page size sent with every request; the page number itself is kept by the list view.
	 */
	private int pageSize = 20;
	private int total = 0;

	private void showLoadView() {
		setVisibility(true, false);
		// The three flags select the load view's state; each show method sets exactly one of them
		// and hides the list.
		loadView.setVisible(true, false, false);
	}

	private void showException() {
		setVisibility(true, false);
		loadView.setVisible(false, true, false);
	}

	private void showNoData() {
		setVisibility(true, false);
		loadView.setVisible(false, false, true);
		loadView.setNoDataContent("暂无数据");
	}

	/**
	 * 解析数据
	 * 
	 * @param resp
	 * @return
	 */
	private List<SpecialTopic> parseData(JSONObject resp) {
		// Returns null when resp is null or when PageBean.parse throws or returns null; otherwise
		// whatever list the page bean holds.
		List<SpecialTopic> list = null;
		try {
			if (resp != null) {
				PageBean pageBean = PageBean.parse(resp, "result",
						SpecialTopic.class.getName());
				if (pageBean != null) {
					list = pageBean.getList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 计算分页
	 * 
	 * @param resp
	 */
	private void onCalculatePageCount(JSONObject resp) {
		try {
			if (resp == null || listView == null) {
				return;
			}
			// Parses the response a second time, here only for its total and page size; a failure
			// is just logged and paging is left unchanged.
			PageBean pageBean = PageBean.parse(resp, "result",
					SpecialTopic.class.getName());
			if (pageBean != null) {
				listView.onCalculatePageCount(pageBean.getTotal(),
						pageBean.getPageSize());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerListener() {
		listView.setOnScrollListener(onScrollListener);

		// The banner's left area acts as back by calling the hosting BaseActivity's onBackPressed.
		topBannerLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).onBackPressed();
			}
		});

		// 重新加载
		loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
			@Override
			public void reLoad() {
				// Retry repeats the full first load, showing the loading state again.
				firstLoadData();
			}
		});

		listView.setPullListener(new PullListView.PullListViewPullListener() {
			@Override
			public void onPullUp() {
				// Appends the next page; the page number sent comes from listView.getPageNo().
				loadDataByNet(false, new AsyncDownloadUtils.JsonHttpHandler() {
					@Override
					public void onSuccess(int httpStatusCode, JSONObject resp) {
						super.onSuccess(httpStatusCode, resp);
						List<SpecialTopic> list = parseData(resp);
						// Only a non-empty result is appended and paging is not recalculated here,
						// but updateAdapter runs either way, so the list view is told of a
						// successful load even when nothing arrived.
						if (list != null && list.size() > 0) {
							specialTopics.addAll(list);
							adapter.notifyDataSetChanged();
						}
						updateAdapter();
					}

					@Override
					public void onFailure(Context context2, Throwable error,
							String msg) {
						// On failure the list view is told of the error and the current items
						// stay.
						listView.onFaliured();
					}
				});
			}

			@Override
			public void onPullDown() {
				loadDataByNet(false, new AsyncDownloadUtils.JsonHttpHandler() {
					@Override
					public void onSuccess(int httpStatusCode, JSONObject resp) {
						// An empty or failed parse keeps the old items, so a refresh that returns
						// nothing does not clear the screen; paging is recalculated only when
						// items are replaced.
						List<SpecialTopic> list = parseData(resp);
						if (list != null && list.size() > 0
								&& specialTopics != null) {
							specialTopics.clear();
							specialTopics.addAll(list);
							onCalculatePageCount(resp);
						}
						updateAdapter();
					}

					@Override
					public void onFailure(Context context2, Throwable error,
							String msg) {
						listView.onFaliured();
					}
				});
			}
		});
	}

	/**
	 * 网络加载数据
	 * 
	 * @param ifResultNotEmptyClearBeforeData
	 *            是否刷新
	 */
	private void loadDataByNet(boolean ifResultNotEmptyClearBeforeData,
			AsyncDownloadUtils.JsonHttpHandler httpHandler) {
		// Every caller in this class passes false for the flag; the page number is read from the
		// list view when the request is made.
		HttpGetMethod
				.getInstance()
				.getSpecialTopics(getActivity(), httpHandler,
						ifResultNotEmptyClearBeforeData, pageSize,
						listView.getPageNo());
	}

	class SpecialListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are size / 2 rounded up: 4 topics give 2 rows, 5 give 3.
			return specialTopics == null ? 0 : specialTopics.size() % 2 == 0 ? specialTopics
					.size() / 2
					: specialTopics.size() / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			// Rows expose no item; getView reads specialTopics itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row builds both halves through the holder and stores the holder as the tag for
			// recycling.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = holder.getView();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.getLeftView();
			// Row p shows topic 2p on the left and topic 2p+1 on the right.
			final SpecialTopic lItem = specialTopics.get(position * 2);
			View rView = holder.getRightView();

			boolean rNull = false;
			int mod = specialTopics.size() % 2;
			if (mod != 0) {
				// Only with an odd count does the last row lack a right item: with 5 topics, row 2
				// gives 2*2+1 == 5, so the right half is hidden.
				if (position * 2 + 1 == specialTopics.size()) {
					rNull = true;
				}
			}
			if (!rNull) {
				final SpecialTopic rItem = specialTopics.get(position * 2 + 1);
				rView.setVisibility(View.VISIBLE);
				if (rItem != null) {
					setText(holder.getRightText(), rItem.getTitle());
					loadImage(holder.getRightImage(), rItem.getListPic());
				}
				// Click listeners are set on every bind, replacing those from the view's previous
				// row, so a recycled view opens the topic it now shows.
				holder.getRightView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rItem != null) {
							Bundle bundle = new Bundle();
							bundle.putString("key_id", rItem.getId());
							IntentUtils
									.startActivity(
											getActivity(),
											SpecialTopicTerminalActivity.class,
											bundle);
						}
					}
				});
			} else {
				// INVISIBLE keeps the right half's width, so a lone left item stays at half the
				// screen.
				rView.setVisibility(View.INVISIBLE);
			}
			// A null topic leaves the recycled half's old text and image in place, and its click
			// does nothing.
			if (lItem != null) {
				setText(holder.getLeftText(), lItem.getTitle());
				loadImage(holder.getLeftImage(), lItem.getListPic());
			}
			holder.getLeftView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lItem != null) {
						Bundle bundle = new Bundle();
						bundle.putString("key_id", lItem.getId());
						IntentUtils
								.startActivity(getActivity(),
										SpecialTopicTerminalActivity.class,
										bundle);
					}
				}
			});
			return convertView;
		}

		/**
		 * Null text clears the view instead of leaving a recycled row's old title.
		 */
		private void setText(TextView v, String text) {
			if (v != null) {
				if (text != null) {
					v.setText(text);
				} else {
					v.setText("");
				}
			}
		}

		private void loadImage(ImageView view, String url) {
			// With no url the image view keeps whatever it showed before.
			if (view == null || url == null) {
				return;
			}
			// The loading placeholder is set before each request.
			imageFetcher
					.setLoadingImage(R.drawable.app_default_circular);
			imageFetcher.loadImage(url, view);
		}

		class ViewHolder {
			private View view;
			private RecyclingImageView leftImage;
			private RecyclingImageView rightImage;
			private TextView leftText;
			private TextView rightText;
			private View leftView;
			private View rightView;

			public View getLeftView() {
				// Each half is inflated once per holder from the same item layout and reused after
				// that.
				if (leftView == null) {
					leftView = LayoutInflater.from(getActivity()).inflate(
							R.layout.recommened_special_list_item, null);
				}
				return leftView;
			}

			public View getRightView() {
				if (rightView == null) {
					rightView = LayoutInflater.from(getActivity()).inflate(
							R.layout.recommened_special_list_item, null);
				}
				return rightView;
			}

			public View getView() {
				if (view == null) {
					// Builds the row as a horizontal LinearLayout filling the list width; both
					// halves share one params object with width Env.screenWidth / 2 and weight 1.
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					layout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.FILL_PARENT, 1F);
					lp.width = Env.screenWidth / 2;
					getLeftView().setLayoutParams(lp);
					getRightView().setLayoutParams(lp);
					// Uses the fields directly because the getLeftView and getRightView calls
					// above have just created them.
					layout.addView(leftView);
					layout.addView(rightView);
					view = layout;
				}
				return view;
			}

			public RecyclingImageView getLeftImage() {
				if (leftImage == null) {
					leftImage = (RecyclingImageView) getLeftView()
							.findViewById(
									R.id.recommened_special_list_item_iv_image);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftImage
							.getLayoutParams();
					// The image is half the screen wide and half that tall, so on a 1080 px screen
					// it is 540 by 270; the cast requires the image's parent in the item layout to
					// be a LinearLayout.
					lp.width = Env.screenWidth / 2;
					lp.height = lp.width / 2;
					leftImage.setLayoutParams(lp);
				}
				return leftImage;
			}

			public RecyclingImageView getRightImage() {
				if (rightImage == null) {
					rightImage = (RecyclingImageView) getRightView()
							.findViewById(
									R.id.recommened_special_list_item_iv_image);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightImage
							.getLayoutParams();
					// Same 2:1 sizing as the left image.
					lp.width = Env.screenWidth / 2;
					lp.height = lp.width / 2;
					rightImage.setLayoutParams(lp);
				}
				return rightImage;
			}

			public TextView getLeftText() {
				// Looked up once and cached like the other holder views.
				if (leftText == null) {
					leftText = (TextView) getLeftView().findViewById(
							R.id.recommened_special_list_item_tv_name);
				}
				return leftText;
			}

			public TextView getRightText() {
				if (rightText == null) {
					rightText = (TextView) getRightView().findViewById(
							R.id.recommened_special_list_item_tv_name);
				}
				return rightText;
			}
		}
	}
}
