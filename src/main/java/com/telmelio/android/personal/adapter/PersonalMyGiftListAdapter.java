/*
 * Shows the user's gifts as expandable rows and handles booking, claiming, copying the code and
 * opening the detail screen. getView recovers or creates the row's ViewHolder and passes it with
 * the gift to setGiftStatus, which does all the binding. setGiftStatus fills the texts and image
 * and syncs status and card code from the local gift database. It then promotes a booked gift
 * whose time range now allows claiming, and picks the button and remaining-count display from the
 * status. Booking and claiming go through GiftUtils with a callback that updates the gift, the
 * button image and the database row.
 */
package com.telmelio.android.personal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.utils.ClipboardUtil;
import com.telmelio.android.common.utils.GiftUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.gift.terminal.GiftTerminalActivity;

import java.util.List;

public class PersonalMyGiftListAdapter extends BaseAdapter {
	/**
	 * A null list counts as empty in getCount. getItem and getView index it directly.
	 */
	private List<MyGift> giftList;
	private LayoutInflater inflater;
	private ImageFetcher imageFetcher;
	/**
	 * Used for toasts, the clipboard and starting the detail screen. For the detail screen it is
	 * cast to BaseActivity, so it must be one.
	 */
	private Context context;
	/**
	 * 构造函数 初始化礼包列表
	 */
	public PersonalMyGiftListAdapter(Context context,List<MyGift> giftList, ImageFetcher imageFetcher){
		this.context = context;
		this.imageFetcher = imageFetcher;
		this.giftList = giftList;
		this.inflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return giftList == null ? 0 : giftList.size();
	}

	public Object getItem(int position) {
		return (MyGift) giftList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row with no recycled view gets a new holder, stored as the view's tag so later
		// recycling can recover it.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyGift gift = (MyGift) giftList.get(position);
		
		setGiftStatus(gift, holder, convertView);
		
		return convertView;
	}
	
