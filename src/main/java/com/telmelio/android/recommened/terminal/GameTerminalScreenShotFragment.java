/*
 * Shows one game's screenshots in a grid and opens a full-size viewer on tap. request fetches
 * every shot for gameId in one call with no paging. show appends the parsed ScreenShot items to
 * shotList, which backs both the adapter and the viewer intent. A tap sends the whole list plus
 * the tapped index, so the viewer can page across all shots starting from the one chosen.
 */
package com.telmelio.android.recommened.terminal;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;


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
    /**
     * Declared as ArrayList rather than List so it can go straight into an Intent extra; the
     * adapter and the click handler share this one instance.
     */
    private ArrayList<ScreenShot> shotList = new ArrayList<ScreenShot>();
    private PictureAdapter<ScreenShot> adapter;

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.game_terminal_screenshot_fragment, null);
        gridView = (GridView) view.findViewById(R.id.game_terminal_screenShot_fragment_grid);
        // Each cell loads its image from the URL that url returns, with the default thumbnail
        // drawable shown until it arrives or if it fails.
        adapter = new PictureAdapter<ScreenShot>(inflater, shotList, R.layout.game_terminal_screenshot_item,
                R.id.game_terminal_screenShot_item_image, R.drawable.app_thumb_default_80_60) {

            @Override
            protected String url(ScreenShot shot) {
                // The grid cells use the big image URL rather than a separate thumbnail URL, so
                // the viewer and the grid load the same files.
                return shot.getBigImage();
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(onScrollListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The whole list is sent, not just the tapped shot, so the viewer can swipe to
                // neighbours.
                intent.putExtra(PhotosBaseActivity.TRANSFER_LIST, shotList);
                // position indexes shotList directly because the adapter draws that same list in
                // order; if the adapter ever filtered or reordered items, this index would point
                // at the wrong shot.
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
        // No page size or page number is passed here, unlike the gift tab, so all screenshots
        // arrive in a single response.
        HttpGetMethod.getInstance().getGameScreenShotByGameId(getActivity(), gameId, handler, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void show(List<?> list) {
        // Appends rather than replaces, so each call adds its items after the ones already shown.
        shotList.addAll((List<ScreenShot>) list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAtTop() {
        return isAtTop(gridView);
    }
}
