/*
 * Lists finished game downloads, binding each entry's icon, name, type, size and a
 * DownloadProgressBar into a recycled row. A ViewHolder inflates the row once and looks up each
 * child on first access; setItemView then binds the item and sets its click handlers. Tapping the
 * row toggles an extension panel, remembered in the item's isShow flag. The bar click goes to
 * DownloadUtils, the detail button opens GameTerminalActivity, and the uninstall button works only
 * for status 6 after a confirmation dialog. With root access, uninstall runs on a background
 * thread that reports to myHandler, which closes the wait dialog, shows a toast and, on success,
 * passes the file to the uninstall listener.
 */
package com.telmelio.android.personal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.telmelio.android.common.download.InstallUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.widget.dialog.CustomDialog;
import com.telmelio.android.common.widget.dialog.CustomDialogListener;
import com.telmelio.android.common.widget.dialog.WaitDialog;
import com.telmelio.android.personal.GameDownloadedFragment;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.List;

/** 游戏下载完成 **/
public class GameDownloadedListAdapter extends BaseAdapter {

	/**
	 * Cast to BaseActivity for dialogs and navigation, so it must be an activity of that type.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<DownloadFile> gameList;
	private ImageFetcher imageFetcher;

	/**
	 * Replaced by each rootDelete call and cancelled by myHandler; only the latest dialog is kept.
	 */
	private WaitDialog waitDialog;
	/**
	 * Receives each file removed by a successful root uninstall; handleMessage calls it directly,
	 * so it must be set before such an uninstall finishes.
	 */
	private GameDownloadedFragment.UninstallListener uninstallListener;

	public GameDownloadedListAdapter(List<DownloadFile> games,
			ImageFetcher imageFetcher, Context context) {
		this.gameList = games;
		inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
		this.context = context;
	}

	public void setUninstallListener(GameDownloadedFragment.UninstallListener uninstallListener) {
		this.uninstallListener = uninstallListener;
	}

	@Override
	public int getCount() {
		return gameList == null ? 0 : gameList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position wraps by the list size, e.g. position 7 in a 5-item list gives index 2;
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
			// The holder inflates the row layout once and keeps it.
			convertView = holder.getView();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding runs for recycled rows too, so contents and listeners always match the item now
		// at this position.
		setItemView(holder, position, convertView);

		return convertView;
	}

