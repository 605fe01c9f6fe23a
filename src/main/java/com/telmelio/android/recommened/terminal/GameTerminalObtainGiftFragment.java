package com.telmelio.android.recommened.terminal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.recommened.terminal.adapter.GiftListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼包领取tab: the game's gifts (GIFT_LIST narrowed by game id), booked or obtained right in the
 * rows through GiftListAdapter.
 */
public class GameTerminalObtainGiftFragment extends BaseTerminalDetailFragment {

    private static final int PAGE_SIZE = 20;

    private View rootView;
    private ListView listView;
    private LoadView loadView;
    private List<MyGift> giftList = new ArrayList<MyGift>();
    private GiftListAdapter adapter;
    private boolean loaded;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.game_terminal_obtaingift_fragment, null);
            listView = (ListView) rootView.findViewById(R.id.game_terminal_obtainGift_fragment_lv);
            loadView = (LoadView) rootView.findViewById(R.id.game_terminal_obtainGift_fragment_load);
            adapter = new GiftListAdapter(getActivity(), giftList, imageFetcher);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(onScrollListener);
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
    public void onResume() {
        super.onResume();
        // a gift booked or obtained on its own page shows its new state here
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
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
        HttpGetMethod.getInstance().getGameTerminalGift(getActivity(), gameId,
                new AsyncDownloadUtils.JsonHttpHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        loading = false;
                        List<MyGift> list = null;
                        if (jsonObject != null) {
                            try {
                                list = PageBean.parse(jsonObject, "result", MyGift.class.getName())
                                        .getList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (list == null) {
                            loadView.setVisible(false, true, false);
                            return;
                        }
                        loaded = true;
                        giftList.clear();
                        giftList.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (giftList.isEmpty()) {
                            loadView.setVisible(false, false, true);
                            loadView.setNoDataContent("暂无礼包");
                        } else {
                            setVisible(true);
                        }
                    }

                    @Override
                    public void onFailure(Context context, Throwable error, String content) {
                        loading = false;
                        loadView.setVisible(false, true, false);
                    }
                }, false, PAGE_SIZE, 1);
    }

    private void setVisible(boolean showList) {
        listView.setVisibility(showList ? View.VISIBLE : View.INVISIBLE);
        loadView.setVisibility(showList ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean isAtTop() {
        if (listView == null || listView.getVisibility() != View.VISIBLE || listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }
}
