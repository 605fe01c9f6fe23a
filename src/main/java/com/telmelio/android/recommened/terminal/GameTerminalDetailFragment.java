/*
 * Shows a game's intro text and two lists loaded on demand. 猜你喜欢 holds games of the same type
 * fetched by type id, with the current game removed. 相关资讯 holds at most five articles from a
 * search on the game's name. The setters only store values; setContent also renders at once when
 * the view exists, and createView renders any content that arrived earlier, so either order works.
 * callBack starts each list's request once, but resets that list's flag on a failed request so a
 * later callBack retries it. The intercept listener keeps the pager from taking drags that start
 * on the guess strip, and isAtTop reports the scroll view's position.
 */
package com.telmelio.android.recommened.terminal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pcgroup.android.framework.http.client.CacheParams;

import com.telmelio.android.common.R;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.model.InformationSearch;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.ExtTextUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.HorizontalListView;
import com.telmelio.android.information.InformationArticleActivity;
import com.telmelio.android.recommened.search.SearchService;
import com.telmelio.android.recommened.widget.MViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏信息tab: the game's intro (HTML), 猜你喜欢 (games of the same type) and 相关资讯 (articles
 * found by the game's name). GameTerminalFragment feeds intro, type id and name once the game has
 * loaded, then calls callBack, which loads the two lists once.
 */
public class GameTerminalDetailFragment extends BaseTerminalDetailFragment {

    /** 相关资讯最多显示条数 */
    private static final int INFORMATION_COUNT = 5;

    /**
     * These views are null until createView runs.
     */
    private ScrollView sv;
    private TextView tvContent;
    private View guessLayout;
    private HorizontalListView lvGuess;
    private View informationLayout;
    private LinearLayout lvInformation;

    /**
     * The intro is null until it is set. A whitespace-only value shows 暂无信息.
     */
    private String content;
    private String typeId;
    private String gameName;

