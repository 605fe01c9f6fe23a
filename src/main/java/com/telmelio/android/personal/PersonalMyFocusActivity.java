/*
 * Shows the games the user follows. It first reads follow records from the local table
 * "my_focus_table" and collects their gameId values. It then requests the details for those ids
 * over HTTP and fills one shared list that backs the adapter. While the list view is hidden, the
 * LoadView switches between loading, failure and no-data states. Tapping a row opens
 * GameTerminalActivity for a result, and when that screen returns RESULT_UNCOLLECTED, the matching
 * game is dropped from the list locally without another request.
 */
package com.telmelio.android.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.model.MyFocusGame;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.DataBaseUtils;
import com.telmelio.android.common.utils.GetDataListener;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.personal.adapter.PersonalMyFocusListAdapter;
import com.telmelio.android.recommened.terminal.GameTerminalActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-我的关注Activity
 */

public class PersonalMyFocusActivity extends BaseActivity {


    private ListView mListView;
    private PersonalMyFocusListAdapter adapter;
    private LoadView loadView;
    /**
     * Created once in onCreate and handed to the adapter; later updates clear and refill this same
     * object so the adapter keeps seeing current data, so it must not be reassigned.
     */
    private List<BeanInterface> myFocusGameList;//我关注的游戏集合

    private RelativeLayout topBannerlayout;
    private TextView title;
    private LinearLayout btnBack;

    /**
     * Filled from the DB rows in getDataListener and sent as the id list of the network request.
     */
    private List<String> gameIdList;//从DB中取出关注Id

