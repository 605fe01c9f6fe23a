/*
 * Builds search request URLs for three result tabs and runs the hot-search panel. Hot keywords are
 * read once from a local config file and cached in dataList. getTenHotDataList takes a random run
 * of them, and setHotItemText writes them into the TextViews that getHotItemList collects from a
 * layout. The change button repeats that fill and plays one shared scale animation. getHotItemList
 * must run first, since it wires both the change button and the per-item clicks that hand a
 * keyword to HotItemClcikListener, while isSoftInputOpened hides the keyboard rather than only
 * testing for it.
 */
package com.telmelio.android.recommened.search;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.model.SearchHot;
import com.telmelio.android.common.utils.GetViewParamsUtils;
import com.telmelio.android.common.utils.InternalConfigUtils;
import com.telmelio.android.common.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 搜索 Service
 * 
 */
public class SearchService {
	/**
	 * 缓存的热门标签list
	 */
	private List<SearchHot> dataList;
	/**
	 * Created lazily by getAnimation and kept for every later refresh, so all hot items run one
	 * shared ScaleAnimation instance.
	 */
	private Animation animation;

	/**
	 * hot item 点击事件 监听器
	 * 
	 */
	public interface HotItemClcikListener {
		/**
		 * Receives the text the tapped item shows at the moment of the tap.
		 */
		public void onClick(String keywords);
	}

	/**
	 * 关闭软键盘
	 * 
	 * @param activity
	 * @return
	 */
	public boolean isSoftInputOpened(Activity activity) {
		// 没有任何获得焦点的视图,或者Activity当前的视图已经被销毁
		if (activity == null || activity.getCurrentFocus() == null)
			return false;

		// Returns false when there is nothing to hide: no activity, no focused view, no window or
		// no input service. Returns true once a hide request has been sent.
		Window window = activity.getWindow();
		if (window == null)
			return false;
		// Focus is cleared from the whole window before the input method service is asked to hide
		// the keyboard.
		window.getDecorView().clearFocus();

		final InputMethodManager im = (InputMethodManager) activity
				.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im == null)
			return false;

		im.hideSoftInputFromWindow(window.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}