    /**
     * The adapter reads this same list, so replies refill it in place and then notify the adapter.
     */
    private List<DownloadFile> guessList = new ArrayList<DownloadFile>();
    private PictureAdapter<DownloadFile> guessAdapter;
    /**
     * Set before the request is sent, so overlapping callBacks cannot send a second request.
     */
    private boolean guessLoaded;
    private boolean informationLoaded;
    /** 本次触摸是否从猜你喜欢列表上开始 */
    private boolean touchInGuess;

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.game_terminal_gamedetail_fragment, null);
        sv = (ScrollView) view.findViewById(R.id.game_terminal_gamedetail_sv);
        tvContent = (TextView) view.findViewById(R.id.game_terminal_gamedetail_content);
        guessLayout = view.findViewById(R.id.game_terminal_gamedetail_guess_layout);
        lvGuess = (HorizontalListView) view.findViewById(R.id.game_terminal_gamedetail_lv_guess);
        informationLayout = view.findViewById(R.id.game_terminal_gamedetail_infomation_layout);
        lvInformation = (LinearLayout) view.findViewById(R.id.game_terminal_gamedetail_lv_information);
        // Both sections stay hidden until their reply brings a non-empty list.
        guessLayout.setVisibility(View.GONE);
        informationLayout.setVisibility(View.GONE);

        // 猜你喜欢: one icon per game
        guessAdapter = new PictureAdapter<DownloadFile>(inflater, guessList, R.layout.game_terminal_gamedetail_guess_item,
                R.id.game_terminal_gamedetail_guess_item_image, R.drawable.app_default_circular) {

            @Override
            protected String url(DownloadFile game) {
                return game.getAndroidIcon();
            }
        };
        lvGuess.setAdapter(guessAdapter);
        lvGuess.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the list before it is read, because a click may
                // land on a stale position.
                if (position >= 0 && position < guessList.size()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_id", guessList.get(position).getId());
                    // The suggested game opens in a new terminal screen, passed as "key_id" just
                    // like the current one.
                    IntentUtils.startSameActivity(getActivity(), GameTerminalActivity.class, bundle);
                }
            }
        });
        // Content handed in before the view existed is shown now.
        showContent();
        return view;
    }

    /**
     * 游戏简介(HTML). Kept and shown once the view exists.
     */
    public void setContent(String content) {
        this.content = content;
        showContent();
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    private void showContent() {
        // This does nothing before the view is built or the content is set; the other of the two
        // callers will run it later.
        if (tvContent == null || content == null) {
            return;
        }
        if (content.trim().isEmpty()) {
            tvContent.setText("暂无信息");
        } else {
            tvContent.setText(ExtTextUtils.parseHtmlText(content));
        }
    }

    /**
     * 猜你喜欢 scrolls sideways: while a touch that began on it lasts, the pager must not take it.
     */
    public MViewPager.OnInterceptTouchEventListener getOnInterceptTouchEventListener() {
        return new MViewPager.OnInterceptTouchEventListener() {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // The choice is made once, on ACTION_DOWN, and held in touchInGuess for the
                // gesture's later move and up events.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    touchInGuess = isInView(lvGuess, ev);
                }
                // Returns false for the whole gesture when it began on the guess strip, and true
                // otherwise.
                return !touchInGuess;
            }
        };
    }

    private boolean isInView(View view, MotionEvent ev) {
        // A hidden strip never matches, e.g. while the guess section is GONE.
        if (view == null || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        // Raw screen coordinates are compared with the view's on-screen box, edges included. For
        // example, a view at (0, 900) that is 720x200 contains a touch at (360, 1000).
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    /**
     * Loads the two lists once each, as soon as the type id (猜你喜欢) and name (相关资讯) are known.
     */
    @Override
    public void callBack(Object object) {
        // Before the view exists nothing is requested, and both flags stay false so a later
        // callBack can load.
        if (rootView == null) {
            return;
        }
        // Each list waits for its own input: the type id for guesses and the name for articles. A
        // callBack that arrives before either input is known sends nothing.
        if (!guessLoaded && !TextUtils.isEmpty(typeId)) {
            guessLoaded = true;
            loadGuessGames();
        }
        if (!informationLoaded && !TextUtils.isEmpty(gameName)) {
            informationLoaded = true;
            loadInformation();
        }
    }

    private void loadGuessGames() {
        HttpGetMethod.getInstance().getGuessGamesByType(getActivity(), typeId, gameId,
                new AsyncDownloadUtils.JsonHttpHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        List<DownloadFile> games = null;
                        if (jsonObject != null) {
                            try {
                                games = PageBean.parse(jsonObject, "result",
                                        DownloadFile.class.getName()).getList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The list is cleared even when parsing fails, so a bad reply hides the
                        // section rather than leaving old entries.
                        guessList.clear();
                        if (games != null) {
                            for (DownloadFile game : games) {
                                // the game being shown is not suggested to itself
                                if (game.getId() != null && !game.getId().equals(gameId)) {
                                    guessList.add(game);
                                }
                            }
                        }
                        // A reply that contains only the current game leaves the list empty and
                        // the section hidden.
                        guessLayout.setVisibility(guessList.isEmpty() ? View.GONE : View.VISIBLE);
                        guessAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Context context, Throwable error, String content) {
                        // 加载失败下次选中时重试
                        guessLoaded = false;
                    }
                }, false);
    }

    private void loadInformation() {
        String url = null;
        try {
            url = new SearchService().getUrl(gameName, 2, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no search url can be built, nothing is requested and the section stays hidden.
        if (url == null) {
            return;
        }
        AsyncDownloadUtils.getJson(getActivity(), url, new CacheParams(1, 3600, false),
                new AsyncDownloadUtils.JsonHttpHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        List<InformationSearch> list = null;
                        if (jsonObject != null) {
                            try {
                                // Articles are read from the reply's "documents" array, and a
                                // parse error passes null on, which hides the section.
                                list = PageBean.parse(jsonObject, "documents",
                                        InformationSearch.class.getName()).getList();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        showInformation(list);
                    }

                    @Override
                    public void onFailure(Context context, Throwable error, String content) {
                        // Clearing the flag lets the next callBack send the search again.
                        informationLoaded = false;
                    }
                });
    }

    private void showInformation(List<InformationSearch> list) {
        // Old rows are removed first so a repeated load never duplicates them.
        lvInformation.removeAllViews();
        if (list == null || list.isEmpty()) {
            informationLayout.setVisibility(View.GONE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // For example, 8 results give 5 rows and 3 results give 3.
        int count = Math.min(INFORMATION_COUNT, list.size());
        for (int i = 0; i < count; i++) {
            final InformationSearch information = list.get(i);
            View item = inflater.inflate(R.layout.game_terminal_gamedetail_infomation_item,
                    lvInformation, false);
            TextView tvTitle = (TextView) item.findViewById(R.id.game_terminal_gamedetail_information_tv);
            tvTitle.setText(information.getTitle());
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The article opens by "key_id", the extra InformationService.getArticleId
                    // reads first.
                    intent.putExtra("key_id", information.getArticleId());
                    IntentUtils.startActivityWithIntent(getActivity(),
                            InformationArticleActivity.class, intent);
                }
            });
            lvInformation.addView(item);
        }
        informationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isAtTop() {
        // Before the view is built the page counts as being at its top.
        return sv == null || sv.getScrollY() == 0;
    }
}
