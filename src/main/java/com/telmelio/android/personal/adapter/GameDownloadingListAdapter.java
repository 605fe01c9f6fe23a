/*
 * Lists in-progress game downloads using the same row layout and lazy ViewHolder pattern as the
 * finished list. setItemView binds each item's icon, text and DownloadProgressBar and restores its
 * extension panel from isShow. If the item's status is 5, it reports the row position to the
 * DwonloadGameOverListener during binding. Clicks toggle the panel, pass bar taps to
 * DownloadUtils.onClickDown and open GameTerminalActivity from the detail button. The delete
 * button, relabelled as cancel task, asks for confirmation, then cancels through
 * DownloadUtils.onCancelDownload and reports the position to the cancel listener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadProgressBar;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.widget.dialog.CustomDialog;
import com.telmelio.android.common.widget.dialog.CustomDialogListener;
import com.telmelio.android.personal.DwonloadGameOverListener;
import com.telmelio.android.personal.GameDownloadingFragment;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.List;

/** 下载中 **/
public class GameDownloadingListAdapter extends BaseAdapter {

	/**
	 * Cast to BaseActivity for the confirm dialog and navigation, so it must be an activity of
	 * that type.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<DownloadFile> gameList;
	private ImageFetcher imageFetcher;
	/**
	 * Optional; when null, finished downloads are not reported.
	 */
	private DwonloadGameOverListener listener;
	/**
	 * Optional; gets the row position after a cancel is confirmed and carried out.
	 */
	private GameDownloadingFragment.CancelTaskListener cancelTaskListener;

	public GameDownloadingListAdapter(List<DownloadFile> games,
			ImageFetcher imageFetcher, Context context) {
		this.gameList = games;
		inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
		this.context = context;
	}

	public void setDwonloadGameOverListener(DwonloadGameOverListener l) {
		this.listener = l;
	}

	public GameDownloadingFragment.CancelTaskListener getCancelTaskListener() {
		return cancelTaskListener;
	}

	public void setCancelTaskListener(GameDownloadingFragment.CancelTaskListener cancelTaskListener) {
		this.cancelTaskListener = cancelTaskListener;
	}

	@Override
	public int getCount() {
		return gameList == null ? 0 : gameList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position wraps by the list size, e.g. position 6 in a 4-item list gives index 2;
		// returns null for a null or empty list.
		return (gameList == null || gameList.size() == 0) ? null : gameList
				.get(position % gameList.size());
	}

	@Override
	public long getItemId(int position) {
		// Same wrapping as getItem, so the id is the list index the position maps to.
		return position % gameList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder inflates the shared row layout once and keeps it.
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setItemView(holder, position, convertView);

		return convertView;
	}

