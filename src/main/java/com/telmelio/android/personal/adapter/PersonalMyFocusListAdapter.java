/*
 * Binds a list of followed games to list rows, one row per element. getView takes the ViewHolder
 * from a recycled row's tag or creates a new one. setItemView then fills that row from the element
 * at the position: icon, name, type, one info line, and a download progress control. A click on
 * that control goes to DownloadUtils with the same element. The ViewHolder inflates the row once
 * and caches each child view on first request, so later binds skip the lookups.
 */
package com.telmelio.android.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.DownloadProgressBar;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.model.MyFocusGame;

import java.util.List;

public class PersonalMyFocusListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Elements are cast to MyFocusGame when read, so every element must be one. A null list counts
	 * as empty in getCount and getItem.
	 */
	private List<? extends BeanInterface> myFocusGameList;
	private ImageFetcher imageFetcher;
	/**
	 * Kept for the download click handler, which needs a context when the row's progress control
	 * is tapped.
	 */
	private Context context;
	public PersonalMyFocusListAdapter(List<? extends BeanInterface> myFocusGameList, ImageFetcher imageFetcher, Context context){
		this.myFocusGameList = myFocusGameList;
		this.inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
		this.context = context;
	}
	public int getCount() {
		return myFocusGameList == null ? 0 : myFocusGameList.size();
	}

	public Object getItem(int position) {
		// Returns null for a null or empty list. Any other position goes straight to List.get.
		if(myFocusGameList == null || myFocusGameList.size() == 0) {
			return null;
		}
		return (MyFocusGame) myFocusGameList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the game.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row. A new holder inflates the layout and
		// is stored as the view's tag, so the else branch can recover it when the row comes back.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setItemView(holder, position);
		return convertView;
	}
	
	/**
	 * When the element is non-null, the icon and every text are overwritten, so a recycled row
	 * does not keep the previous game's values.
	 */
	private void setItemView(ViewHolder holder, int position){
		final RecyclingImageView image = holder.getImage();
		final TextView gameName = holder.getGameName();
		final TextView gameType = holder.getGameType();
		final TextView infoType = holder.getInfoType();
		final TextView info = holder.getInfo();
		final DownloadProgressBar pbDownload = holder.getPbDownload();
		/**
		 * 显示myFocusGame 信息
		 */
		final MyFocusGame item = (MyFocusGame) myFocusGameList.get(position);
		if(item != null) {
			String url = item.getAndroidIcon();
    		// With no URL or no fetcher, the default circular drawable is set directly. Otherwise
    		// the fetcher shows that drawable as a placeholder until the icon loads.
    		if(!TextUtils.isEmpty(url) && imageFetcher != null) {
    			imageFetcher.setLoadingImage(R.drawable.app_default_circular) ;
    			imageFetcher.loadImage(item.getAndroidIcon(), image);
    		} else {
    			image.setImageResource(R.drawable.app_default_circular);
    		}
            gameName.setText(item.getName());
            gameType.setText(item.getGameTypeName());
            String giftInfo = item.getGiftName();
            String openTestInfo = item.getGetOpenTestServerName();
            // A gift name takes priority over an open-server name. Only when both are null or
            // empty does the row show the no-information text and clear the second field.
            if(giftInfo != null && !"".equals(giftInfo)) {
            	infoType.setText("有新礼包：");
            	info.setText(giftInfo);
            } else if(openTestInfo != null && !"".equals(openTestInfo)) {
            	infoType.setText("新开服：");
            	info.setText(openTestInfo);
            }else {
            	infoType.setText("暂无礼包和开服信息");
            	info.setText(null);
            }
            // Derived from the screen width: for 720, 720 / 8 gives 90 as the first radius
            // argument.
            int widthHeight =(int) (Env.screenWidth / 8);
			pbDownload.setRadius(widthHeight, 14);
			pbDownload.setContent(item.getStatus(), item.getPercent());
		}
		// The listener is replaced on every bind, so a tap acts on the game currently shown, not
		// the one the recycled row first held.
		pbDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadUtils.onClickDown(PersonalMyFocusListAdapter.this.context, item, pbDownload);
			}
		});
	}

	/**
	 * One holder per row view. Its fields start null and are filled on first access.
	 */
	class ViewHolder {
		private View view;
		private RecyclingImageView image;
		private TextView gameName;
		private TextView gameType;
		private TextView infoType;
		private TextView info;
		private DownloadProgressBar pbDownload;
		public View getView() {
			if(view == null) {
				view = inflater.inflate(R.layout.personal_my_focus_activity_item, null);
			}
			return view;
		}
		
		public RecyclingImageView getImage() {
			if(image == null) {
				image = (RecyclingImageView) getView().findViewById(R.id.personal_my_focus_item_iv_img);
				// Runs once per holder, on the first lookup. The icon becomes a square 0.9 of a
				// quarter of the screen width: for 720, 720 / 4 = 180, times 0.9 gives 162 pixels.
				RelativeLayout.LayoutParams logoPic = (RelativeLayout.LayoutParams) image.getLayoutParams();
				logoPic.height = (int) (Env.screenWidth / 4 * 0.9f);
				logoPic.width = (int) (Env.screenWidth / 4 * 0.9f);
				image.setLayoutParams(logoPic);
			}
			return image;
		}
		
		public TextView getGameName() {
			if(gameName == null) {
				gameName = (TextView) getView().findViewById(R.id.personal_my_focus_item_tv_name);
			}
			return gameName;
		}
		
		public TextView getGameType() {
			if(gameType == null) {
				gameType = (TextView) getView().findViewById(R.id.personal_my_focus_item_tv_type);
			}
			return gameType;
		}
		
		public TextView getInfoType() {
			if(infoType == null) {
				infoType = (TextView) getView().findViewById(R.id.personal_my_focus_item_tv_info_type);
			}
			return infoType;
		}
		
		public TextView getInfo() {
			if(info == null) {
				info = (TextView) getView().findViewById(R.id.personal_my_focus_item_tv_info);
			}
			return info;
		}
		
		public DownloadProgressBar getPbDownload() {
			if(pbDownload == null) {
				pbDownload = (DownloadProgressBar) getView().findViewById(R.id.personal_my_focus_item_pb_download);
			}
			return pbDownload;
		}
	}
}
