/*
 * Binds a list of DownloadFile entries to expandable rows that show an icon, name, type, size and
 * a DownloadProgressBar. getView reuses recycled rows through a ViewHolder kept in each row's tag.
 * setItemView then refreshes every widget and listener from the entry at that position. Each
 * entry's isShow flag holds its row's expanded state, so the state survives recycling. Tapping the
 * progress bar hands the entry to DownloadUtils.onClickDown, and a bound entry with status 6
 * reports its row position to the optional UpdateOverListener.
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
import com.telmelio.android.personal.GameNeedUpdateFragment;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.List;

public class GameUpdateListAdapter extends BaseAdapter {
    /**
     * Backing list, shared with the caller and read directly on each bind. It may be null, which
     * getCount reports as zero rows.
     */
    private List<DownloadFile> gameList;
    private LayoutInflater inflater;
    private ImageFetcher imageFetcher;
    /**
     * Optional. Until setUpdateOverListener is called it stays null, and status 6 rows then notify
     * nobody.
     */
    private GameNeedUpdateFragment.UpdateOverListener updateOverListener;
    /**
     * Used for DownloadUtils and, cast to BaseActivity, for opening the detail screen, so it has
     * to be a BaseActivity.
     */
    private Context context;

    public GameUpdateListAdapter(List<DownloadFile> gameList,
            ImageFetcher imageFetcher, Context context) {
        this.gameList = gameList;
        this.inflater = LayoutInflater.from(context);
        this.imageFetcher = imageFetcher;
        this.context = context;
    }

    public void setUpdateOverListener(
            GameNeedUpdateFragment.UpdateOverListener updateOverListener) {
        this.updateOverListener = updateOverListener;
    }

    public int getCount() {
        return null == gameList ? 0 : gameList.size();
    }

    public Object getItem(int position) {
        // Wraps the position by the list size: position 7 with 5 entries returns entry 2. A null
        // or empty list gives null.
        return null == gameList || 0 == gameList.size() ? null : gameList
                .get(position % gameList.size());
    }

    public long getItemId(int position) {
        // Wraps like getItem but has no null or empty guard, so it needs a non-empty list.
        return position % gameList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row builds a ViewHolder that inflates its own layout and is stored as the tag. A
        // recycled row gets its holder back from the tag, so every row view must come from this
        // adapter.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        setItemView(holder, position, convertView);
        return convertView;
    }

    private void setItemView(final ViewHolder holder, final int position,
            final View convertView) {
        ImageView gameImg = holder.getGameImg();
        TextView gameName = holder.getGameName();
        TextView gameType = holder.getGameType();
        TextView gameSize = holder.getGameSize();
        final DownloadProgressBar pbUpdate = holder.getPbUpdate();
        Button btnUpdateDetail = holder.getBtnUpdateDetail();
        final LinearLayout llExtension = holder.getLlExtension();
        // Indexed without the wrap that getItem uses, so position must lie inside the list.
        final DownloadFile item = gameList.get(position);
        if (null != item) {
            // Visibility is set from the entry on every bind because a recycled view still carries
            // the previous entry's expanded state.
            if (item.isShow) {
                llExtension.setVisibility(View.VISIBLE);
            } else {
                llExtension.setVisibility(View.GONE);
            }
            String url = item.getAndroidIcon();
            if (TextUtils.isEmpty(url) || null == imageFetcher) {
                gameImg.setImageResource(R.drawable.app_default_circular);
            } else {
                imageFetcher.setLoadingImage(R.drawable.app_default_circular);
                imageFetcher.loadImage(item.getAndroidIcon(), gameImg);
            }
            gameName.setText(item.getName());
            gameType.setText(item.getGameTypeName());
            gameSize.setText(item.getAndroidSize());
            // The radius is one eighth of the screen width using integer division, so a 1080 pixel
            // screen gives 135.
            pbUpdate.setRadius(Env.screenWidth / 8, 14);
            int status = item.getStatus();
            pbUpdate.setContent(status, item.getPercent());
            // Listeners are replaced on every bind so that each closure refers to the entry this
            // recycled view now shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view and the entry's isShow flip together, so the next bind keeps the
                    // user's toggle instead of undoing it.
                    if (llExtension.getVisibility() == View.GONE) {
                        llExtension.setVisibility(View.VISIBLE);
                        item.isShow = true;
                    } else {
                        llExtension.setVisibility(View.GONE);
                        item.isShow = false;
                    }
                }
            });
            pbUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadUtils.onClickDown(context, item, pbUpdate);
                }
            });
            btnUpdateDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_id", item.getId());
                    IntentUtils.startSameActivity((BaseActivity)context,
                            GameTerminalActivity.class, bundle);
                }
            });
            // Runs after setContent, so for status 0 entries the status 8 call is the last one
            // applied to the bar.
            if (0 == status) {
                pbUpdate.setStatus(8);
            }
            // 更新完成后通知监听者
            if (null != updateOverListener
                    && 6 == status) {
                updateOverListener.onUpdateOver(position);
            }
        }
    }

    /**
     * Caches the inflated row and its child views. Each getter looks its view up once and returns
     * the stored one afterwards, and getView inflates the row before any getter runs.
     */
    private class ViewHolder {
        private View view;
        private ImageView gameImg;
        private TextView gameName;
        private TextView gameType;
        private TextView gameSize;
        private DownloadProgressBar pbUpdate;
        private LinearLayout llExtension;
        private Button btnUpdateDetail;

        public View getView() {
            if (null == view) {
                // Inflated with no parent, so the row gets its own layout parameters only when the
                // list attaches it.
                view = inflater.inflate(R.layout.personal_game_need_update_item,
                        null);
            }
            return view;
        }

        public ImageView getGameImg() {
            if (null == gameImg) {
                gameImg = (ImageView)getView().findViewById(
                        R.id.personal_game_update_item_iv_img);
                // The cast assumes the icon sits directly in a RelativeLayout in the item layout.
                // The side is a quarter of the screen width, taken in integer division first, then
                // scaled to 90 percent: 1080 gives 270, then 243 pixels square.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)gameImg
                        .getLayoutParams();
                params.height = (int)(Env.screenWidth / 4 * 0.9f);
                params.width = (int)(Env.screenWidth / 4 * 0.9f);
                gameImg.setLayoutParams(params);
            }
            return gameImg;
        }

        public TextView getGameName() {
            if (null == gameName) {
                gameName = (TextView)getView().findViewById(
                        R.id.personal_game_update_item_tv_name);
            }
            return gameName;
        }

        public TextView getGameType() {
            if (null == gameType) {
                gameType = (TextView)getView().findViewById(
                        R.id.personal_game_update_item_tv_type);
            }
            return gameType;
        }

        public TextView getGameSize() {
            if (null == gameSize) {
                gameSize = (TextView)getView().findViewById(
                        R.id.personal_game_update_item_tv_size);
            }
            return gameSize;
        }

        public DownloadProgressBar getPbUpdate() {
            if (null == pbUpdate) {
                pbUpdate = (DownloadProgressBar)getView().findViewById(
                        R.id.personal_game_update_item_pb_update);
            }
            return pbUpdate;
        }

        public LinearLayout getLlExtension() {
            if (null == llExtension) {
                llExtension = (LinearLayout)getView().findViewById(
                        R.id.personal_game_update_item_ll_extension);
            }
            return llExtension;
        }

        public Button getBtnUpdateDetail() {
            if (null == btnUpdateDetail) {
                btnUpdateDetail = (Button)getView().findViewById(
                        R.id.personal_game_update_item_btn_updateDetail);
            }
            return btnUpdateDetail;
        }
    }
}
