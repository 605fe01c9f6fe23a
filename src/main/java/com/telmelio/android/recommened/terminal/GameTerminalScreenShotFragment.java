package com.telmelio.android.recommened.terminal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.ScreenShot;
import com.telmelio.android.common.photos.PhotosBaseActivity;
import com.telmelio.android.common.photos.PhotosBigImageActivity;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏截图tab: the game's screenshots from APP_TERMINAL_SHOT ("photos" array). A tap opens them
 * all in the big-image viewer at the tapped one.
 */
public class GameTerminalScreenShotFragment extends BaseTerminalDetailFragment {

    private GridView gridView;
    private ArrayList<ScreenShot> shotList = new ArrayList<ScreenShot>();
    private ShotAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.game_terminal_screenshot_fragment, null);
        gridView = (GridView) view.findViewById(R.id.game_terminal_screenShot_fragment_grid);
        adapter = new ShotAdapter(inflater);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(onScrollListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(PhotosBaseActivity.TRANSFER_LIST, shotList);
                intent.putExtra("key_position", position);
                IntentUtils.startActivityWithIntent(getActivity(), PhotosBigImageActivity.class,
                        intent);
            }
        });
        setLoadView(gridView, (LoadView) view.findViewById(R.id.game_terminal_screenShot_fragment_loadView),
                "photos", ScreenShot.class, "暂无截图");
        return view;
    }

    @Override
    protected void request(AsyncDownloadUtils.JsonHttpHandler handler) {
        HttpGetMethod.getInstance().getGameScreenShotByGameId(getActivity(), gameId, handler, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void show(List<?> list) {
        shotList.addAll((List<ScreenShot>) list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAtTop() {
        return isAtTop(gridView);
    }

    private class ShotAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        ShotAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return shotList.size();
        }

        @Override
        public Object getItem(int position) {
            return shotList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.game_terminal_screenshot_item, null);
            }
            RecyclingImageView image = (RecyclingImageView) convertView
                    .findViewById(R.id.game_terminal_screenShot_item_image);
            String url = shotList.get(position).getBigImage();
            if (TextUtils.isEmpty(url)) {
                image.setImageResource(R.drawable.app_thumb_default_80_60);
            } else {
                imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
                imageFetcher.loadImage(url, image);
            }
            return convertView;
        }
    }
}