	/**
	 * 获取请求路径
	 * 
	 * @param keywords
	 * @param position
	 * @param pageNo
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String getUrl(String keywords, int position, int pageNo)
			throws UnsupportedEncodingException {
		String url = null;
		// position selects the endpoint: 0 uses SEARCH_GAME, 1 SEARCH_GIFT, 2 SEARCH_ARTICLE; any
		// other value leaves url null.
		switch (position) {
		case 0:
			StringBuilder gameKey = new StringBuilder();
			// keywords is URL-encoded as UTF-8, so "a b" becomes "a+b"; a null keyword makes
			// URLEncoder throw a NullPointerException here.
			gameKey.append("keywords=").append(URLEncoder.encode(keywords, "UTF-8"));
			gameKey.append("&pageNo=").append(pageNo);
			gameKey.append("&pageSize=").append(20);
			String gamekey_str = "SEARCH_SIGN_KEY_PLACEHOLDER";
			// The signature is computed over exactly the query string built so far and appended to
			// it as returned, with no separator added here.
			String sign = MD5.signParamString(gamekey_str, gameKey.toString());
			gameKey.append(sign);

			url = Interface.SEARCH_GAME + "?" + gameKey;
			break;
		case 1:
			StringBuilder giftKey = new StringBuilder();
			giftKey.append("keywords=")
					.append(URLEncoder.encode(keywords, "UTF-8"))
					.append("&pageNo=").append(pageNo).append("&pageSize=")
					.append(20).append("&phoneId=").append(Env.mofangDevId);

			// Unlike the game query, this one has no signature and carries the device id from
			// Env.mofangDevId.
			url = Interface.SEARCH_GIFT + "?" + giftKey;
			break;
		case 2:
			StringBuilder searchKey = new StringBuilder();
			// Keywords are escaped first so query-syntax characters inside title:(...) are matched
			// literally; pageNo is inserted and the page size is fixed at 20, as in the other
			// cases.
			searchKey
					.append("?appName=games_cms_base&q=title:(")
					.append(escapeQueryTerm(keywords))
					.append(") AND filter:1 AND is_wap:0 AND pathIds:(000068512) AND NOT a_type:y&return=a_id,title,url,pub_date_ret,picUrl&highlight=false&returnType=json&mustquery=y&pageNo=").append(pageNo).append("&perPage=20&responseEncoding=utf-8");

			// The whole query, leading '?' included, is percent-encoded as one value and appended
			// directly to the article endpoint, so '?' becomes %3F and spaces become '+'.
			url = Interface.SEARCH_ARTICLE
					+ URLEncoder.encode(searchKey.toString(), "utf-8");
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * 转义查询语法中的特殊字符, 使关键字只作为文本匹配
	 * 
	 * @param keywords
	 * @return
	 */
	private static String escapeQueryTerm(String keywords) {
		// Null passes through; when getUrl appends it to its StringBuilder, it becomes the text
		// "null".
		if (keywords == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keywords.length(); i++) {
			char c = keywords.charAt(i);
			// Each character found in this set gets a backslash before it, so c++ becomes c\+\+,
			// while letters and spaces are copied as they are.
			if ("\\+-!():^[]\"{}~*?|&/".indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * 获取本地 热门搜索数据
	 * 
	 * @param context
	 * @return
	 */
	public List<SearchHot> getHotDataList(Context context) {

		try {
			// Reads the bundled search_hot.config as JSON and parses its result entry into
			// SearchHot objects.
			JSONObject map = InternalConfigUtils.getJsonObjectByFile(context,
					"search_hot.config");

			PageBean pagBean = PageBean.parse(map, "result",
					SearchHot.class.getName());
			// The parsed list also replaces the cache that getTenHotDataList reads.
			dataList = (List<SearchHot>) pagBean.getList();
			return dataList;
		} catch (Exception e) {
			// Any read or parse failure is only logged and yields null, leaving an earlier cached
			// list in dataList untouched.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取 不重复的 10个热搜数据
	 * 
	 * @return 热搜数据list
	 */
	public List<SearchHot> getTenHotDataList(Context context) {
		// The file is read only while the cache is null, so a failed read is retried on the next
		// call.
		if (dataList == null) {
			dataList = getHotDataList(context);
		}
		List<SearchHot> dataHotList = null;
		if (dataList != null) {
			int dataSize = dataList.size();
			if (dataSize > 0) {
				int dataHotSize = 10;
				// rand [0, dataMaxSize - 1]
				int rand = (int) (Math.random() * dataSize);
				// At most ten entries, fewer if the list is shorter, so no index repeats within
				// one batch: with 15 entries and start 12 the batch is indices 12, 13, 14, then 0
				// to 6.
				dataHotSize = dataSize >= dataHotSize ? dataHotSize : dataSize;

				dataHotList = new ArrayList<SearchHot>();
				for (int i = 0; i < dataHotSize; i++) {
					dataHotList.add(dataList.get(rand));
					// After the last index the walk wraps to 0.
					rand = rand + 1 < dataSize ? rand + 1 : 0;
				}
			}
		}
		// Null when the cache could not be loaded or is empty.
		return dataHotList;
	}

	/**
	 * 设置 热搜项 文本
	 * 
	 * @param list
	 * @param data
	 */
	public void setHotItemText(List<TextView> list, List<SearchHot> data) {
		if (list == null || data == null) {
			return;
		}

		int listLen = list.size();
		if (listLen > 0) {
			// An empty data list leaves every view as it was instead of hiding them.
			int dataLen = data.size();
			if (dataLen > 0) {
				for (int i = 0; i < listLen; i++) {
					TextView view = list.get(i);
					if (view != null) {
						String text = null;
						// View i shows entry i; views beyond the data, null entries and empty
						// names are set GONE, so 8 views with 5 names hide views 5 to 7.
						if (i < dataLen) {
							text = data.get(i) != null ? data.get(i).getName()
									: null;
						}
						if (!TextUtils.isEmpty(text)) {
							view.setVisibility(View.VISIBLE);
							view.setText(text);
						} else {
							view.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取 热搜的 TextView list及 换一批按钮的事件和搜索点击的事件
	 * 
	 * @param context
	 * @param layout
	 * @param minLen
	 * @param listener
	 * @return
	 */
	public List<TextView> getHotItemList(final Context context,
			RelativeLayout layout, int minLen, HotItemClcikListener listener) {
		if (layout == null) {
			return null;
		}

		List<TextView> list = new ArrayList<TextView>();
		// 按钮控件
		final TextView btn = (TextView) layout
				.findViewById(R.id.search_hot_change_btn);
		// The change button is made square from the size GetViewParamsUtils returns for it, capped
		// by minLen only when minLen is positive and smaller: a 60 px button with minLen 40
		// becomes 40 by 40, while minLen 0 keeps 60.
		int h = GetViewParamsUtils.getViewWidthOrHeight(btn, false);
		// 传入的高度有效且更小时使用传入的高度
		if (minLen < h && minLen > 0) {
			h = minLen;
		}
		ViewGroup.LayoutParams params = btn.getLayoutParams();
		params.height = h;
		params.width = h;
		btn.setLayoutParams(params);

		// Collects every TextView exactly two levels down, meaning the direct children of each
		// RelativeLayout child of layout, whatever their id; other children and deeper views are
		// skipped.
		int childCount = layout.getChildCount();
		if (childCount != 0) {
			for (int i = 0; i < childCount; i++) {
				View view = layout.getChildAt(i);
				if (view != null && view instanceof RelativeLayout) {
					int childCount2 = ((RelativeLayout) view).getChildCount();
					for (int j = 0; j < childCount2; j++) {
						// TextView list & button(btn)
						View view2 = ((RelativeLayout) view).getChildAt(j);
						if (view2 != null && view2 instanceof TextView) {
							// TextView
							list.add((TextView) view2);
						}
					}
				}
			}
		}
		final List<TextView> list2 = list;
		// The listener captures the collected list, so each press refills those same views with a
		// new random batch.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context != null) {
					final Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					// Each press vibrates for 100 ms before the refill.
					vibrator.vibrate(100);
				}
				// Refill first, then animate, so the views grow in already showing the new
				// keywords.
				setHotItemText(list2, getTenHotDataList(context));
				// 换一批搜索热搜项的 动画
				searchHotItemAnim(list2);
			}
		});

		// 点击item按钮的事件
		onClickHotItem(list, listener);

		// No text is set here; the views are filled only by the change button's click or by a
		// separate setHotItemText call.
		return list;
	}

	/**
	 * item 按钮的事件
	 * 
	 * @param list
	 * @param listener
	 */
	private void onClickHotItem(final List<TextView> list,
			final HotItemClcikListener listener) {
		if (list != null) {
			int len = list.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					if (list.get(i) != null) {
						final TextView t = list.get(i);
						t.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									// Reads the text when tapped rather than when bound, so after
									// a refresh the new keyword is reported.
									listener.onClick("" + t.getText());
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 搜索热搜项动画
	 * 
	 * @param list
	 */
	private void searchHotItemAnim(List<TextView> list) {
		if (list != null) {
			int len = list.size();
			if (len > 0) {
				// Fetches or creates the single animation and stores it back in the field.
				animation = getAnimation();
				if (animation != null) {
					for (int i = 0; i < len; i++) {
						View view = list.get(i);
						if (view != null) {
							// All views start the same Animation instance, so they scale together.
							view.startAnimation(animation);
						}
					}
				}
			}
		}
	}

	/**
	 * 获得动画
	 * 
	 * @return
	 */
	private Animation getAnimation() {
		if (animation == null) {
			// Grows from size 0 to 1.4 times about each view's centre (pivot 0.5, 0.5 relative to
			// itself) over 100 ms.
			animation = new ScaleAnimation(0, 1.4f, 0, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			animation.setDuration(100);
			// 结束后不保持动画后的效果
			animation.setFillAfter(false);
		}
		return animation;
	}
}
