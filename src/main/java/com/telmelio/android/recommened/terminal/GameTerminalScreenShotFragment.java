package com.telmelio.android.recommened.terminal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.model.ScreenShot;
import com.telmelio.android.common.photos.PhotosBaseActivity;
import com.telmelio.android.common.photos.PhotosBigImageActivity;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏截图tab: the game's screenshots from APP_TERMINAL_SHOT ("photos" array). A tap opens them
 * all in the big-image viewer at the tapped one.
 */
public class GameTerminalScreenShotFragment extends BaseTerminalDetailFragment {

    private View rootView;
    private GridView gridView;
    private LoadView loadView;
    private ArrayList<ScreenShot> shotList = new ArrayList<ScreenShot>();
    private ShotAdapter adapter;
    private boolean loaded;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.game_terminal_screenshot_fragment, null);
            gridView = (GridView) rootView.findViewById(R.id.game_terminal_screenShot_fragment_grid);
            loadView = (LoadView) rootView
                    .findViewById(R.id.game_terminal_screenShot_fragment_loadView);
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
            loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

                @Override
                public void reLoad() {
                    loadData();
                }
            });
            setVisible(false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void callBack(Object object) {
        if (rootView != null && !loaded && !loading) {
            loadData();
        }
    }

    private void loadData() {
        loading = true;
        setVisible(false);
        loadView.setVisible(true, false, false);
        HttpGetMethod.getInstance().getGameScreenShotByGameId(getActivity(), gameId,
                new AsyncDownloadUtils.JsonHttpHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        loading = false;
                        List<ScreenShot> list = null;
                        if (jsonObject != null) {
                            try {
                                list = PageBean.parse(jsonObject, "photos",
                                        ScreenShot.class.getName()).getList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (list == null) {
                            loadView.setVisible(false, true, false);
                            return;
                        }
                        loaded = true;
                        shotList.clear();
                        shotList.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (shotList.isEmpty()) {
                            loadView.setVisible(false, false, true);
                            loadView.setNoDataContent("暂无截图");
                        } else {
                            setVisible(true);
                        }
                    }

                    @Override
                    public void onFailure(Context context, Throwable error, String content) {
                        loading = false;
                        loadView.setVisible(false, true, false);
                    }
                }, false);
    }

    private void setVisible(boolean showGrid) {
        gridView.setVisibility(showGrid ? View.VISIBLE : View.INVISIBLE);
        loadView.setVisibility(showGrid ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean isAtTop() {
        if (gridView == null || gridView.getVisibility() != View.VISIBLE || gridView.getChildCount() == 0) {
            return true;
        }
        return gridView.getFirstVisiblePosition() == 0
                && gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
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
