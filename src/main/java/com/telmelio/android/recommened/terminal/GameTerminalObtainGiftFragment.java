/*
 * Shows one game's gifts as a list inside a terminal detail tab. request asks the server for the
 * first page of up to PAGE_SIZE gifts for gameId and hands the reply to the given handler. show
 * appends a parsed list into giftList, the same list the adapter was built on, and redraws it.
 * setLoadView is given the "result" key, the MyGift item class and the empty-list text. onResume
 * only redraws the existing rows.
 */
package com.telmelio.android.recommened.terminal;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.recommened.terminal.adapter.GiftListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包领取tab: the game's gifts (GIFT_LIST narrowed by game id), booked or obtained right in the
 * rows through GiftListAdapter.
 */
public class GameTerminalObtainGiftFragment extends BaseTerminalDetailFragment {

    /**
     * Gift count asked for in the single page requested; request always asks for page 1, so no
     * more than this many rows are loaded here.
     */
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    /**
     * Owned here but read by the adapter, which holds this same instance, so rows only appear
     * after items are added to it and notifyDataSetChanged is called.
     */
    private List<MyGift> giftList = new ArrayList<MyGift>();
    private GiftListAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.game_terminal_obtaingift_fragment, null);
        listView = (ListView) view.findViewById(R.id.game_terminal_obtainGift_fragment_lv);
        adapter = new GiftListAdapter(getActivity(), giftList, imageFetcher);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener);
        setLoadView(listView, (LoadView) view.findViewById(R.id.game_terminal_obtainGift_fragment_load),
                "result", MyGift.class, "暂无礼包");
        return view;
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
    protected void request(AsyncDownloadUtils.JsonHttpHandler handler) {
        HttpGetMethod.getInstance().getGameTerminalGift(getActivity(), gameId, handler, false, PAGE_SIZE, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void show(List<?> list) {
        // The unchecked cast holds only when the list contains MyGift items, the class passed to
        // setLoadView.
        giftList.addAll((List<MyGift>) list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAtTop() {
        // Delegates to the base helper with this tab's ListView, answering whether its first row
        // is scrolled fully into view.
        return isAtTop(listView);
    }
}
