/*
 * Shows a paged, pull-to-refresh list of comments for one article, whose url and title come from
 * the fragment arguments, and lets the reader reply to a comment or add support to it. onCreate
 * reads the arguments and sets a flag when either value is missing; onCreateView builds the views
 * and then shows either the no-data panel or the first load. All three loaders go through
 * loadDataByNet, which sends the shared sort flag, page size and the list view's current page
 * number, and their handlers replace or extend the comments list that the inner adapter renders.
 * Tapping a row or a quoted reply opens one shared popup window, placed by showWindow, whose
 * actions lead to the write-comment screen or to supportComment.
 */
package com.telmelio.android.information;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.model.Comment;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.CommentsUtil;
import com.telmelio.android.common.utils.ExtTextUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.OnBackKeyPressedListener;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.common.widget.comments.CommentsFloorView;
import com.telmelio.android.common.widget.comments.CommentsItemDialogWindow;
import com.telmelio.android.common.widget.comments.FloorFactory;
import com.telmelio.android.common.widget.pulllistview.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnBackKeyPressedListener so the back key can close the popup before it reaches the
 * activity.
 */
public class InformationCommentsFragment extends BaseFragment implements
		OnBackKeyPressedListener {
	private PullListView listView;
	private LoadView loadView;
	private View topBanner;
	private TextView tvWriteComment;
	private LayoutInflater inflater;
	private CommentsAdapter adapter;
	/**
	 * Backing list of CommentsAdapter; only the network handlers change it, and each change is
	 * followed by updateAdapter.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private CheckBox btnOrder;
	private View content;
	private ImageView dingAnimation;

	private String url;
	private String articleTitle;
	private CommentsItemDialogWindow window;
	private int pageNum = 1;
	/**
	 * Sent with every request; the page number itself is read from listView, not kept here.
	 */
	private int pageSize = 20;
	/**
	 * Mirrors the checked state of btnOrder; checked means ascending order.
	 */
	private boolean isAsc;
	/**
	 * True when the arguments, the url or the title are missing; onCreateView then shows the
	 * no-data panel and never sends a request.
	 */
	private boolean exception = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b == null) {
			exception = true;
		} else {
			url = b.getString("key_url");
			articleTitle = b.getString("key_title");
			if (url == null   || articleTitle == null) {
				exception = true;
			}
		}
		// Kept for ViewHolder.getView, which inflates each row with it.
		inflater = LayoutInflater.from(getActivity());
		adapter = new CommentsAdapter();
		// Created once and reused for every row; setWindowClick replaces its listener on each tap.
		window = new CommentsItemDialogWindow(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.information_article_comments_fragment, null);
		listView = (PullListView) view
				.findViewById(R.id.information_article_comments_lv);
		loadView = (LoadView) view
				.findViewById(R.id.information_article_comments_loadView);
		topBanner = view.findViewById(R.id.app_top_banner_layout);
		SkinUtils.setSkin(getActivity(), topBanner,
				"app_top_banner_layout_bg.png");
		tvWriteComment = (TextView) view
				.findViewById(R.id.information_article_comments_tv_write_comment);
		content = view.findViewById(R.id.information_article_comment_content);
		dingAnimation = (ImageView) view
				.findViewById(R.id.information_article_comments_iv_ding_animation);

		((TextView) topBanner.findViewById(R.id.app_top_banner_left_text))
				.setText("文章评论");
		listView.setPullDownEnable(true);
		listView.setPullUpEnable(true);
		listView.setTimeTag(InformationCommentsFragment.class.getName());

		// A CheckBox serves as the sort toggle; the transparent ColorDrawable(0) hides the check
		// mark, so only the background resource shows.
		btnOrder = new CheckBox(getActivity());
		ColorDrawable cd = new ColorDrawable(0);
		btnOrder.setButtonDrawable(cd);
		btnOrder.setChecked(false);
		btnOrder.setBackgroundResource(R.drawable.comment_sort_order_btn);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 10dp right margin, converted to pixels for the current screen density.
		layoutParams.rightMargin = DisplayUtils.convertDIP2PX(getActivity(),
				10.0f);
		LinearLayout topRightLayout = (LinearLayout) topBanner
				.findViewById(R.id.app_top_banner_right_layout1);
		topRightLayout.addView(btnOrder, layoutParams);

		listView.setAdapter(adapter);

		// With bad arguments there is no url to request, so the empty state is shown at once.
		if (exception) {
			showNoData();
		} else {
			firstLoadData();
		}
		registerListener();
		return view;
	}

	private void registerListener() {
		loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

			@Override
			public void reLoad() {
				// Retrying from the error panel restarts from page one with the loading panel.
				firstLoadData();
			}
		});
		tvWriteComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same guard as onCreate; the write screen needs both values.
				if (url != null  && articleTitle != null) {
					Bundle b = new Bundle();
					b.putString("key_title", articleTitle);
					b.putString("key_url", url);
					IntentUtils.startActivity(getActivity(),
							InformationWriteCommentActivity.class, b);
				} else {
					ToastUtils.show(getActivity(),
							R.drawable.app_toast_failure, "暂时无法操作");
				}

			}
		});

		topBanner.findViewById(R.id.app_top_banner_left_layout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((BaseActivity) getActivity()).onBackPressed();
					}
				});

		// Changing the sort order discards the loaded pages and reloads from page one.
		btnOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isAsc = isChecked;
				firstLoadData();
			}
		});

		// Pulling up appends the next page; pulling down reloads the current first page in place.
		listView.setPullListener(new PullListView.PullListViewPullListener() {

			@Override
			public void onPullUp() {
				loadMoreData();
			}

			@Override
			public void onPullDown() {
				refreshData();
			}
		});
	}

	/**
	 * Appends whatever page the list view currently reports; an unparseable response adds nothing,
	 * but the list is still told the pull succeeded.
	 */
	private void loadMoreData() {
		loadDataByNet(true, new AsyncDownloadUtils.JsonHttpHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (response != null) {
					List<Comment> temp = parseData(response);
					if (temp != null) {
						comments.addAll(temp);
					}
				}
				updateAdapter();
			}

			@Override
			public void onFailure(Context context, Throwable e, String content) {
				listView.onFaliured();
			}
		});
	}

	/**
	 * Replaces the list only when the response parses to a non-empty page, and recomputes the page
	 * count in that case; an empty or unparseable response keeps the old comments shown.
	 */
	private void refreshData() {
		loadDataByNet(true, new AsyncDownloadUtils.JsonHttpHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (response != null) {
					List<Comment> temp = parseData(response);
					if (temp != null && temp.size() > 0) {
						onCalculatePageCount(response);
						comments.clear();
						comments.addAll(temp);
					}
				}
				updateAdapter();
			}

			@Override
			public void onFailure(Context context, Throwable e, String content) {
				listView.onFaliured();
			}
		});
	}

	/**
	 * Resolves to exactly one state: a null or unparseable response shows the error panel, zero
	 * comments shows "暂无评论", and otherwise the list replaces the old one and becomes visible.
	 */
	private void firstLoadData() {
		showLoading();
		// loadDataByNet reads the page from listView, so without this reset a reload after paging
		// would start from a later page.
		listView.setPageNo(1);
		loadDataByNet(true, new AsyncDownloadUtils.JsonHttpHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				boolean success = true;
				if (response == null) {
					success = false;
				} else {
					List<Comment> temp = parseData(response);
					if (temp == null) {
						success = false;
					} else {
						if (temp.size() == 0) {
							showNoData();
						} else {
							onCalculatePageCount(response);
							comments.clear();
							comments.addAll(temp);
							setVisibility(false, true);
							updateAdapter();
						}
					}
				}
				if (!success) {
					showException();
				}
			}

			@Override
			public void onFailure(Context context, Throwable e, String content) {
				showException();
			}
		});
	}

	/**
	 * Ends the list view's pull state before the rows are redrawn.
	 */
	private void updateAdapter() {
		if (adapter != null) {
			listView.onSuccessed();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Page count comes from the total and page size in the response's "data" object; a parse error
	 * is printed and the previous count stays.
	 */
	private void onCalculatePageCount(JSONObject response) {
		if (response != null) {
			if (listView != null) {
				try {
					PageBean pb = PageBean.parse(response, "data",
							Comment.class.getName());
					if (pb != null) {
						listView.onCalculatePageCount(pb.getTotal(),
								pb.getPageSize());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null for a null response, a parse exception or a null PageBean; callers treat null
	 * as failure and an empty list as no comments.
	 */
	private List<Comment> parseData(JSONObject response) {
		List<Comment> data = null;
		if (response != null) {
			try {
				PageBean pb = PageBean.parse(response, "data",
						Comment.class.getName());
				if (pb != null) {
					data = pb.getList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/**
	 * Every caller passes true for cache.
	 */
	private void loadDataByNet(boolean cache, AsyncDownloadUtils.JsonHttpHandler handler) {
		HttpGetMethod.getInstance().getCommentsByIdAndUrl(getActivity(), url,
				isAsc, handler, cache, pageSize, listView.getPageNo());
	}

	/**
	 * INVISIBLE rather than GONE, so both views keep their layout space while hidden.
	 */
	private void setVisibility(boolean isShowLoadView, boolean isShowListView) {
		if (isShowListView) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.INVISIBLE);
		}

		if (isShowLoadView) {
			loadView.setVisibility(View.VISIBLE);
		} else {
			loadView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each of the three show helpers hides the list and sets exactly one of LoadView's three
	 * flags.
	 */
	private void showException() {
		setVisibility(true, false);
		loadView.setVisible(false, true, false);
	}

	private void showNoData() {
		setVisibility(true, false);
		loadView.setVisible(false, false, true);
		loadView.setNoDataContent("暂无评论");
	}

	private void showLoading() {
		setVisibility(true, false);
		loadView.setVisible(true, false, false);
	}

	/**
	 * Consumes the key only when it is BACK and the popup is open, closing it; in every other case
	 * false lets the activity handle it.
	 */
	@Override
	public boolean backPressed(int keyCode, KeyEvent event) {
		boolean key = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && window.isShowing()) {
			window.dismiss();
			key = true;
		}
		return key;
	}

	class CommentsAdapter extends BaseAdapter {
		private FloorFactory floorFactory = new FloorFactory();

		@Override
		public int getCount() {
			// The list is never reassigned, so the null check only guards a case that cannot arise
			// here.
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so the child lookups happen
			// once per row view.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = holder.getView();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CommentsFloorView floorView = holder.getFloorView();
			final Comment comment = comments.get(position);
			// A null comment, or a null field passed to setText, leaves the recycled row's
			// previous text in place.
			if (comment != null) {
				Comment reply = comment.getReplyRef();
				if (reply != null) {
					// The quoted-reply block is shown only when this comment replies to another
					// one.
					floorView.setVisibility(View.VISIBLE);
					floorView.setFloorFactory(floorFactory);
					floorView.setReplyComment(reply);
				} else {
					floorView.setVisibility(View.GONE);
				}

				setText(ExtTextUtils.parseHtmlText(comment.getContent()),
						holder.getContent());
				// Example: floor 7 is shown as "7楼".
				setText(comment.getFloor() + "楼", holder.getFloor());
				setText(comment.getNickName(), holder.getUserName());
				setText(comment.getCreateTime(), holder.getTime());
				setText(comment.getSupport(), holder.getDing());
			}
			final View finalConvertView = convertView;
			// Listeners are bound again on every call because a recycled row may now show a
			// different comment.
			floorView
					.setOnFloorViewClickListener(new CommentsFloorView.OnFloorViewClickListener() {

						@Override
						public void onClick(Comment comment, View v) {
							setWindowClick(comment);
							showWindow(v);
						}
					});
			holder.getDingButton().setClickable(true);
			holder.getDingButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					supportComment(comment);
				}
			});

			// With a quoted reply, the popup is centred on the content text instead of the whole
			// row, which also holds the quote block.
			final ViewHolder boundHolder = holder;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (comment != null) {
						setWindowClick(comment);
						Comment c = comment.getReplyRef();
						if (c != null) {
							View contentView = boundHolder.getContent();
							showWindow(contentView);
						} else {
							showWindow(finalConvertView);
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * 当顶了一条消息之后,"+1"的动画
		 */
		private void showDingAnimation() {
			// The animation is loaded fresh on each call and hides the image again when it ends,
			// so repeated taps each replay it.
			dingAnimation.setVisibility(View.VISIBLE);
			final AnimationSet set = (AnimationSet) AnimationUtils
					.loadAnimation(getActivity(), R.anim.comment_ding_plus_anima);
			set.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					dingAnimation.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			dingAnimation.startAnimation(set);
		}

		/**
		 * Binds the popup actions to this comment; since the listener is replaced per tap, the
		 * popup always acts on the last comment tapped.
		 */
		private void setWindowClick(final Comment comment) {
			window.setOnLayoutClickListener(new CommentsItemDialogWindow.OnLayoutClickListener() {

				@Override
				public void clickWrite() {
					window.dismiss();
					if (url != null && articleTitle != null) {
						Bundle b = new Bundle();
						// The comment goes to the write screen as a Serializable under "comment",
						// next to the title and url extras.
						b.putSerializable("comment", comment);
						b.putString("key_title", articleTitle);
						b.putString("key_url", url);
						IntentUtils.startActivity(getActivity(),
								InformationWriteCommentActivity.class, b);
					} else {
						ToastUtils.show(getActivity(),
								R.drawable.app_toast_failure, "暂时无法操作");
					}

				}

				@Override
				public void clickDing() {
					window.dismiss();
					supportComment(comment);
				}
			});
		}

		/**
		 * 给评论添加支持度
		 */
		private void supportComment(final Comment comment) {
			if (comment != null) {
				// a record from an earlier day no longer counts
				if (CommentsUtil.isSupportCommentCanDelete(comment.getId())) {
					CommentsUtil.deleteSupportComment(comment.getId());
				}
				// After the stale check above, a remaining record means this comment was already
				// supported, so no request is sent.
				if (CommentsUtil.isSupportCommentInDB(comment.getId())) {
					ToastUtils.show(getActivity(), "今天已经顶过了这条评论了");
				} else {
					CommentsUtil.supportComment(getActivity(),
							comment.getId(), new CommentsUtil.OnCommentOperateListener() {

								@Override
								public void onSuccess(Bundle b) {
									showDingAnimation();
									try {
										// Example: a support of "12" becomes "13" and the row
										// redraws; a non-numeric value is printed and the count
										// stays unchanged.
										int s = Integer.parseInt(comment
												.getSupport()) + 1;
										comment.setSupport(s + "");
										notifyDataSetChanged();
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(String msg) {
									if (msg != null) {
										ToastUtils.show(getActivity(),
												R.drawable.app_toast_failure,
												msg);
									}
								}

								@Override
								public void onError(int errorCode) {
									String error = "未知错误";
									// The two handled codes get their own messages; any other code
									// shows "未知错误".
									switch (errorCode) {
									case -44:
										error = "您还未登录";
										break;
									case -11:
										error = "网络异常,请检查网络连接";
										break;
									}
									ToastUtils.show(getActivity(),
											R.drawable.app_toast_failure, error);
								}
							});
				}
			}
		}

		/**
		 * Skips null text so that a missing field does not blank the view.
		 */
		private void setText(CharSequence str, TextView tv) {
			if (tv != null && str != null) {
				tv.setText(str);
			}
		}

		/**
		 * Each getter looks up its child view once from the row view and caches it.
		 */
		class ViewHolder {
			private TextView userName;
			private TextView content;
			private TextView time;
			private TextView ding;
			private TextView floor;
			private View view;
			private Button dingButton;
			private CommentsFloorView floorView;

			/**
			 * Inflated without a parent, so the root layout params in the XML are not applied.
			 */
			public View getView() {
				if (view == null) {
					view = inflater.inflate(R.layout.comments_item, null);
				}
				return view;
			}

			public CommentsFloorView getFloorView() {
				if (floorView == null) {
					floorView = (CommentsFloorView) getView().findViewById(
							R.id.comments_item_floor_view);
				}
				return floorView;
			}

			public TextView getUserName() {
				if (userName == null) {
					userName = (TextView) getView().findViewById(
							R.id.comments_item_tv_username);
				}
				return userName;
			}

			public TextView getContent() {
				if (content == null) {
					content = (TextView) getView().findViewById(
							R.id.comments_item_tv_content);
				}
				return content;
			}

			public TextView getTime() {
				if (time == null) {
					time = (TextView) getView().findViewById(
							R.id.comments_item_tv_date);
				}
				return time;
			}

			public TextView getDing() {
				if (ding == null) {
					ding = (TextView) getView().findViewById(
							R.id.comments_item_tv_ding_count);
				}
				return ding;
			}

			public TextView getFloor() {
				if (floor == null) {
					floor = (TextView) getView().findViewById(
							R.id.comments_item_tv_floor);
				}
				return floor;
			}

			public Button getDingButton() {
				if (dingButton == null) {
					dingButton = (Button) getView().findViewById(
							R.id.comments_item_btn_ding);
				}
				return dingButton;
			}
		}
	}

	/**
	 * Centres the popup on the tapped view and keeps it between the top banner and the
	 * write-comment bar.
	 */
	private void showWindow(View parent) {
		if (parent != null) {
			// The shared popup is closed first so that it can be reopened at the new position.
			if (window.isShowing()) {
				window.dismiss();
			}
			int width = parent.getWidth();
			int height = parent.getHeight();
			int[] location = new int[2];
			// Coordinates are relative to the window, the same frame as the bounds below.
			parent.getLocationInWindow(location);
			int x = location[0];
			int y = location[1];
			int blankX = width / 2;
			int blankY = height / 2;
			// Example: a view at y=300, 100 high, with an 80-high popup gives y = 50 + 300 - 40 =
			// 310.
			x = blankX + x - window.getWidth() / 2;
			y = blankY + y - window.getHeight() / 2;
			// Example: a banner 96 high gives y0 = 136, so a view near the top with y = 0 is moved
			// down to 136.
			int y0 = topBanner.getHeight() + window.getHeight() / 2;
			// Lower bound: fragment height minus the write bar and half the popup, for example
			// 1200 - 100 - 40 = 1060.
			int y1 = getView().getHeight() - tvWriteComment.getHeight()
					- window.getHeight() / 2;
			if (y < y0) {
				y = y0;
			}

			if (y > y1) {
				y = y1;
			}
			window.show(content, x, y);
		}
	}

}
