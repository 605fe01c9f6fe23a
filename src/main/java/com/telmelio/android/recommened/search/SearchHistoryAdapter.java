/*
 * List adapter for the search history. Each row shows a stored keyword with a delete button. The
 * last row, the clear-history entry that the constructor and setList append to a non-empty list,
 * is drawn centred with a clean icon and no delete button. Each ViewHolder inflates its row once,
 * and setItem switches the layout rules between those two looks on every bind. A row's delete
 * button removes the keyword from search_history_table and from the list, which is the same object
 * the activity holds.
 */
package com.telmelio.android.recommened.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.utils.DataBaseUtils;
import com.telmelio.android.common.utils.GetViewParamsUtils;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	/**
	 * Height of a freshly inflated row, measured by the first holder and applied to the
	 * clear-history row; 0 until then.
	 */
	private int itemHeight;
	private Context context;
	private List<String> list;

	public SearchHistoryAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		addCleanHistory();
	}

	public void setList(List<String> list) {
		this.list = list;
		addCleanHistory();
	}

	/**
	 * Null or empty lists get no entry, so an empty history shows no lone clear row.
	 */
	private void addCleanHistory() {
		if (list == null || list.isEmpty()) {
			return;
		}
		list.add("清空历史");
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return list != null ? list.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A new row view gets its holder as tag; a recycled view gives back the holder it was
		// tagged with.
		if (convertView == null) {
			holder = new ViewHolder();
			holder.getView().setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setItem(position, holder);
		return holder.getView();
	}

	private void setItem(int position, ViewHolder holder) {
		if (holder != null) {
			String item = (String) getItem(position);
			if (!TextUtils.isEmpty(item)) {
				LinearLayout layout = holder.getLayout();
				if (layout != null) {
					TextView name = holder.getName();
					if (name != null) {
						ImageView clean = holder.getClean();
						if (clean != null) {
							LinearLayout delete = holder.getDelete(position);
							if (delete != null) {
								name.setText(item);
								RelativeLayout.LayoutParams cleanLP = (RelativeLayout.LayoutParams) layout
										.getLayoutParams();
								// Last row: the clean icon shows, delete is hidden, and content is
								// centred (-1 is RelativeLayout.TRUE) at itemHeight.
								if (position == getCount() - 1) {
									clean.setVisibility(View.VISIBLE);
									delete.setVisibility(View.GONE);
									cleanLP.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
									layout.setGravity(Gravity.CENTER);
									RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)layout.getLayoutParams();
									rl.height = itemHeight;
									layout.setLayoutParams(rl);
								} else {
									// A recycled view may have been the last row, so those changes
									// are undone: 0 removes the centre rule, the height goes back
									// to the inflated value, and content aligns left.
									clean.setVisibility(View.GONE);
									delete.setVisibility(View.VISIBLE);
									cleanLP.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
									cleanLP.height = holder.layoutHeight;
									cleanLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
									layout.setGravity(Gravity.LEFT);
								}
								layout.setLayoutParams(cleanLP);
							}
						}
					}
				}
			}
		}

	}

	private class ViewHolder {

		private LinearLayout delete;
		private ImageView clean;
		private LinearLayout view;
		private LinearLayout layout;
		private TextView name;
		/**
		 * Inner layout height from the inflated layout params, kept so a recycled row can get its
		 * height back.
		 */
		private int layoutHeight;

		public View getView() {
			// Inflates once; later calls return the same view.
			if (view == null && context != null) {
				view = (LinearLayout) LayoutInflater.from(context).inflate(
						R.layout.search_history_listview_item, null);
				layoutHeight = getLayout().getLayoutParams().height;
				// Only the first inflated row is measured; every holder shares the result.
				if (itemHeight == 0) {
					itemHeight = GetViewParamsUtils.getViewWidthOrHeight(view, false);
				}
			}
			return view;
		}

		public LinearLayout getLayout() {
			if (view != null) {
				layout = (LinearLayout) view
						.findViewById(R.id.search_history_listview_item_layout);
			}
			return layout;
		}

		public TextView getName() {
			if (view != null) {
				name = (TextView) view
						.findViewById(R.id.search_history_listview_item_name);
			}
			return name;
		}

		public ImageView getClean() {
			if (view != null) {
				clean = (ImageView) view
						.findViewById(R.id.search_history_listview_item_clean);
			}
			return clean;
		}

		/**
		 * Looks the button up and attaches a new listener on each bind, so the listener captures
		 * the row's current position.
		 */
		private LinearLayout getDelete(final int position) {
			if (view != null) {
				delete = (LinearLayout) view
						.findViewById(R.id.search_history_listview_item_del_layout);
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Skips positions no longer in a list that has shrunk since the bind.
						if (list != null && list.size() > position) {
							// quotes are doubled so the entry stays inside the SQL literal
							DataBaseUtils
									.deleteRow("search_history_table", "name='"
											+ list.get(position).replace("'", "''") + "'");
							list.remove(position);
							// only the "clear history" entry is left
							if (1 == list.size()) {
								list.clear();
							}
							// This is BaseAdapter's own notification, not the activity's, so no
							// further clear entry is appended.
							notifyDataSetChanged();
						}

					}
				});
			}
			return delete;
		}
	}

}
