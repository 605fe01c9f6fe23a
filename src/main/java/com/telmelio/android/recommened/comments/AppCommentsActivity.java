/*
 * Shows a paged list of comments for one item, with pull-to-refresh and load-more, and links to a
 * screen for writing a new comment. The item id comes from the intent extra "key_id". onCreate
 * reads the id, then initView wires the views, starts the first load and calls registerListener to
 * hook up reload, pull, sort-order and navigation actions. First load, refresh and load-more all
 * go through loadDataByNet, which requests the page the list view reports in the current sort
 * order. They also share parseData, which passes the total and page size back to the list view for
 * paging. The shared comments list is replaced on first load and refresh and extended on
 * load-more; the adapter draws it, showing a quoted reply block only for comments that carry one.
 */
package com.telmelio.android.recommened.comments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.model.Comment;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.ExtTextUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.common.widget.comments.CommentsFloorView;
import com.telmelio.android.common.widget.comments.FloorFactory;
import com.telmelio.android.common.widget.pulllistview.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppCommentsActivity extends BaseActivity {
    /**
     * loadDataByNet appends id_2 and ".html" to this base to form the request address.
     */
    private static final String URL_PRO = "http://game.games-site.example/sy/";

    /**
     * Rows behind the adapter; first load and a non-empty refresh replace them, load-more appends
     * to them.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private CommentsAdapter adapter;
    private LayoutInflater inflater;
    private PullListView listView; // 评论列表
    private LoadView loadView;
    private View topBanner;
    private TextView tvWriteComment;
    private CheckBox btnOrder;
    /**
     * pageSize is sent with every request; the page number itself is read from
     * listView.getPageNo() at request time.
     */
    private int pageNum = 1, pageSize = 20;
    /**
     * Taken from the "key_id" extra; used in the request URL and forwarded unchanged to the write
     * screen.
     */
    private String id_2;
    /**
     * isAsc mirrors btnOrder's checked state and is sent as the sort flag; exception is set only
     * when the intent has no extras, and it makes first load and reload show the empty state
     * instead of fetching.
     */
    private boolean isAsc, exception = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_terminal_comments_activity);

        inflater = LayoutInflater.from(this);
        // getExtras returns null when the activity was started without extras; that case sets
        // exception instead of reading an id.
        Bundle b = getIntent().getExtras();
        if (b == null)
            exception = true;
        else
            id_2 = b.getString("key_id");

        // The adapter must exist before initView, which attaches it to listView.
        adapter = new CommentsAdapter();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with Mofang.onPause in onPause; the counter is incremented on every resume, not
        // only on the first display.
        Mofang.onResume(this, "App评论页");
        CountUtils.incCounterAsyn(Config.COUNT_APP_CMT_LIST);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    public void initView() {

        listView = (PullListView) findViewById(R.id.game_comments_lv);
        loadView = (LoadView) findViewById(R.id.game_comments_loadView);
        topBanner = findViewById(R.id.app_top_banner_layout);
        SkinUtils.setSkin(this, topBanner, "app_top_banner_layout_bg.png");
        tvWriteComment = (TextView) findViewById(R.id.game_comments_tv_write_comment);
        ((TextView)topBanner.
                findViewById(R.id.app_top_banner_left_text)).setText("游戏评论");

        listView.setPullDownEnable(true);
        listView.setPullUpEnable(true);
        listView.setTimeTag(AppCommentsActivity.class.getName());

        // The sort toggle is built in code and appended to the banner's right-hand layout; its
        // check mark is replaced by a transparent drawable, so only the background resource shows
        // its state.
        btnOrder = new CheckBox(this);
        btnOrder.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Starts unchecked, so the first load uses isAsc's default of false; the change listener
        // is attached later in registerListener, so this call triggers no reload.
        btnOrder.setChecked(false);
        btnOrder.setBackgroundResource(R.drawable.comment_sort_order_btn);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtils.convertDIP2PX(this, 10);
        LinearLayout topRightLayout = (LinearLayout) topBanner
                .findViewById(R.id.app_top_banner_right_layout1);
        topRightLayout.addView(btnOrder, params);

        listView.setAdapter(adapter);
        // The first load runs before registerListener; the reload and pull handlers are not in
        // place until the request has been sent.
        if (exception)
            showNoData();
        else
            firstLoadData();
        registerListener();
    }

    private void registerListener() {
        // 空白页面的点击重新加载事件
        loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
            @Override
            public void reLoad() {
                // Lets the user retry from the error or empty overlay; firstLoadData returns to
                // the empty state again while exception is set.
                firstLoadData();
            }
        });
        listView.setOnScrollListener(onScrollListener);
        tvWriteComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // id_2 can still be null here when extras exist but carry no "key_id", because
                // exception is only set for missing extras.
                if (id_2 == null) {
                    ToastUtils.show(AppCommentsActivity.this, R.drawable.app_toast_failure,
                            "暂时无法操作");
                    return;
                }
                Bundle b = new Bundle();
                b.putString("key_id", id_2);
                IntentUtils.startActivity(AppCommentsActivity.this, AppWriteCommentsActivity.class, b);
            }
        });

        topBanner.findViewById(R.id.app_top_banner_left_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle restarts from page 1 in the new order through firstLoadData,
                // replacing the rows and showing the loading overlay.
                isAsc = isChecked;
                firstLoadData();
            }
        });

        listView.setPullListener(new PullListView.PullListViewPullListener() {

            @Override
            public void onPullUp() {
                loadMoreData();
            }

            @Override
            public void onPullDown() {
                refreshData();
            }
        });

    }

    /**
     * Requests whatever page number listView reports at that moment; this method does not change
     * pageNo itself.
     */
    private void loadMoreData() {
        loadDataByNet(true, new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onFailure(Context cxt, Throwable error, String content) {
                // Only the list's pull state is reset; the overlay is left alone, so rows already
                // shown stay visible.
                listView.onFaliured();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                // Appends the next page to the current rows. On failure the rows stay as they are.
                List<Comment> temp = parseData(jsonObject);
                if (temp != null && temp.size() > 0) {
                    comments.addAll(temp);
                }
                listView.onSuccessed();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads the page listView currently reports; an empty or unparsable response keeps the
     * existing rows rather than clearing them.
     */
    private void refreshData() {
        loadDataByNet(true, new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onFailure(Context cxt, Throwable error, String content) {
                listView.onFaliured();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                List<Comment> temp = parseData(jsonObject);
                if (temp != null && temp.size() > 0) {
                    comments.clear();
                    comments.addAll(temp);
                }
                listView.onSuccessed();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Outcomes: no response or a failed parse shows the error overlay, an empty list shows "no
     * comments", otherwise the rows are replaced and the list is shown.
     */
    private void firstLoadData() {
        if (exception) {
            showNoData();
            return;
        }
        showLoading();
        // Must come before loadDataByNet, because that reads listView.getPageNo() to choose which
        // page to request.
        listView.setPageNo(1);
        loadDataByNet(true, new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onFailure(Context cxt, Throwable error, String content) {
                showException();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                List<Comment> temp = parseData(jsonObject);
                // null from parseData means no JSON, no page bean or a parse exception; an empty
                // list means the server returned a valid page with no comments.
                if (temp == null)
                    showException();
                else if (temp.size() == 0)
                    showNoData();
                else {
                    comments.clear();
                    comments.addAll(temp);
                    setVisibility(false, true);
                    listView.onSuccessed();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns null for a null object, a null PageBean or any exception, which is printed and
     * swallowed. On success it also recalculates the list's page count from the response, so each
     * parsed page updates paging. The local comments variable shadows the field; the field is not
     * touched here.
     */
    private List<Comment> parseData(JSONObject object) {
        List<Comment> comments = null;
        if (object != null) {
            try {
                PageBean b = PageBean.parse(object, "data", Comment.class.getName());
                if (b != null) {
                    listView.onCalculatePageCount(b.getTotal(), b.getPageSize());
                    comments = (List<Comment>) b.getList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return comments;
    }

    /**
     * All three callers pass refresh as true; how it is used is decided inside HttpGetMethod.
     */
    private void loadDataByNet(boolean refresh, AsyncDownloadUtils.JsonHttpHandler httpHandler) {
        HttpGetMethod.getInstance().getCommentsByIdAndUrl(this, URL_PRO + id_2 + ".html", isAsc,
                httpHandler, refresh, pageSize, listView.getPageNo());
    }

    /**
     * The first flag controls loadView and the second controls listView; INVISIBLE rather than
     * GONE keeps both in the layout, e.g. showLoading's (true, false) shows the overlay over an
     * invisible list.
     */
    private void setVisibility(boolean isLoad, boolean isShowList) {
        if (isShowList)
            listView.setVisibility(View.VISIBLE);
        else
            listView.setVisibility(View.INVISIBLE);
        if (isLoad)
            loadView.setVisibility(View.VISIBLE);
        else
            loadView.setVisibility(View.INVISIBLE);
    }

    /**
     * The three overlay states differ only in which of loadView.setVisible's three flags is true:
     * the first for loading, the second for error, the third for no data.
     */
    private void showException() {
        setVisibility(true, false);
        loadView.setVisible(false, true, false);
    }

    private void showNoData() {
        setVisibility(true, false);
        loadView.setVisible(false, false, true);
        loadView.setNoDataContent("暂无评论");
    }

    private void showLoading() {
        setVisibility(true, false);
        loadView.setVisible(true, false, false);
    }

    /**
     * Reads the activity's comments list directly, so any change to that list must be followed by
     * notifyDataSetChanged; getItem returns null, so rows are addressed by position into comments.
     */
    class CommentsAdapter extends BaseAdapter {
        private FloorFactory floorFactory = new FloorFactory();

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the view tag, so a row is inflated only when
            // convertView is null.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.getView();
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            CommentsFloorView floorView = holder.getFloorView();
            Comment comment = comments.get(position);
            if (comment != null) {
                Comment reply = comment.getReplyRef();
                // The reply block must be hidden explicitly when there is no reply, because a
                // recycled row may still show a previous comment's reply.
                if (reply != null) {
                    floorView.setVisibility(View.VISIBLE);
                    floorView.setFloorFactory(floorFactory);
                    floorView.setReplyComment(reply);
                } else {
                    floorView.setVisibility(View.GONE);
                }
                setText(ExtTextUtils.parseHtmlText(comment.getContent()),
                        holder.getContent());
                // The floor number gets the suffix "楼", e.g. floor 3 is shown as "3楼".
                setText(comment.getFloor() + "楼", holder.getFloor());
                setText(comment.getNickName(), holder.getUserName());
                setText(comment.getCreateTime(), holder.getTime());
            }
            return convertView;
        }

        /**
         * A missing view is skipped. Null text clears the view's current text.
         */
        private void setText(CharSequence text, TextView view) {
            if (view != null)
                view.setText(text);
        }

        /**
         * Inflates the row lazily on the first getView call and caches each child view on first
         * access, so findViewById runs once per child per row.
         */
        class ViewHolder {
            private View view;
            private CommentsFloorView floorView;
            private TextView userName;
            private TextView content;
            private TextView time;
            private TextView floor;

            public View getView() {
                if (view == null) {
                    view = inflater.inflate(
                            R.layout.game_terminal_comments_item, null);
                }
                return view;
            }

            public CommentsFloorView getFloorView() {
                if (floorView == null)
                    floorView = (CommentsFloorView) getView().findViewById(
                            R.id.comments_item_floor_view);
                return floorView;
            }

            public TextView getUserName() {
                if (userName == null)
                    userName = (TextView) getView().findViewById(
                            R.id.comments_item_tv_username);
                return userName;
            }

            public TextView getContent() {
                if (content == null)
                    content = (TextView) getView().findViewById(
                            R.id.comments_item_tv_content);
                return content;
            }

            public TextView getTime() {
                if (time == null)
                    time = (TextView) getView().findViewById(
                            R.id.comments_item_tv_date);
                return time;
            }

            public TextView getFloor() {
                if (floor == null)
                    floor = (TextView) getView().findViewById(
                            R.id.comments_item_tv_floor);
                return floor;
            }
        }
    }
}
