/*
 * Fills the rows of a search results list whose tab index, fragmentPosition, picks one layout and
 * one binder for every row: 0 games, 1 gifts, 2 articles. getViewHolder inflates that tab's layout
 * once per row view and keeps the holder in the view's tag. setItem then sends the row to the
 * matching binder, which pushes the item's fields into views the holder looks up on first use and
 * caches. The gift binder also merges the item's status with the copy GiftUtils keeps in its
 * database. Its button sends a book or obtain request, and on success the status is changed, saved
 * and the adapter refreshed.
 */
package com.telmelio.android.recommened.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;
import cn.com.pcgroup.common.android.utils.DisplayUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.PullListAdapter;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadProgressBar;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.model.InformationSearch;
import com.telmelio.android.common.utils.GiftUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.widget.pulllistview.PullListViewViewHolder;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;

import java.util.List;

/**
 * Binds search results for one of three tabs chosen by fragmentPosition: 0 games (DownloadFile), 1
 * gifts (MyGift), 2 articles (InformationSearch). Every bind casts the list item, so the list must
 * hold the type for that tab.
 */
public class SearchResultAdapter extends PullListAdapter{

	public SearchResultAdapter(Context context,
			ImageFetcher imageFecter, List<? extends BeanInterface> list, int pagerPosition) {
		super(context, imageFecter, list, pagerPosition);
	}

	@Override
	protected PullListViewViewHolder getViewHolder(View convertView) {
		// A null convertView means there is no row to recycle, so a new holder inflates one and
		// tags it. Otherwise the tag set here earlier is read back, which needs every recycled
		// view to have come from this method.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return holder;
	}

	@Override
	protected void setItem(PullListViewViewHolder holder, int position) {
		// A fragmentPosition other than 0, 1 or 2 leaves the row unbound.
		switch(fragmentPosition){
		case 0:
			setGameItem((ViewHolder)holder, position);
			break;
		case 1:
			setGiftItem((ViewHolder)holder, position);
			break;
		case 2:
			setArticleItem((ViewHolder)holder, position);
			break;
		}
	}