	/**
	 * The position is final because the cancel dialog's callback captures it.
	 */
	private void setItemView(ViewHolder holder, final int position,
			final View convertView) {
		final ImageView gameImg = holder.getGameImg();
		TextView gameName = holder.getGameName();
		TextView gameType = holder.getGameType();
		TextView gameSize = holder.getGameSize();
		final DownloadProgressBar pbDownload = holder.getPbDownload();
		final LinearLayout llExtension = holder.getLlExtension();
		Button btnDetail = holder.getBtnDetail();
		Button btnDelete = holder.getBtnDelete();

		final DownloadFile item = gameList.get(position);
		if (item != null) {

			// Panel state comes from the item because a recycled row may still show another item's
			// panel.
			if (item.isShow) {
				llExtension.setVisibility(View.VISIBLE);
			} else {
				llExtension.setVisibility(View.GONE);
			}

			String url = item.getAndroidIcon();
			// Uses the default drawable when there is no icon URL or no fetcher; otherwise it is
			// the placeholder while loading.
			if (TextUtils.isEmpty(url) || imageFetcher == null) {
				gameImg.setImageResource(R.drawable.app_default_circular);
			} else {
				imageFetcher.setLoadingImage(R.drawable.app_default_circular);
				imageFetcher.loadImage(item.getAndroidIcon(), gameImg);// 游戏icon
			}
			gameName.setText(item.getName());
			gameType.setText(item.getGameTypeName());
			gameSize.setText(item.getAndroidSize());

			// The first radius argument is an eighth of the screen width, e.g. 720 / 8 = 90.
			pbDownload.setRadius(Env.screenWidth / 8, 14);
			int status = item.getStatus();
			pbDownload.setContent(status, item.getPercent());
			/** 下载完成（状态5）时通知 **/
			if (listener != null && 5 == status) {
				// This runs inside getView, so it fires on each bind of a status-5 row, not once
				// per download.
				listener.onDownloadOver(position);
			}

			/** 主点击区域 **/
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the panel and stores the state in item.isShow so it survives
					// recycling.
					if (llExtension.getVisibility() == View.GONE) {
						llExtension.setVisibility(View.VISIBLE);
						item.isShow = true;
					} else {
						llExtension.setVisibility(View.GONE);
						item.isShow = false;
					}
				}
			});

			// The shared layout's delete button is given the cancel-task label on each bind.
			btnDelete.setText("取消任务");
			/** 取消下载 **/
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialog customDialog = new CustomDialog(
							(BaseActivity) context, "确定取消下载中的任务？",
							new CustomDialogListener() {
								@Override
								public void onSure() {
									// The download is cancelled before the listener hears of it,
									// and the listener gets the position captured when this row
									// was bound.
									DownloadUtils.onCancelDownload(context,
											item);
									if (cancelTaskListener != null) {
										cancelTaskListener.onCancelTask(position);
									}
								}

								@Override
								public void onCancle() {
								}
							});
					customDialog.show();
				}
			});

			/** 进度条点击区域 **/
			pbDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Download actions go to DownloadUtils with both the item and its bar.
					DownloadUtils.onClickDown(context, item, pbDownload);
				}
			});
			/** 详情 **/
			btnDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen, passing the game's id under key_id.
					Bundle bundle = new Bundle();
					bundle.putString("key_id", item.getId());
					IntentUtils.startSameActivity((BaseActivity) context,
							GameTerminalActivity.class, bundle);
				}
			});
		}
	}

	/*** 属性View类 **/
	private class ViewHolder {

		/**
		 * The row root, inflated once; each getter finds its child in it on first use and caches
		 * it.
		 */
		private View view;
		private ImageView gameImg;
		private TextView gameName;
		private TextView gameType;
		private TextView gameSize;
		private DownloadProgressBar pbDownload;
		private LinearLayout llExtension;
		private Button btnDetail;
		private Button btnDelete;

		public View getView() {
			if (view == null) {
				view = inflater.inflate(R.layout.personal_game_download_item,
						null);
			}
			return view;
		}

		public ImageView getGameImg() {
			if (gameImg == null) {
				gameImg = (ImageView) getView().findViewById(
						R.id.personal_game_download_item_iv_img);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gameImg
						.getLayoutParams();
				// The icon is made square at 0.9 of a quarter of the screen width, e.g. 720 / 4 =
				// 180, times 0.9 = 162 pixels; this resize happens only on the first lookup.
				layoutParams.height = (int) (Env.screenWidth / 4 * 0.9f);
				layoutParams.width = (int) (Env.screenWidth / 4 * 0.9f);
				gameImg.setLayoutParams(layoutParams);
			}
			return gameImg;
		}

		public TextView getGameName() {
			if (gameName == null) {
				gameName = (TextView) getView().findViewById(
						R.id.personal_game_download_item_tv_name);
			}
			return gameName;
		}

		public TextView getGameType() {
			if (gameType == null) {
				gameType = (TextView) getView().findViewById(
						R.id.personal_game_download_item_tv_type);
			}
			return gameType;
		}

		public TextView getGameSize() {
			if (gameSize == null) {
				gameSize = (TextView) getView().findViewById(
						R.id.personal_game_download_item_tv_size);
			}
			return gameSize;
		}

		public DownloadProgressBar getPbDownload() {
			if (pbDownload == null) {
				pbDownload = (DownloadProgressBar) getView().findViewById(
						R.id.personal_game_download_item_pb_download);
			}
			return pbDownload;
		}

		public LinearLayout getLlExtension() {
			if (llExtension == null) {
				llExtension = (LinearLayout) getView().findViewById(
						R.id.personal_game_download_item_ll_extension);
			}
			return llExtension;
		}

		public Button getBtnDetail() {
			if (btnDetail == null) {
				btnDetail = (Button) getView().findViewById(
						R.id.personal_game_download_item_btn_detail);
			}
			return btnDetail;
		}

		public Button getBtnDelete() {
			if (btnDelete == null) {
				btnDelete = (Button) getView().findViewById(
						R.id.personal_game_download_item_btn_delete);
			}
			return btnDelete;
		}
	}
}
