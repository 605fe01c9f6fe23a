/*
 * Shows feedback messages as chat bubbles, one message per row. A message whose user type is 1
 * goes in the right bubble, and any other type goes in the left bubble with a fixed avatar. Each
 * row's child views are looked up once and kept in a ViewHolder stored in the row's tag, so
 * recycled rows skip the lookups. The same row is then switched between the two sides on every
 * bind.
 */
package com.telmelio.android.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.velrelin.android.basic.feedback.MFFeedback;
import com.telmelio.android.common.R;

import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {

	/**
	 * Messages in display order; null is allowed and gives zero rows.
	 */
	private List<MFFeedback> data;

	private ImageFetcher fetcher;

	private Context context;

	public FeedBackListAdapter(Context context, List<MFFeedback> data,
			ImageFetcher fetcher) {
		this.context = context;
		this.data = data;
		this.fetcher = fetcher;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise position goes straight to the list, so
		// it must be below getCount().
		return (data == null || data.size() == 0) ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids do not stay with a message when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its children found once; a recycled row gets the same holder
		// back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the layout root's own layout_ attributes are not applied
			// as parent layout params.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_feed_back_item, null);
			viewHolder.frameLayout_left = (FrameLayout) convertView
					.findViewById(R.id.frameLayout_left);
			viewHolder.frameLayout_right = (FrameLayout) convertView
					.findViewById(R.id.frameLayout_right);
			viewHolder.imageView_left = (RecyclingImageView) convertView
					.findViewById(R.id.imageView_left);
			viewHolder.imageView_right = (RecyclingImageView) convertView
					.findViewById(R.id.imageView_right);
			viewHolder.relativeLayout_bubble_left = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_bubble_left);
			viewHolder.relativeLayout_bubble_right = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_bubble_right);
			viewHolder.textView_content_left = (TextView) convertView
					.findViewById(R.id.textView_content_left);
			viewHolder.textView_content_right = (TextView) convertView
					.findViewById(R.id.textView_content_right);
			viewHolder.feedback_item_left_margin = convertView
					.findViewById(R.id.feedback_item_left_margin);
			viewHolder.feedback_item_right_margin = convertView
					.findViewById(R.id.feedback_item_right_margin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With a null or empty list nothing is bound, and a recycled row keeps what it showed
		// before.
		if(data != null && !data.isEmpty()){
			// Every toggled view is set in both branches because a recycled row may still carry
			// the other side's visibility; type 1 hides the right spacer and shows the left one,
			// which pushes the right bubble over.
			if (data.get(position).getUserType() == 1) {
				viewHolder.feedback_item_right_margin.setVisibility(View.GONE);
				viewHolder.feedback_item_left_margin.setVisibility(View.VISIBLE);
				viewHolder.frameLayout_left.setVisibility(View.GONE);
				viewHolder.frameLayout_right.setVisibility(View.VISIBLE);
				viewHolder.relativeLayout_bubble_left.setVisibility(View.GONE);
				viewHolder.relativeLayout_bubble_right
						.setVisibility(View.VISIBLE);
				viewHolder.textView_content_right
						.setText(data.get(position).getFeedback());
			} else {
				viewHolder.feedback_item_right_margin.setVisibility(View.VISIBLE);
				viewHolder.feedback_item_left_margin.setVisibility(View.GONE);
				viewHolder.frameLayout_left.setVisibility(View.VISIBLE);
				viewHolder.frameLayout_right.setVisibility(View.GONE);
				viewHolder.relativeLayout_bubble_left
						.setVisibility(View.VISIBLE);
				viewHolder.relativeLayout_bubble_right.setVisibility(View.GONE);
				viewHolder.textView_content_left.setText(data.get(position)
						.getFeedback());
				// Only the left side gets an avatar image; the right image view is not touched in
				// either branch.
				viewHolder.imageView_left.setImageResource(R.drawable.feedback_avatar2);//设置头像
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's left and right frames, avatars, bubbles, texts and spacer views; filled
	 * once when a row is inflated.
	 */
	class ViewHolder {
		private FrameLayout frameLayout_left;
		private FrameLayout frameLayout_right;
		private RecyclingImageView imageView_left;
		private RecyclingImageView imageView_right;
		private RelativeLayout relativeLayout_bubble_left;
		private RelativeLayout relativeLayout_bubble_right;
		private TextView textView_content_left;
		private TextView textView_content_right;
		private View feedback_item_left_margin;
		private View feedback_item_right_margin;
	}

}
