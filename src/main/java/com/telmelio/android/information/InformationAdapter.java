/*
 * Binds Information items into the rows of a pull-to-refresh list: each row shows a thumbnail,
 * title, publish date and comment count. getViewHolder builds a holder for a fresh row or takes
 * the one stored in a recycled row's tag, and setItem then fills it. The holder inflates its
 * layout and finds its child views only when first asked, then keeps them. The image fetcher, when
 * present, loads thumbnails and shows a default drawable while loading; without it, or without a
 * URL, that same drawable is shown.
 */
package com.telmelio.android.information;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.PullListAdapter;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.model.Information;
import com.telmelio.android.common.utils.StringUtils;
import com.telmelio.android.common.widget.pulllistview.PullListViewViewHolder;

import java.util.List;

public class InformationAdapter extends PullListAdapter {
	
	public InformationAdapter(Context context, ImageFetcher imageFecter, List<? extends BeanInterface> list, int fragmentPosition) {
		super(context, imageFecter, list, fragmentPosition);
		// The fetcher may be null; loadImage then always falls back to the default drawable.
		if(imageFecter!=null){
			imageFecter.setLoadingImage(R.drawable.app_thumb_default_80_60);
		}
	}

	@Override
	protected PullListViewViewHolder getViewHolder(View view) {
		ViewHolder holder;
		// A fresh holder must have getView called before any other getter, because those getters
		// return null while the holder has no view; calling it here also stores the holder in the
		// view's tag for reuse.
		if (view == null) {
			holder = new ViewHolder();
			holder.getView().setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		return holder;
	}

	@Override
	protected void setItem(PullListViewViewHolder holder, int position) {
		ViewHolder mHolder = (ViewHolder) holder;
		Information info = (Information) getItem(position);
		// A null item or holder leaves the row unchanged.
		if (info != null && mHolder != null) {
			loadImage(mHolder.getImg(), info.getPic());
			setText(mHolder.getTitle(), info.getTitle());
			setText(mHolder.getTime(), info.getPublishDate());
			// The count is joined with a fixed suffix before it is set.
			setText(mHolder.getCommitCount(), info.getCommitCount() + "条评论");
		}
	}

	private class ViewHolder extends PullListViewViewHolder {
		
		private View view;
		private TextView title;
		private TextView time;
		private TextView commitCount;
		private RecyclingImageView img;
		
		@Override
		public View getView() {
			if (view == null&&context!=null) {
				view = LayoutInflater.from(context).inflate(R.layout.information_article_item, null);
			}
			return view;
		}
		
		public TextView getTitle() {
			if (title == null&&view!=null) {
				title = (TextView) view.findViewById(R.id.info_listview_item_title);
			}
			return title;
		}
		
		public TextView getTime() {
			if (time == null&&view!=null) {
				time = (TextView) view.findViewById(R.id.info_listview_item_time);
			}
			return time;
		}
		
		public TextView getCommitCount() {
			if (commitCount == null&&view!=null) {
				commitCount = (TextView) view.findViewById(R.id.info_listview_item_commit);
			}
			return commitCount;
		}
		
		/**
		 * Sizing from Env happens only on the first lookup, since later calls find img already
		 * set.
		 */
		public RecyclingImageView getImg() {
			if (img == null&&view!=null) {
				img = (RecyclingImageView) view.findViewById(R.id.info_listview_item_img);
				ViewGroup.LayoutParams lp = img.getLayoutParams();
				lp.width = Env.IMAGE_WIDTH_SIZE;
				lp.height = Env.IMGAE_HEIGHT_SIZE;
				img.setLayoutParams(lp);
			}
			return img;
		}
	}

	private void loadImage(RecyclingImageView img, String url) {
		if (img != null) {
			// An empty URL or a missing fetcher both show the default drawable. This resets the
			// image in a recycled row too.
			if (!TextUtils.isEmpty(url) && imageFecter != null) {
				imageFecter.loadImage(url, img);
			} else {
				img.setImageResource(R.drawable.app_thumb_default_80_60);
			}
		}
	}
	
	/**
	 * Null or empty text clears the view, so a recycled row does not keep the text it showed
	 * before.
	 */
	private void setText(TextView t, String s) {
		if (t != null) {
			t.setText(TextUtils.isEmpty(s) ? "" : StringUtils.toDBC(s));
		}
	}
}
