/*
 * Binds each ranking-list row, taken from the list as a DownloadFile, into an inflated
 * sort_game_item layout. getViewHolder reuses the holder stored in a recycled view's tag, or
 * creates a new one. setItem casts that holder and passes it with the position to setItemView,
 * which fills the row. Each holder getter looks up its child view once and caches it. The sortType
 * given to the constructor picks which of the type, score and download-count rows are shown, and
 * the row position supplies the rank number.
 */
package com.telmelio.android.sort.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.PullListAdapter;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadProgressBar;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.utils.ExtTextUtils;
import com.telmelio.android.common.utils.NumberUtils;
import com.telmelio.android.common.widget.pulllistview.PullListViewViewHolder;

import java.util.List;

/**
 * 排行榜里的游戏列表适配
 */
public class SortGameListAdapter extends PullListAdapter {
	private LayoutInflater inflater;
	/**
	 * setItemView calls equals on this value, so it must be non-null; a value matching none of the
	 * listed labels leaves the three parent rows as the layout or an earlier bind left them.
	 */
	private String sortType ;
	public SortGameListAdapter(Context context, ImageFetcher imageFecter, List<? extends BeanInterface> list,String sortType,int fragmentPosition) {
		super(context, imageFecter, list,fragmentPosition);
		inflater = LayoutInflater.from(context);
		this.sortType = sortType ;
	}