	private void setGameItem(ViewHolder holder, int position) {
		// The item is cast to DownloadFile, so an item of another type throws ClassCastException
		// here.
		final DownloadFile downloadFile = (DownloadFile) getItem(position);
		if (downloadFile != null && holder != null) {
			loadImage(holder.getGameImage(), downloadFile.getAndroidIcon());
			setText(holder.getGameName(), downloadFile.getName());
			setText(holder.getGameType(), downloadFile.getGameTypeName());
			setText(holder.getGameSize(), downloadFile.getAndroidSize());
			// The count is joined with a fixed suffix, so a count of 120 shows as "120" followed
			// by that suffix.
			setText(holder.getGameDownCount(), downloadFile.getDownCount()+
					"次下载");
			// setScroe skips negative scores, leaving the rating bar at its last value.
			setScroe(holder.getGameStar(), downloadFile.getStarCode());

			final DownloadProgressBar gamePb = holder.getGameProgressBar();
			if (gamePb != null) {
				// The click listener is replaced on every bind, so a recycled row acts on its
				// current item and not on the one it showed before.
				gamePb.setContent(downloadFile.getStatus(),
						downloadFile.getPercent());
				gamePb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DownloadUtils.onClickDown(context, downloadFile, gamePb);
					}
				});
			}
		}
	}

	private void setGiftItem(ViewHolder holder, final int position) {
		// Reads the list directly instead of through getItem.
		final MyGift gift = (MyGift)list.get(position);
		if(gift != null && holder != null){
			// The row click reads the item again at click time, taking position modulo the list
			// size. If the list has shrunk since binding, position 7 in a list of 5 opens item 2
			// instead of going out of range.
			holder.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(list != null){
						MyGift gift = (MyGift)list.get(position % list.size());
						if(gift != null){
							Bundle bundle = new Bundle();
							bundle.putString("key_id", gift.getId());
							// The context is cast to BaseActivity, so the adapter must be built
							// with one. The gift id goes under "key_id".
							IntentUtils.startActivity((BaseActivity)context, GiftTerminalActivity.class, bundle);
						}
					}
				}
			});

			final ImageButton button = holder.getIbObtain();
			final TextView tvType = holder.getTvType();
			final TextView gameName = holder.getGiftName();
			final TextView tvValidity = holder.getTvValidity();
			final RecyclingImageView image = holder.getImage();
			final ProgressBar pbLeftNum = holder.getPbLeftNum();
			final ImageView ivType = holder.getIvType();
			final TextView tvLeftText = holder.getTvLeftText();
			final TextView tvLeftNum = holder.getTvLeftNum();

			tvType.setText(gift.getTypeName());
			gameName.setText(gift.getTitle());
			tvValidity.setText(gift.getTimeRange());

			String url = gift.getImage();
			// With a null or empty URL the default circular drawable is set at once. Otherwise the
			// fetcher shows that same drawable as a placeholder while the image loads.
			if (url != null && !"".equals(url)) {
				imageFecter.setLoadingImage(R.drawable.app_default_circular);
				imageFecter.loadImage(url, image);
			} else {
				image.setImageResource(R.drawable.app_default_circular);
			}
			
			// Status and card code are written onto the list item itself. A gift that was booked
			// or obtained earlier therefore shows its saved state, not the state the server sent.
			if(GiftUtils.isGiftInDB(gift.getId())){//如果该礼包存在数据库中就，读取数据库中的状态
				MyGift tmp = GiftUtils.getAGiftFromDB(gift.getId());
				if(tmp != null){
					gift.setStatus(tmp.getStatus());
					gift.setCardCode(tmp.getCardCode());
				}
			}

			// The switch to 2 changes only the item in memory; it is not written to the database
			// here.
			if(gift.getStatus() == 5 && GiftUtils.isGiftCanObtain(gift.getTimeRange())){//预订的礼包在可领取时间内强制为可领取
				gift.setStatus(2);
			}
			// status is captured once per bind. The success handler below switches on this
			// captured value, while onClick reads the item's live status.
			final int giftType = gift.getTypeId();
			final int status = gift.getStatus();
			
			// A type id outside 1 to 3 leaves ivType showing whatever image the recycled row had.
			switch(giftType){
			case 1:
				ivType.setImageResource(R.drawable.gift_type_activition_bg);
				break;
			case 2:
				ivType.setImageResource(R.drawable.gift_type_cd_key_bg);
				break;
			case 3:
				ivType.setImageResource(R.drawable.gift_type_gift_bg);
				break;
			}
			
			// A new listener is built on every bind and holds the gift, button and status of this
			// bind.
			View.OnClickListener listener = new View.OnClickListener() {
				GiftUtils.OnGiftOperateListener onGiftOperateListener = new GiftUtils.OnGiftOperateListener() {
					@Override
					public void onSuccess(Bundle result) {
						// A null result bundle shows no toast and leaves the status unchanged.
						if(result != null){
							String msg = result.getString("message");
							if(msg != null){
								ToastUtils.show(context, msg);
							}
							// Captured status 1 (a booking succeeded) moves the gift to 5.
							// Captured status 2 (an obtain succeeded) stores the returned card
							// code and moves it to 6. Both cases insert the gift into the database
							// or update it, depending on whether a row already exists.
							switch(status){
							case 1:
								gift.setStatus(5);
								// The saved database copy is read first on every later bind, so
								// storing the gift is what keeps the new status from being
								// overwritten.
								notifyDataSetChanged();///刷新适配器
								if(GiftUtils.isGiftInDB(gift.getId())){
									GiftUtils.updateAGift(gift);
								}else{
									GiftUtils.insertAGiftIntoDB(gift);
								}
								break;
							case 2:
								String cardCode = result.getString("cardCode");
								if(cardCode != null){
									gift.setCardCode(cardCode);
								}
								gift.setStatus(6);
								// The button is updated directly as well as through the refresh,
								// so this row changes even before it is rebound.
								button.setVisibility(View.VISIBLE);
								button.setImageResource(R.drawable.gift_have_get_btn_bg);
								notifyDataSetChanged();///刷新适配器
								if(GiftUtils.isGiftInDB(gift.getId())){
									GiftUtils.updateAGift(gift);
								}else{
									GiftUtils.insertAGiftIntoDB(gift);
								}
								break;
							}
						}
					}
					
					@Override
					public void onFailure(String msg) {
						if(msg != null){
							ToastUtils.show(context, R.drawable.app_toast_failure, msg);
						}
					}
					
					@Override
					public void onError(int errorCode) {
						// -11 shows the network-exception toast; -21 and -44 show failure toasts
						// with fixed text; any other code shows nothing.
						switch(errorCode){
						case -11:
							ToastUtils.showNetworkException(context);
							break;
						case -21:
							ToastUtils.show(context, R.drawable.app_toast_failure, "出错了");
							break;
						case -44:
							ToastUtils.show(context, R.drawable.app_toast_failure, "您还未登录");
							break;
						}
					}
				};
				
				@Override
				public void onClick(View v) {
					// The status is read at tap time, so after a success has moved the gift to 5
					// or 6, a further tap sends no request.
					int type = gift.getStatus();
					switch(type){
					case 1:
						GiftUtils.recordBookGift(context, gift.getId(), onGiftOperateListener);
						break;
					case 2:
						GiftUtils.obtainGift(context, gift.getId(), onGiftOperateListener);
						break;
					}
				}
			};
			button.setOnClickListener(listener);

			// Each case sets the visibility of every view it uses, so a recycled row keeps no
			// state from another status. Statuses 1 and 5 show the count text, 2 shows the
			// progress bar, and 6 relabels the field and shows the card code. Any other status,
			// such as 3 or 4, hides the button, the text and the bar.
			switch (status) {
			case 1://可预订时间内
				tvLeftText.setText("剩余数量:");
				tvLeftNum.setText("未发放");
				tvLeftNum.setVisibility(View.VISIBLE);
				pbLeftNum.setVisibility(View.INVISIBLE);
				button.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.gift_order_btn_bg);
				break;
			case 2://可领取时间内
				tvLeftText.setText("剩余数量:");
				tvLeftNum.setVisibility(View.INVISIBLE);
				pbLeftNum.setVisibility(View.VISIBLE);
				// getNumber is used as the progress value as it is, with no scaling.
				pbLeftNum.setProgress(gift.getNumber());
				button.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.gift_get_btn_bg);
				break;
			case 5://礼包预订后但未到领取时间
				tvLeftText.setText("剩余数量:");
				tvLeftNum.setText("未发放");
				tvLeftNum.setVisibility(View.VISIBLE);
				pbLeftNum.setVisibility(View.INVISIBLE);
				button.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.gift_have_order_btn_bg);
				break;
			case 6://礼包已领取
				tvLeftNum.setVisibility(View.VISIBLE);
				pbLeftNum.setVisibility(View.INVISIBLE);
				tvLeftText.setText("兑换码:");
				tvLeftNum.setText(gift.getCardCode());
				button.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.gift_have_get_btn_bg);
				break;
			default:
				button.setVisibility(View.INVISIBLE);
				tvLeftNum.setVisibility(View.INVISIBLE);
				pbLeftNum.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	private void setArticleItem(ViewHolder holder, int position){
		// The publish date goes into the commit view, because the holder hides the layout's time
		// view.
		InformationSearch infoSearch = (InformationSearch)getItem(position);
		if(infoSearch != null && holder != null){
			loadImage(holder.getArticleImage(), infoSearch.getPic());
			setText(holder.getArticleTitle(), infoSearch.getTitle());
			setText(holder.getArticleCommit(), infoSearch.getPublishDate());
		}
	}

	private void loadImage(RecyclingImageView img, String url){
		// The image URL is loaded only when the view, a non-empty URL and the fetcher are all
		// present; otherwise the default drawable is set.
		if(img != null && !TextUtils.isEmpty(url) && imageFecter != null){
			imageFecter.loadImage(url, img);
		}else{
			img.setImageResource(R.drawable.app_default_circular);
		}
	}
	
	/**
	 * Null or empty text clears the view, so a recycled row does not keep the previous item's
	 * text in that field.
	 */
	private void setText(TextView textView, String text){
		if(textView != null){
			textView.setText(TextUtils.isEmpty(text) ? "" : text);
		}
	}

	private void setScroe(RatingBar rb, float score){
		if(rb != null && score >= 0){
			rb.setRating(score);
		}
	}

	private void setImgRes(ImageView img, int res){
		if(img != null){
			img.setImageResource(res);
		}
	}

	private void setGiftNum(ProgressBar pb, int percent){
		if(pb != null){
			pb.setProgress(percent);
		}
	}

	private void setGiftGetRes(ImageButton ibt, int res){
		if(ibt != null){
			ibt.setImageResource(res);
		}
	}

	/**
	 * Returns R.drawable.app_icon for every typeId.
	 */
	private int getGiftTypeImgRes(int typeId){
		int icon = R.drawable.app_icon;
		switch(typeId){
		case 1:
			icon = R.drawable.app_icon;
			break;
		case 2:
			icon = R.drawable.app_icon;
			break;
		case 3:
			icon = R.drawable.app_icon;
			break;
		default:
			icon = R.drawable.app_icon;
		}
		return icon;
	}

	/**
	 * Returns R.drawable.app_icon for every status.
	 */
	private int getGiftGetImgRes(int status){
		int icon = R.drawable.app_icon;
		switch(status){
		case 1:
			icon = R.drawable.app_icon;
			break;
		case 2:
			icon = R.drawable.app_icon;
			break;
		case 3:
			icon = R.drawable.app_icon;
			break;
		case 4:
			icon = R.drawable.app_icon;
			break;
		case 6:
			icon = R.drawable.app_icon;
			break;
		default:
			icon = R.drawable.app_icon;
		}
		return icon;
	}

	/**
	 * Holds view fields for all three layouts, but only the group for the current tab is ever
	 * filled. Each getter runs findViewById once and caches the result for later binds of the same
	 * row view.
	 */
	private class ViewHolder extends PullListViewViewHolder{
		private RecyclingImageView gameImage;
		private TextView gameName;
		private TextView gameSize;
		private TextView gameType;
		private RatingBar gameStar;
		private TextView gameDownCount;
		private TextView gameStatus;
		private DownloadProgressBar gamePb;
		
		private RecyclingImageView image;
		private ImageView ivType;
		private TextView tvType;
		private TextView giftName;
		private TextView tvValidity;
		private ImageButton ibObtain;
		private ProgressBar pbLeftNum;
	    private TextView tvLeftText;
	    private TextView tvLeftNum;
		
		private RecyclingImageView articleImage;
		private TextView articleTitle;
		private TextView articleCommit;
		private TextView articleDate;

		@Override
		public View getView() {
			// The view is inflated only while it is null, so later calls return the same view. Tab
			// 0 reuses the game sort layout with its ranking number and download-count block
			// hidden.
			switch(fragmentPosition){
			case 0:
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.sort_game_item, null);
					view.findViewById(R.id.sort_game_item_tv_ranking).setVisibility(View.GONE);//隐藏排名编号
					view.findViewById(R.id.sort_game_item_parent_download_nums).setVisibility(View.GONE);//隐藏下载量
				}
				break;
			case 1:
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.gift_gift_item, null);
				}
				break;
			case 2:
				if (view == null) {
					view = LayoutInflater.from(context).inflate(
							R.layout.information_article_item, null);
				}
				break;
			}
			return view;
		}
		
		private RecyclingImageView getGameImage(){
			if(gameImage == null && view != null){
				gameImage = (RecyclingImageView)view.findViewById(R.id.sort_game_item_iv_img);///应用icon
				// The icon is sized to 90% of a quarter of the screen width. With screenWidth
				// 1080, 1080/4 is 270, and 270 × 0.9 gives 243 px. A 15 dp left margin is
				// converted to pixels.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)gameImage.getLayoutParams();
				params.width = (int)((float)(Env.screenWidth/4)*0.9f);
				params.height = (int)((float)(Env.screenWidth/4)*0.9f);
				params.leftMargin = DisplayUtils.convertDIP2PX(context, 15);
				gameImage.setLayoutParams(params);
			}
			return gameImage;
		}
		
		private TextView getGameName(){
			if(gameName == null && view != null){
				gameName = (TextView)view.findViewById(R.id.sort_game_item_tv_name);///应用名称
			}
			return gameName;
		}
		
		private TextView getGameType(){
			if(gameType == null && view != null){
				gameType = (TextView)view.findViewById(R.id.sort_game_item_tv_type);///应用类型
			}
			return gameType;
		}
		
		private TextView getGameSize(){
			if(gameSize == null && view != null){
				gameSize = (TextView)view.findViewById(R.id.sort_game_item_tv_size);///应用大小
			}
			return gameSize;
		}
		
		private RatingBar getGameStar(){
			if(gameStar == null && view != null){
				gameStar = (RatingBar)view.findViewById(R.id.sort_game_item_rt_score);///应用评分
			}
			return gameStar;
		}
		
		private TextView getGameDownCount(){
			if(gameDownCount == null && view != null){
				gameDownCount = (TextView)view.findViewById(R.id.sort_game_item_tv_download_nums);///下载量
			}
			return gameDownCount;
		}
		
		private DownloadProgressBar getGameProgressBar(){
			if(gamePb == null && view != null){
				gamePb = (DownloadProgressBar)view.findViewById(R.id.sort_game_item_download);///下载进度条
			}
			return gamePb;
		}

		public RecyclingImageView getImage() {
			if (image == null) {
				image = (RecyclingImageView)view.findViewById(R.id.gift_gift_item_iv_image);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
				// The gift image follows the same 90%-of-a-quarter-width rule as the game icon,
				// with no margin change.
				params.height = (int)((float)(Env.screenWidth/4)*0.9f);
				params.width = (int)((float)(Env.screenWidth/4)*0.9f);
				image.setLayoutParams(params);
			}
			return image;
		}

		public TextView getGiftName() {
			if (giftName == null) {
				giftName = (TextView)view.findViewById(R.id.gift_gift_item_tv_name);///礼包名称
			}
			return giftName;
		}
		
		public TextView getTvType() {
			if(tvType == null){
				tvType = (TextView)view.findViewById(R.id.gift_gift_item_tv_type);///礼包类型
			}
			return tvType;
		}
		
		public ImageView getIvType() {
			if(ivType == null){
				ivType = (ImageView)view.findViewById(R.id.gift_gift_item_iv_type);///礼包类型(背景图片)
			}
			return ivType;
		}

		public ImageButton getIbObtain() {
			if(ibObtain == null){
				ibObtain = (ImageButton)view.findViewById(R.id.gift_gift_item_btn_getGift);///是否能够领取礼包(背景图片)
			}
			return ibObtain;
		}

		public ProgressBar getPbLeftNum() {
			if(pbLeftNum == null){
				pbLeftNum = (ProgressBar)view.findViewById(R.id.gift_gift_item_pb_leftNum);///礼包剩余数量(样式)
			}
			return pbLeftNum;
		}
		
		public TextView getTvValidity() {
			if(tvValidity == null){
				tvValidity = (TextView)view.findViewById(R.id.gift_gift_item_tv_validity);///礼包有效时间
			}
			return tvValidity;
		}
		
		public TextView getTvLeftText() {
			if(tvLeftText == null){
				tvLeftText = (TextView)view.findViewById(R.id.gift_gift_item_tv_leftText);
			}
			return tvLeftText;
		}

		public TextView getTvLeftNum() {
			if(tvLeftNum == null){
				tvLeftNum = (TextView)view.findViewById(R.id.gift_gift_item_tv_leftNum);
			}
			return tvLeftNum;
		}
		
		private RecyclingImageView getArticleImage(){
			if(articleImage == null && view != null){
				articleImage = (RecyclingImageView)view.findViewById(R.id.info_listview_item_img);
				// The article image takes the fixed size from Env. The time view is hidden once,
				// on the first lookup for this row view.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)articleImage.getLayoutParams();
				lp.width = Env.IMAGE_WIDTH_SIZE;
				lp.height = Env.IMGAE_HEIGHT_SIZE;
				articleImage.setLayoutParams(lp);
				view.findViewById(R.id.info_listview_item_time).setVisibility(View.GONE);
			}
			return articleImage;
		}
		
		private TextView getArticleTitle(){
			if(articleTitle == null && view != null){
				articleTitle = (TextView)view.findViewById(R.id.info_listview_item_title);
			}
			return articleTitle;
		}
		
		private TextView getArticleCommit(){
			if(articleCommit == null && view != null){
				articleCommit = (TextView)view.findViewById(R.id.info_listview_item_commit);
			}
			return articleCommit;
		}

	}
}