    /**
     * Compared against the resultCode returned for request code 100; only RESULT_UNCOLLECTED is
     * acted on in onActivityResult.
     */
    public static final int RESULT_COLLECTED = 101;//收藏
    public static final int RESULT_UNCOLLECTED = 102;//取消收藏


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_my_focus_activity);

        initView();
        registerListener();
        // Both lists must exist before setAdapter, because the adapter is built on
        // myFocusGameList.
        gameIdList = new ArrayList<String>();
        myFocusGameList = new ArrayList<BeanInterface>();
        setAdapter();
        // Starts the chain DB read, then network fetch; it runs after the adapter is set so the
        // first results can be shown through it.
        loadGameIdByDb();
    }

    /**
     * 从DB中取出关注ID集合
     */
    private void loadGameIdByDb() {
        setLoadingVisible();
        // 如果表中没有任何记录,直接显示setNoDataVisible()
        if (DataBaseUtils.getDBTableCount("my_focus_table") == 0) {
            setNoDataVisible();
        } else {
            // Rows arrive in getDataListener, which decides whether a network request is needed.
            DataBaseUtils.getAllDataFromDB("my_focus_table", null, getDataListener);
        }

    }

    private GetDataListener getDataListener = new GetDataListener() {

        @Override
        public void onSuccess(JSONArray jsonArray) {
            // Cleared first so a repeated DB read does not add duplicate ids.
            gameIdList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String gameId = jsonArray.getJSONObject(i).getString("gameId");
                    gameIdList.add(gameId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A bad row shows the failure view but the loop keeps going; if later rows
                    // still yield ids, loadDataByNet below replaces that view with the loading
                    // state.
                    onFailure(e, "解析JSON出错");
                }
            }
            // 访问接口
            if (!gameIdList.isEmpty()) {
                loadDataByNet(false);
            } else {
                setNoDataVisible();
            }

        }

        @Override
        public void onFailure(Exception e, String msg) {
            setFailureVisible();

        }

    };

    private void loadDataByNet(boolean refresh) {
        setLoadingVisible();

        // Both callers in this class pass false for refresh; the handler below runs when the
        // response or error arrives.
        HttpGetMethod.getInstance().getGameListByGameIdAndPhoneId(getApplicationContext(), gameIdList, new AsyncDownloadUtils.JsonHttpHandler() {

            @Override
            public void onSuccess(int statusCode,
                                  JSONObject response) {
                // Cleared before parsing, so a parse error leaves the shared list empty rather
                // than holding stale games.
                myFocusGameList.clear();
                try {
                    myFocusGameList.addAll(PageBean.parse(response, "result", MyFocusGame.class.getName()).getList());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Routes a parse error through this handler's own onFailure so the failure
                    // view is shown; the return skips the state updates below.
                    onFailure(PersonalMyFocusActivity.this, null, e.toString());
                    return;
                }

                if (myFocusGameList == null) {
                    setFailureVisible();
                } else if (myFocusGameList.isEmpty()) {
                    setNoDataVisible();
                } else {
                    // The list is shown and the loading view hidden only when at least one game
                    // was parsed.
                    setVisible(true, false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    DownloadUtils.onAbsListViewDownloadFileSuccessed(PersonalMyFocusActivity.this, PersonalMyFocusActivity.class.getName(), mListView, adapter, myFocusGameList);
                }

            }

            @Override
            public void onFailure(Context context, Throwable throwable, String s) {
                super.onFailure(context, throwable, s);
                setFailureVisible();
            }

        }, refresh);
    }

    private void setAdapter() {
        // The adapter holds the same myFocusGameList reference that the load and remove paths
        // change in place.
        adapter = new PersonalMyFocusListAdapter(myFocusGameList, imageFetcher, this);
        mListView.setAdapter(adapter);
    }


    private void registerListener() {
        mListView.setOnScrollListener(onScrollListener);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // No enter animation; the closing screen uses right_fade_out.
                overridePendingTransition(0, R.anim.right_fade_out);
            }
        });

        loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

            @Override
            public void reLoad() {
                // Retry repeats only the network request, reusing the ids already read from the
                // DB.
                loadDataByNet(false);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (myFocusGameList.get(position) == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The game id goes under "key_id", and request code 100 is what onActivityResult
                // matches on.
                bundle.putString("key_id", ((MyFocusGame) myFocusGameList.get(position)).getId());
                IntentUtils.startActivityForResult(PersonalMyFocusActivity.this, GameTerminalActivity.class, bundle, 100);
            }
        });
    }

    private void initView() {

        topBannerlayout = (RelativeLayout) this.findViewById(R.id.app_top_banner_layout);
        topBannerlayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
        SkinUtils.setSkin(getApplicationContext(), topBannerlayout, "app_top_banner_layout_bg.png");
        btnBack = (LinearLayout) this.findViewById(R.id.app_top_banner_left_layout);
        title = (TextView) this.findViewById(R.id.app_top_banner_left_text);
        title.setText("我的关注");

        mListView = (ListView) this.findViewById(R.id.personal_my_focus_activity_lv);
        loadView = (LoadView) this.findViewById(R.id.personal_my_focus_activity_loadView);
    }

    private void setLoadingVisible() {
        // Each state helper hides the list and shows the LoadView; its three flags are used here
        // as loading, failure and no-data, in that order.
        setVisible(false, true);
        loadView.setVisible(true, false, false);

    }

    private void setNoDataVisible() {
        setVisible(false, true);
        loadView.setVisible(false, false, true);
        loadView.setNoDataContent("未关注任何游戏");
    }

    private void setFailureVisible() {
        setVisible(false, true);
        loadView.setVisible(false, true, false);
    }

    private void setVisible(boolean isListViewVisible, boolean loadViewVisible) {
        // Guards calls made before initView has found the views.
        if (null == mListView || null == loadView) {
            return;
        }
        if (isListViewVisible) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the hidden view keeps its layout space.
            mListView.setVisibility(View.INVISIBLE);
        }
        if (loadViewVisible) {
            loadView.setVisibility(View.VISIBLE);
        } else {
            loadView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, so returning from a game detail screen counts again.
        CountUtils.incCounterAsyn(Config.COUNT_MY_ATTENTION);
        Mofang.onResume(this, "我的关注");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && RESULT_UNCOLLECTED == resultCode) {

            // Assumes the detail screen sent back extras holding "key_id" whenever it reports
            // RESULT_UNCOLLECTED.
            Bundle mBundle = data.getExtras();
            String id = mBundle.getString("key_id");
            if (myFocusGameList != null && !myFocusGameList.isEmpty()) {
                // Builds a filtered copy that keeps every game whose id differs: for ids [a, b, c]
                // and returned id b the result is [a, c].
                List<MyFocusGame> newMyFocusList = new ArrayList<MyFocusGame>();
                for (int i = 0; i < myFocusGameList.size(); i++) {
                    MyFocusGame item = (MyFocusGame) myFocusGameList.get(i);
                    String itemId = item.getId();
                    if (!itemId.equals(id)) {
                        newMyFocusList.add(item);
                    }
                }

                // When nothing is left, the empty state is shown and the list view stays hidden
                // instead of being refilled.
                if (newMyFocusList.isEmpty()) {
                    setNoDataVisible();
                } else {
                    // Refilled in place so the existing adapter keeps its reference and only needs
                    // a notify.
                    myFocusGameList.clear();
                    myFocusGameList.addAll(newMyFocusList);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }
}