	@Override
	protected PullListViewViewHolder getViewHolder(View view) {
		ViewHolder holder;
		// A null view means a new row: the holder's getView inflates the layout and stores the
		// holder as its tag. Any non-null view passed in must carry this class's ViewHolder as its
		// tag, or the cast fails.
		if (view == null) {
			holder = new ViewHolder();
			holder.getView().setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		return holder;
	}

	public List<? extends BeanInterface> getList() {
		return list;
	}

	@Override
	protected void setItem(PullListViewViewHolder holderBase, int potision) {
		setItemView((ViewHolder) holderBase, potision);
	}

	private class ViewHolder extends PullListViewViewHolder {
		private ImageView gameImg;
		private TextView gameName;
		private TextView gameRanking;
		private TextView gameDownNums;
		private LinearLayout gameDownNumsParent ;
		private TextView gameType;
		private LinearLayout gameTypeParent ;
		private RatingBar gameScore;
		private LinearLayout gameScoreParent ;
		private TextView gameSize;
		private DownloadProgressBar gamePb;

		/**
		 * The view field comes from PullListViewViewHolder; it is inflated on first call and
		 * cached, and every getter except getGameProgressBar goes through here, so they can be
		 * called in any order.
		 */
		public View getView() {
			if (view == null) {
				view = inflater.inflate(R.layout.sort_game_item, null);
			}
			return view;
		}

		public TextView getGameRanking() {
			if (gameRanking == null) {
				gameRanking = ((TextView) getView().findViewById(
						R.id.sort_game_item_tv_ranking));
			}
			return gameRanking;
		}

		public TextView getGameName() {
			if (gameName == null) {
				gameName = ((TextView) getView().findViewById(
						R.id.sort_game_item_tv_name));
			}
			return gameName;
		}

		public ImageView getGameImg() {
			if (gameImg == null) {
				gameImg = ((ImageView) getView().findViewById(
						R.id.sort_game_item_iv_img));
				// The icon is resized only on first lookup, so it happens once per holder: it
				// becomes 0.9 of a quarter of the screen width, e.g. a 1080-pixel width gives 270
				// * 0.9 = 243 pixels square.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gameImg
						.getLayoutParams();
				params.width = (int) (Env.screenWidth / 4 * 0.9f);
				params.height = (int) (Env.screenWidth / 4 * 0.9f);
				gameImg.setLayoutParams(params);
			}
			return gameImg;
		}

		public TextView getGameDownNums() {
			if (gameDownNums == null) {
				gameDownNums = ((TextView) getView().findViewById(
						R.id.sort_game_item_tv_download_nums));
			}
			return gameDownNums;
		}
		
		public LinearLayout getGameDownNumsParent(){
			if(gameDownNumsParent == null){
				gameDownNumsParent = ((LinearLayout) getView().findViewById(
						R.id.sort_game_item_parent_download_nums));
			}
			return gameDownNumsParent ;
		}

		public TextView getGameType() {
			if (gameType == null) {
				gameType = ((TextView) getView().findViewById(
						R.id.sort_game_item_tv_type));
			}
			return gameType;
		}
		
		public LinearLayout getGameTypeParent(){
			if(gameTypeParent == null){
				gameTypeParent = ((LinearLayout)getView().findViewById(
						R.id.sort_game_item_parent_type));
			}
			return gameTypeParent ;
		}

		public RatingBar getGameScore() {
			if (gameScore == null) {
				gameScore = ((RatingBar) getView().findViewById(
						R.id.sort_game_item_rt_score));
			}
			return gameScore;
		}
		
		public LinearLayout getGameScoreParent(){
			if(gameScoreParent == null){
				gameScoreParent = ((LinearLayout) getView().findViewById(
						R.id.sort_game_item_parent_score));
			}
			return gameScoreParent ;
		}

		public TextView getGameSize() {
			if (gameSize == null) {
				gameSize = ((TextView) getView().findViewById(
						R.id.sort_game_item_tv_size));
			}
			return gameSize;
		}

		/**
		 * Unlike the other getters this reads view directly and never inflates, so it returns null
		 * until getView has run; setItemView calls it after other getters have inflated the view
		 * and still checks for null.
		 */
		private DownloadProgressBar getGameProgressBar() {
			if (gamePb == null) {
				if (view != null) {
					gamePb = (DownloadProgressBar) view
							.findViewById(R.id.sort_game_item_download);
				}
			}
			return gamePb;
		}
	}

	private void setItemView(ViewHolder holder, int postion) {
		// The list must hold DownloadFile items for this cast to succeed; a null item or holder
		// leaves the row unbound.
		final DownloadFile item = (DownloadFile) getItem(postion);
		if (item == null || holder == null) {
			return;
		}
		final RatingBar ratingScore = holder.getGameScore();
		final ImageView imageView = holder.getGameImg();
		final TextView gameName = holder.getGameName();
		final TextView gameDownNums = holder.getGameDownNums();
		final TextView gameRanking = holder.getGameRanking();
		final TextView gameType = holder.getGameType();
		final TextView gameSize = holder.getGameSize();
		final DownloadProgressBar gamePb = holder.getGameProgressBar();
		final LinearLayout gameTypeParent = holder.getGameTypeParent() ;
		final LinearLayout gameScoreParent = holder.getGameScoreParent() ;
		final LinearLayout gameDownNumsParen = holder.getGameDownNumsParent() ;
		
		ratingScore.setRating(item.getStarCode());
		gameName.setText(item.getName());
		
		// A numeric count is parsed and passed through formatGameDownCount; any other string is
		// shown as it is.
		String downCount = item.getDownCount() ;
		gameDownNums.setTextColor(context.getResources().getColor(R.color.sort_rank_perfect_color));
		if (NumberUtils.isNumber(downCount)) {
			gameDownNums.setText(ExtTextUtils.formatGameDownCount(Integer
					.parseInt(downCount)));
		} else {
			gameDownNums.setText(downCount);
		}
		// Positions 0 to 2, i.e. ranks 1 to 3, get the highlight color. Both branches set a color
		// because a recycled row keeps the color from its previous position. The rank shown is
		// position + 1, so position 0 shows "1".
		if (postion == 0 || postion == 1 || postion == 2) {
			gameRanking.setTextColor(context.getResources().getColor(R.color.sort_rank_perfect_color));
		}else{
			gameRanking.setTextColor(context.getResources().getColor(R.color.black));
		}
		gameRanking.setText((postion + 1) + "");
		gameType.setText(item.getGameTypeName());
		gameSize.setText(item.getAndroidSize());
		
		// A null or empty icon URL sets the default image directly, which also replaces whatever
		// image a recycled row was still showing.
		imageFecter.setLoadingImage(R.drawable.app_default_circular);
		if (item.getAndroidIcon() != null
				&& !"".equals(item.getAndroidIcon())) {
			imageFecter.loadImage(item.getAndroidIcon(), imageView);
		} else {
			imageView.setImageResource(R.drawable.app_default_circular);
		}
		String name = item.getName();
		// "一周最佳" shows type and score; the three hot-list labels show type and download count;
		// "人气" and "一周" show score and download count.
		if(sortType.equals("一周最佳")){
			gameTypeParent.setVisibility(View.VISIBLE);
			gameScoreParent.setVisibility(View.VISIBLE);
			gameDownNumsParen.setVisibility(View.GONE);
		}else if(sortType.equals("一周最热") || sortType.equals("国内最热") || sortType.equals("国外最热")){
			gameTypeParent.setVisibility(View.VISIBLE);
			gameScoreParent.setVisibility(View.GONE);
			gameDownNumsParen.setVisibility(View.VISIBLE);
		}else if(sortType.equals("人气") || sortType.equals("一周")){
			gameTypeParent.setVisibility(View.GONE);
			gameScoreParent.setVisibility(View.VISIBLE);
			gameDownNumsParen.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind so that it captures this row's current item,
		// not the item a recycled row showed before.
		if (gamePb != null) {
			gamePb.setContent(item.getStatus(), item.getPercent());
			gamePb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					DownloadUtils.onClickDown(
							context, item, gamePb);
				}
			});
		}
	}
}