	private void setItemView(ViewHolder holder, int position,
			final View convertView) {
		final ImageView gameImg = holder.getGameImg();
		TextView gameName = holder.getGameName();
		TextView gameType = holder.getGameType();
		TextView gameSize = holder.getGameSize();
		final DownloadProgressBar pbDownload = holder.getPbDownload();
		holder.getLlMain();
		final LinearLayout llExtension = holder.getLlExtension();
		Button btnDetail = holder.getBtnDetail();
		Button btnDelete = holder.getBtnDelete();

		final DownloadFile item = gameList.get(position);
		// A null entry leaves the row showing whatever it was last bound to.
		if (item != null) {

			// Panel state comes from the item, not the view, because a recycled row may still show
			// another item's panel.
			if (item.isShow) {
				llExtension.setVisibility(View.VISIBLE);
			} else {
				llExtension.setVisibility(View.GONE);
			}

			String url = item.getAndroidIcon();
			// Uses the default drawable when there is no icon URL or no fetcher; otherwise the
			// same drawable is the placeholder while the fetcher loads the icon.
			if (TextUtils.isEmpty(url) || imageFetcher == null) {
				gameImg.setImageResource(R.drawable.app_default_circular);
			} else {
				imageFetcher.setLoadingImage(R.drawable.app_default_circular);
				imageFetcher.loadImage(item.getAndroidIcon(), gameImg);// 游戏icon
			}
			gameName.setText(item.getName());
			gameType.setText(item.getGameTypeName());
			gameSize.setText(item.getAndroidSize());

			// The first radius argument is an eighth of the screen width, e.g. 1080 / 8 = 135.
			pbDownload.setRadius(Env.screenWidth / 8, 14);
			int status = item.getStatus();
			pbDownload.setContent(status, item.getPercent());

			/** 主点击区域 **/
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the panel and writes the new state into item.isShow so it survives
					// recycling; the item is the one captured at this bind.
					if (llExtension.getVisibility() == View.GONE) {
						llExtension.setVisibility(View.VISIBLE);
						item.isShow = true;
					} else {
						llExtension.setVisibility(View.GONE);
						item.isShow = false;
					}
				}
			});

			/** 进度条点击区域 **/
			pbDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Download actions for this item are delegated to DownloadUtils, which gets
					// the bar along with the item.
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
			/**卸载**/
			btnDelete.setText("卸载");
			btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 6: 已安装
					if (6 == item.getStatus()) {
						// Any other status only shows a not-installed toast; status 6 first asks
						// for confirmation.
						CustomDialog customDialog = new CustomDialog(
								(BaseActivity) context, "确定卸载吗？",
								new CustomDialogListener() {
									@Override
									public void onSure() {
										// With root, rootDelete runs the uninstall on a background
										// thread; otherwise InstallUtils.uninstall is called here
										// with the package name, and no toast or listener call
										// follows.
										if (InstallUtils.isRoot()) {
											rootDelete(item);
										} else {
											InstallUtils
													.uninstall(context,
															item.getAndroidPackageName());
										}
									}

									@Override
									public void onCancle() {
									}
								});
						customDialog.show();
					} else {
						ToastUtils.show(context, "还未安装");
					}
				}
			});

		}
	}

	/**
	 * Shows a wait dialog, then runs the uninstall off the calling thread and posts the result to
	 * myHandler, where the dialog and toast work is done.
	 */
	private void rootDelete(final DownloadFile downloadFile) {
		waitDialog = new WaitDialog((BaseActivity) context);
		waitDialog.show("卸载中......", true, null);
		new Thread(new Runnable() {
			@Override
			public void run() {

				int isSuccess = InstallUtils.uninstall(context,
						downloadFile.getAndroidPackageName());
				// A return of 1 counts as success and sends what=1 with the file; any other value
				// sends an empty what=0.
				if (1 == isSuccess) { // 卸载成功
					Message message = myHandler.obtainMessage();
					message.obj = downloadFile;
					message.what = 1;
					myHandler.sendMessage(message);
				} else {
					myHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Built without a looper argument, so it handles messages on the looper of the thread that
	 * constructed the adapter.
	 */
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both branches cancel the wait dialog first; only success calls the listener.
			if (msg.what == 1) {
				if (waitDialog != null) {
					waitDialog.cancel();
				}
				DownloadFile downloadFile = (DownloadFile) msg.obj;
				uninstallListener.onUninstall(downloadFile);
				ToastUtils.show(context, "卸载成功");
			} else {
				if (waitDialog != null) {
					waitDialog.cancel();
				}
				ToastUtils.show(context, "卸载失败");
			}
		}
	};

	/*** 属性View类 **/
	private class ViewHolder {

		/**
		 * The row root, inflated on the first getView call; each other getter finds its child in
		 * this view once and caches it.
		 */
		private View view;
		private ImageView gameImg;
		private TextView gameName;
		private TextView gameType;
		private TextView gameSize;
		private DownloadProgressBar pbDownload;
		private LinearLayout llMain;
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
				// The icon is made square at 0.9 of a quarter of the screen width, e.g. 1080 / 4 =
				// 270, times 0.9 = 243 pixels; this runs only on the first lookup, and the cast
				// needs the icon's parent to be a RelativeLayout.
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

		public LinearLayout getLlMain() {
			if (llMain == null) {
				llMain = (LinearLayout) getView().findViewById(
						R.id.personal_game_download_item_ll_main);
			}
			return llMain;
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