	/**
	 * 设置礼包状态 
	 * 这里面主要是一些按钮的点击操作
	 */
	private void setGiftStatus(final MyGift gift, ViewHolder  holder, View convertView) {
		// Nothing is bound for a null gift or holder.
		if(gift == null || holder == null) {
    		return;
    	} 
		final ImageButton button = holder.getIbObtain();
		final TextView tvType = holder.getTvType();
		final TextView giftName = holder.getGiftName();
		final TextView tvValidity = holder.getTvValidity();
		final RecyclingImageView image = holder.getImage();
		final ProgressBar pbLeftNum = holder.getPbLeftNum();
		final ImageView ivType = holder.getIvType();
		final TextView tvLeftText = holder.getTvLeftText();
		final TextView tvLeftNum = holder.getTvLeftNum();
		final ImageView ivExpired = holder.getIvExpired();
		final LinearLayout llExtension = holder.getLlExtension();
		final Button btnDetail = holder.getBtnDetail();
		final Button btnCopyCode = holder.getBtnCopyCode();
		tvType.setText(gift.getTypeName());
		giftName.setText(gift.getTitle());
		tvValidity.setText(gift.getTimeRange());//活动时间
		// An expired value of 0 clears the stamp. Any other value shows the expired drawable.
		if(gift.getExpired() == 0) {
			ivExpired.setImageDrawable(null);
		} else {
			ivExpired.setImageResource(R.drawable.personal_my_gift_iv_expired);
		}
		
		// The expanded state is kept on the MyGift object, not on the view, so it survives row
		// recycling.
		if(gift.isShow) {
			llExtension.setVisibility(View.VISIBLE);
		} else {
			llExtension.setVisibility(View.GONE);
		}
		// A tap expands the extension only when the gift is not expired and the extension is
		// hidden. Every other tap hides it, so an expired gift never opens this way. The new state
		// is written back to isShow.
		convertView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if(gift.getExpired() == 0 && llExtension.getVisibility() == View.GONE) {
					llExtension.setVisibility(View.VISIBLE);
					gift.isShow = true;
				} else {
					llExtension.setVisibility(View.GONE);
					gift.isShow = false;
				}
			}
		});
		btnDetail.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The detail screen receives the gift id under key_id.
				b.putString("key_id", gift.getId());
				IntentUtils.startActivity((BaseActivity)context, GiftTerminalActivity.class, b);
			}
		});
		btnCopyCode.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only status 6 (claimed) has a card code to copy. Other statuses show a
				// not-yet-claimed toast.
				if(6 == gift.getStatus()) {
					ClipboardUtil.copy(context, gift.getCardCode());
					ToastUtils.show(context, "已复制");
				} else {
					ToastUtils.show(context, "还未领取");
				}
			}
		});
		/* 设置image **/
    	String url = gift.getImage();
		// With no URL or no fetcher, the default drawable is set directly. Otherwise it serves as
		// the loading placeholder.
		if(!TextUtils.isEmpty(url) && imageFetcher != null) {
			imageFetcher.setLoadingImage(R.drawable.app_default_circular) ;
			imageFetcher.loadImage(url, image);
		} else {
			image.setImageResource(R.drawable.app_default_circular);
		}
    	
		/**设置礼包状态   **/			
		if(GiftUtils.isGiftInDB(gift.getId())) {  // gift数据库里有这个gift
			MyGift temp = GiftUtils.getAGiftFromDB(gift.getId());
			if(temp != null) {
				gift.setStatus(temp.getStatus());
				gift.setCardCode(temp.getCardCode());
			}
		}
		
		// Example: a gift booked earlier (5) whose time range GiftUtils reports as open becomes 2.
		// The row then shows the claim button, and a tap calls obtainGift. The change is made only
		// on the object, not in the database.
		if(gift.getStatus() == 5&& GiftUtils.isGiftCanObtain(gift.getTimeRange())) { //已预约但已到可领取时间
			gift.setStatus(2);
		}
		int giftType = gift.getTypeId();
		// Captured after the database sync and promotion. The success callback switches on this
		// bind-time value, while onClick reads the gift's current status.
		final int status = gift.getStatus();
		// Type ids 1 to 3 pick a badge drawable. Any other id leaves ivType unchanged.
		switch (giftType) {
		case 1:
			ivType.setImageResource(R.drawable.gift_type_activition_bg);
			break;
		case 2:
			ivType.setImageResource(R.drawable.gift_type_cd_key_bg);
			break;
		case 3:
			ivType.setImageResource(R.drawable.gift_type_gift_bg);
			break;
		default:
			break;
		}
		
		/** 礼包获取点击事件 **/
		 Button.OnClickListener listener = new Button.OnClickListener() {
			 
			/**** 礼包 预约 领取 回调 ****/
				GiftUtils.OnGiftOperateListener onGiftOperateListener = new GiftUtils.OnGiftOperateListener() {
					
					@Override
					public void onSuccess(Bundle bundle) {
						// A null bundle changes nothing. Otherwise any message is toasted first.
						// Then bind-time status 1 becomes 5 with the booked image, and status 2
						// becomes 6 with the code from cardCode when present.
						String msg = null;
						String cardCode;
						if (bundle != null) {
							msg = bundle.getString("message");
							if(msg != null){
								ToastUtils.show(context, msg);
							}
							switch (status) {
							case 1:  // 预约
									gift.setStatus(5);
									button.setVisibility(View.VISIBLE);
									button.setImageResource(R.drawable.gift_have_order_btn_bg);
									// The gift row is updated when it already exists, else
									// inserted. The next bind's database sync then restores this
									// status.
									if(GiftUtils.isGiftInDB(gift.getId())) {//数据库中已存在
										GiftUtils.updateAGift(gift);
									} else {
										GiftUtils.insertAGiftIntoDB(gift);
									}
								break;
							case 2:  // 领取
									cardCode = bundle.getString("cardCode");
									if(cardCode != null) {
										gift.setCardCode(cardCode);
									}
									gift.setStatus(6);
									button.setVisibility(View.VISIBLE);
									button.setImageResource(R.drawable.gift_have_get_btn_bg);
									// Rebinding lets the row switch to the card-code display for
									// status 6. The booking branch only swaps the button image.
									notifyDataSetChanged();
									if(GiftUtils.isGiftInDB(gift.getId())) {//数据库中已存在
										GiftUtils.updateAGift(gift);
									} else {
										GiftUtils.insertAGiftIntoDB(gift);
									}
								break;
							default:
								break;
							}
						}
						
					}
					
					@Override
					public void onFailure(String strMsg) {
						// A null message shows no toast.
						if(strMsg != null) {
							ToastUtils.show(context,R.drawable.app_toast_failure,strMsg);
						} 
					}
					
					@Override
					public void onError(int errorCode) {
						// Codes other than -11, -21 and -44 show nothing.
						switch (errorCode) {
						case -11:
							ToastUtils.showNetworkException(context);
							break;
						case -21:
							ToastUtils.show(context,R.drawable.app_toast_failure,"出错了");
							break;
						case -44:
							ToastUtils.show(context,R.drawable.app_toast_failure,"您还未登录");
							break;
						}
					}
				};
					
					@Override
					/** 预约 && 领取 **/
					public void onClick(View v) {
						// Reads the gift's current status, so only 1 or 2 sends a request. Taps in
						// any other state do nothing.
						int type = gift.getStatus();
						switch (type) {
						case 1: //预约状态
							GiftUtils.recordBookGift(context, gift.getId(), onGiftOperateListener);
							break;
						case 2: //可领取
							GiftUtils.obtainGift(context, gift.getId(), onGiftOperateListener);
							break;
						default:
							break;
						}
					}
				};
				button.setOnClickListener(listener);
				
    	// Status 2 shows the progress bar set to the gift number, plus the claim button. Status 5
    	// shows a fixed not-issued text with the booked image. Status 6 shows the card code and
    	// removes the button. Any other status hides the button and both count views.
    	switch (status) {
    	/**可领取**/
    	case 2:
    		tvLeftText.setText("剩余数量:");
    		tvLeftNum.setVisibility(View.INVISIBLE);
    		pbLeftNum.setVisibility(View.VISIBLE);
    		pbLeftNum.setProgress(gift.getNumber());
    		button.setVisibility(View.VISIBLE);
    		button.setImageResource(R.drawable.gift_get_btn_bg);
    		break;
    		
    		/**已预约**/
    	case 5:
    		tvLeftText.setText("剩余数量:");
    		tvLeftNum.setText("未发放");
    		tvLeftNum.setVisibility(View.VISIBLE);
    		pbLeftNum.setVisibility(View.INVISIBLE);
    		button.setVisibility(View.VISIBLE);
    		button.setImageResource(R.drawable.gift_have_order_btn_bg);
    		break;
    		/**已领取**/
    	case 6:
    		tvLeftNum.setVisibility(View.VISIBLE);
    		pbLeftNum.setVisibility(View.INVISIBLE);
    		tvLeftText.setText("兑换码:");
    		tvLeftNum.setText(gift.getCardCode());
    		button.setVisibility(View.GONE);
    		break;
    	default:
			button.setVisibility(View.INVISIBLE);
    		/**未处理状态**/
    		tvLeftNum.setVisibility(View.INVISIBLE);
    		pbLeftNum.setVisibility(View.INVISIBLE);
			break;
    	}
	}
	
	/**
	 * One holder per row view. Each getter looks its child up once and caches it.
	 */
	class ViewHolder {
		private View view;
		private RecyclingImageView image;
		private TextView giftName;
		private TextView tvType;
		private ImageButton ibObtain;
		private ImageView ivType;
		private TextView tvValidity;
		private ProgressBar pbLeftNum;
		private TextView tvLeftText;
		private TextView tvLeftNum;
		private ImageView ivExpired;
		private LinearLayout llExtension;
		private Button btnDetail;
		private Button btnCopyCode;
		public View getView(){
			if(view == null) {
				// Inflated without a parent, once per holder. Every getter below searches this
				// same view.
				view = inflater.inflate(R.layout.personal_my_gift_activity_item, null);
			}
			return view;
		}
		
		public RecyclingImageView getImage(){
			if(image == null) {
				image = (RecyclingImageView) getView().findViewById(R.id.personal_my_gift_item_iv_image);
				// Runs on the first lookup only. The image becomes a square 0.9 of a quarter of
				// the screen width: for 720 that is 180 times 0.9, giving 162 pixels.
				RelativeLayout.LayoutParams logoPic = (RelativeLayout.LayoutParams) image.getLayoutParams();
				logoPic.height = (int) (Env.screenWidth / 4 * 0.9f);
				logoPic.width = (int) (Env.screenWidth / 4 * 0.9f);
				image.setLayoutParams(logoPic);
			}
			return image;
		}
		
		public TextView getGiftName(){
			if(giftName == null) {
				giftName = (TextView) getView().findViewById(R.id.personal_my_gift_item_tv_name);
			}
			return giftName;
		}
		
		public TextView getTvType(){
			if(tvType == null) {
				tvType = (TextView) getView().findViewById(R.id.personal_my_gift_item_tv_type);
			}
			return tvType;
		}
		
		
		public ImageView getIvType(){
			if(ivType == null) {
				ivType = (ImageView) getView().findViewById(R.id.personal_my_gift_item_iv_type);
			}
			return ivType;
		}
		
		
		public ImageButton getIbObtain(){
			if(ibObtain == null) {
				ibObtain = (ImageButton) getView().findViewById(R.id.personal_my_gift_item_btn_getGift);
			}
			return ibObtain;
		}
		
		public ProgressBar getPbLeftNum(){
			if(pbLeftNum == null) {
				pbLeftNum = (ProgressBar) getView().findViewById(R.id.personal_my_gift_item_pb_leftNum);
			}
			return pbLeftNum;
		}
		
		
		
		public TextView getTvValidity() {
			if(tvValidity == null) {
				tvValidity = (TextView) getView().findViewById(R.id.personal_my_gift_item_tv_validity);
			}
			return tvValidity;
		}
		
		public TextView getTvLeftText() {
			if(tvLeftText == null) {
				tvLeftText = (TextView) getView().findViewById(R.id.personal_my_gift_item_tv_leftText);
			}
			return tvLeftText;
		}
		public TextView getTvLeftNum() {
			if(tvLeftNum == null) {
				tvLeftNum = (TextView) getView().findViewById(R.id.personal_my_gift_item_tv_leftNum);
			}
			return tvLeftNum;
		}
		
		public ImageView getIvExpired() {
			if(ivExpired == null) {
				ivExpired = (ImageView) getView().findViewById(R.id.personal_my_gift_item_iv_expired);
			}
			return ivExpired;
		}
		public LinearLayout getLlExtension() {
			if(llExtension == null) {
				llExtension = (LinearLayout) getView().findViewById(R.id.personal_my_gift_item_ll_extension);
			}
			return llExtension;
		}
		public Button getBtnDetail() {
			if(btnDetail == null) {
				btnDetail = (Button) getView().findViewById(R.id.personal_my_gift_item_btn_detail);
			}
			return btnDetail;
		}
		
		public Button getBtnCopyCode() {
			if(btnCopyCode == null) {
				btnCopyCode = (Button) getView().findViewById(R.id.personal_my_gift_item_btn_copy_code);
			}
			return btnCopyCode;
		}
	}
}
