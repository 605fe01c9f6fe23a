/*
 * Shows one game's detail screen: a header with the banner, icon, size, download count, type,
 * version, update time, rating and comment count; four tabbed child fragments in a pager; and a
 * bottom bar that drives the game's download. onCreate reads the game id, the open-test flag and a
 * start date from the arguments and builds the pager adapter. onCreateView binds the views, and
 * registerListener wires the clicks; the network load starts only after the adapter reports its
 * fragments created, and only when the arguments were valid. A successful load fills the header
 * and tabs in setViewByGame, copies the game into singleDownFile and registers singleListener.
 * Both singleListener and onInitStatus render the bottom bar from that shared download state, and
 * the click handlers save that state before calling DownloadUtils and restore it in their
 * callbacks.
 */
package com.telmelio.android.recommened.terminal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.ScrollFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadParams;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.GameTerminal;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.DataBaseUtils;
import com.telmelio.android.common.utils.ExtTextUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.NumberUtils;
import com.telmelio.android.common.utils.OnBackKeyPressedListener;
import com.telmelio.android.common.utils.OpenShareActivity;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.common.widget.PullToRefreshPinnedHeaderScrollView;
import com.telmelio.android.common.widget.dialog.CustomDialog;
import com.telmelio.android.common.widget.dialog.CustomDialogListener;
import com.telmelio.android.common.widget.pagerindicator.TabPageIndicator;
import com.telmelio.android.personal.HasGiftFragment;
import com.telmelio.android.recommened.FragmentCreatedCallBack;
import com.telmelio.android.recommened.comments.AppCommentsActivity;
import com.telmelio.android.recommened.terminal.adapter.GameTerminalPagerAdapter;
import com.telmelio.android.recommened.widget.MViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 游戏详情页
 */
public class GameTerminalFragment extends ScrollFragment implements OnBackKeyPressedListener{

    /**游戏id*/
    private String gameId = "";
    /** 内容展示ViewPager */
    private MViewPager pageView;
    /**Pager的适配器 */
    private GameTerminalPagerAdapter adapter;
    /**加载、错误提示 */
    private LoadView loadView;
    /**内容显示主界面 */
    private View contentView;
    /** 可下拉的滚动视图 */
    private PullToRefreshPinnedHeaderScrollView headerScrollView;
    /** tab指示器 */
    private TabPageIndicator indicator;
    /** 上部图片展示ImageView */
    private RecyclingImageView ivBanner;
    /** 游戏logo ImageView */
    private RecyclingImageView ivIcon;
    /** 游戏大小、下载量、类型、版本、更新时间、评论数 TextView */
    private TextView tvSize, tvDownNum, tvType, tvVersion, tvUpdateTime,
            tvEvaluation;

    /** 游戏详情tab布局 */
    private LinearLayout gameDetailLayout;
    /** 下载状态参数 */
    private DownloadFile singleDownFile;
    /** 各tab对应的Fragment集合 */
    private List<BaseTerminalDetailFragment> fragments = new ArrayList<BaseTerminalDetailFragment>();

    /** 游戏对象 */
    private GameTerminal game;
    /** 下载回调中的游戏id */
    private String singleId;

    /** 启动 */
    protected ImageButton btnStart;
    /** 取消 */
    protected ImageButton btnCancel;
    /** 更新、下载,打开 */
    protected Button btnDownLoad;
    /** 下载显示百分比 */
    private TextView tvPercent;
    /** 下载进度条 */
    private ProgressBar pbPercent;
    /** 标题 */
    private TextView tvTitle;

    /** RatingBar */
    private RatingBar rtScore;
    /** 游戏收藏图标 */
    private ImageView ivCollect;
    /**
     * Container in the top bar that receives the share icon in initViewWithParent; clicking it
     * builds and sends the share content.
     */
    private LinearLayout topBannerRightLayout1;
    /**
     * Container in the top bar that holds ivCollect; clicking it toggles this game's row in
     * my_focus_table.
     */
    private LinearLayout topBannerRightLayout2;
    /** 是否异常状态了（默认没有异常false） */
    private boolean exception;
    /**
     * Evaluation area; a click opens the comments screen for gameId.
     */
    private View ratingLayout;
    /**
     * Start date taken from the "startDate" argument; it is handed to the last tab only when
     * isOpenTest is set.
     */
    private String startDate;
    private boolean isOpenTest;// 是否是开服界面进入此界面的(如果是开服，则开服信息就是tab中的最后一个)
    /** 顶部标题栏View. */
    private View topBannerView;
    /** 底部下载栏View. */
    private View bottomBanner;
    /** 下部Linearlayout总界面. */
    private LinearLayout bottomBannerLayout;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds one null slot per class in clazzs, so fragments has the same size as the tab list
        // (four) before the adapter receives it. isAtTop depends on this size being non-zero.
        for (int i = 0; i < clazzs.length; i++) {
            fragments.add(null);
        }
        // exception becomes true when there are no arguments or "key_id" is null or empty.
        // onViewCreated then shows the no-data view, and the adapter's created callback skips the
        // network load.
        exception = false;
        Bundle bundle = getArguments();
        // singleDownFile is created even for bad arguments, so onInitStatus called from onResume
        // always has an object to read.
        singleDownFile = new DownloadFile();
        if (bundle != null) {
            gameId = bundle.getString("key_id");
            isOpenTest = bundle.getBoolean("openTest");
            startDate = bundle.getString("startDate");
            // 没有游戏id时显示异常
            if (gameId == null || gameId.isEmpty()) {
                exception = true;
            }
        } else{
            exception = true;
        }
        // The adapter receives the same fragments list, the titles and the classes, so tab order
        // follows clazzs and titles index by index.
        adapter = new GameTerminalPagerAdapter(getChildFragmentManager(), getActivity(),
                fragments, titles,gameId,this.clazzs);
    }

    /** 
     * 创建View
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflating through a themed copy of the inflater makes the layout, including the tab
        // indicator, use Theme_PageIndicatorDefaults.
        ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(),
                R.style.Theme_PageIndicatorDefaults);
        LayoutInflater localInflater = inflater.cloneInContext(cw);
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = localInflater.inflate(R.layout.game_terminal_fragment_layout, null);
        initViewWithParent(view);
        if (view != null) {
            bottomBannerLayout = (LinearLayout) view
                    .findViewById(R.id.game_terminal_fragment_layout_inc_bottom_banner);
            if (bottomBannerLayout != null) {
                // The bottom bar stays invisible, still keeping its space, until setViewByGame has
                // loaded a game and rendered the bar.
                bottomBannerLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Pull-to-refresh is turned off; the scroll view is used only for its pinned-header
        // scrolling.
        headerScrollView.setEnablePullRefresh(false);
        pageView.setAdapter(adapter);
        indicator.setViewPager(pageView);
        // The indicator passes page changes on to the adapter, which is also the pager's adapter.
        indicator.setOnPageChangeListener(adapter);
        // The listeners need the views bound by initViewWithParent, so this call must come after
        // it.
        registerListener();
        if (isOpenTest) {
            // When the screen is opened from the open-test list, the pager jumps straight to the
            // last tab, the one built from the last entry of clazzs, without a scroll animation.
            pageView.setCurrentItem(adapter.getCount() - 1, false);
        }
        return view;
    }

    /**
     * 监听绑定
     */
    private void registerListener() {
        topBannerRightLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before loadGameByNet has stored a game there is nothing to share, so a failure
                // toast is shown instead.
                if (game == null) {
                    ToastUtils.show(getActivity(), R.drawable.app_toast_failure, "暂时无法操作");
                } else {
                    MFSnsShareContent content = new MFSnsShareContent();
                    content.setTitle("样例乐园");
                    content.setImage(game.getAndroidIcon());
                    // The share link is the interface prefix, then the game id, then ".html". The
                    // wap URL and the share text both use the game's apk link.
                    content.setUrl(Interface.APP_TERMINAL_SHARE_TO_WEIXIN + game.getId() + ".html");
                    content.setWapUrl(game.getAndroidApk());
                    content.setContent("我分享了一个游戏：《" + game.getName() + "》快来下载吧："
                            + game.getAndroidApk() + "（分享自@示例频道）");
                    content.setDescription("我分享了一个游戏：《" + game.getName() + "》快来下载吧。");
                    content.setHideContent("");
                    // Success and failure are only logged. Each per-channel success sends one
                    // Mofang event tagged "share" with that channel's name, and pause and resume
                    // are forwarded to Mofang. Every callback casts its Context to Activity, so it
                    // must receive an Activity.
                    MFSnsShareListener lisenter = new MFSnsShareListener() {
                        @Override
                        public void onSucceeded(Context context) {
                            Log.d("yanshi", "分享成功：" + context.toString());
                        }

                        @Override
                        public void onFailed(Context context, String error) {
                            Log.d("yanshi", "分享失败：" + error);
                        }

                        @Override
                        public void onTencentWeiBoSucceeded(Context context) {
                            Mofang.onEvent((Activity) context, "share", "腾讯微博");
                        }

                        @Override
                        public void onTencentQQSucceeded(Context context) {
                            Mofang.onEvent((Activity) context, "share", "QQ好友");
                        }

                        @Override
                        public void onTencentQzoneSucceeded(Context context) {
                            Mofang.onEvent((Activity) context, "share", "QQ空间");
                        }

                        @Override
                        public void onSinaSucceeded(Context context) {
                            Mofang.onEvent((Activity) context, "share", "新浪微博");
                        }

                        @Override
                        public void onRenrenSucceeded(Context context) {
                            Mofang.onEvent((Activity) context, "share", "人人网");
                        }

                        @Override
                        public void onWeiXinSucceeded(Context context) {
                            Mofang.onEvent((Activity) context, "share", "微信");
                        }

                        @Override
                        public void onWeiXinFriendsSucceeded(Context context) {
                            Mofang.onEvent((Activity) context, "share", "微信朋友圈");
                        }

                        @Override
                        public void onPause(Context context) {
                            Mofang.onPause((Activity) context);

                        }

                        @Override
                        public void onResume(Context context) {
                            Mofang.onResume((Activity) context, "分享页");

                        }
                    };
                    OpenShareActivity.share(getActivity(), content, lisenter);
                }
            }
        });
        topBannerRightLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Mofang.onEvent(getActivity(), "app_operate", "关注app");
                // Without a game id the click does nothing beyond sending the analytics event.
                if (gameId != null && !gameId.isEmpty()) {
                    // Toggles the focus table: if a row for gameId exists it is deleted, otherwise
                    // a row holding gameId is inserted. The icon is then switched to match the new
                    // state.
                    if (DataBaseUtils.isExistInDB("my_focus_table", "gameId", gameId)){
                        DataBaseUtils.deleteRow("my_focus_table", "gameId"+"="+gameId);
                        ToastUtils.show(getActivity(), "已取消关注");
                        ivCollect.setImageResource(R.drawable.game_terminal_collect_bg);
                        Intent data = new Intent();
                        data.putExtra("key_id", gameId);
                        // On removal the activity result is 102, with the game id under "key_id";
                        // on adding it is 101, with no data. Both paths set HasGiftFragment.isLoad
                        // so that screen reloads.
                        getActivity().setResult(102,data);
                        HasGiftFragment.isLoad=true;//个人信息页面重新加载
                    } else {
                        DataBaseUtils.insert("my_focus_table",new String[]{gameId});
                        ToastUtils.show(getActivity(), "已关注");
                        ivCollect.setImageResource(R.drawable.game_terminal_collect_selected_bg);
                        getActivity().setResult(101);
                        HasGiftFragment.isLoad=true;
                    }
                }
               
            }
        });
        // Reload from the error view calls loadGameByNet directly, without checking exception.
        loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

            @Override
            public void reLoad() {
                loadGameByNet();

            }
        });
        // All three bottom-bar buttons share onClickListener, which branches on the view id.
        btnStart.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        btnDownLoad.setOnClickListener(onClickListener);
        ratingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The comments screen receives gameId under the same "key_id" key that this
                // fragment reads from its own arguments.
                if (gameId != null && !gameId.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_id", gameId);
                    IntentUtils.startActivity(getActivity(), AppCommentsActivity.class, bundle);
                } else {
                    ToastUtils.show(getActivity(), R.drawable.app_toast_failure, "暂时无法操作");
                }
            }
        });
        // The load waits until the adapter reports its child fragments created, because
        // setViewByGame hands data to the first and last tab fragments. With bad arguments nothing
        // is loaded here.
        adapter.setCreatedCallBack(new FragmentCreatedCallBack() {

            @Override
            public void onCreated() {
                if (!exception) {
                    loadGameByNet();
                }
            }
        });

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager height can only be computed after layout. The listener records the root height
        // once, removes itself so it does not run on every later layout, and then sizes the pager.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                contentHeight = view.getHeight();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                measureViewHeight(view);
            }
        });
        if (exception) {
            // 显示异常
            showException();
        }
    }

    /**
     * Root view height captured in the first global layout; measureViewHeight subtracts the three
     * bars from it.
     */
    private int contentHeight;

    /**
     * Shows the load view in its no-data state with "暂无信息" and hides the content. It is used for
     * bad arguments, network failure, and any null, empty or unparsable response.
     */
    private void showException() {
        setVisibility(true, false);
        loadView.setVisible(false, false, true);
        loadView.setNoDataContent("暂无信息");
    }

    /**
     * 给父容器内添加View
     * @param view 父布局
     */
    private void initViewWithParent(View view) {
        if (view != null) {
            gameDetailLayout = (LinearLayout) view
                    .findViewById(R.id.game_terminal_fragment_layout_table);
            headerScrollView = (PullToRefreshPinnedHeaderScrollView) view
                    .findViewById(R.id.game_terminal_fragment_layout_sv);
            pageView = (MViewPager) view.findViewById(R.id.game_terminal_fragment_layout_vp_pager);
            indicator = (TabPageIndicator) view
                    .findViewById(R.id.game_terminal_fragment_layout_indicator);

            loadView = (LoadView) view.findViewById(R.id.game_terminal_fragment_layout_loadView);
            contentView = view.findViewById(R.id.game_terminal_fragment_layout_content);

            ivBanner = (RecyclingImageView) view
                    .findViewById(R.id.game_terminal_fragment_layout_iv_banner);
            // The banner spans the screen width at a 2:1 ratio; a 1080-pixel-wide screen gives
            // 1080 by 540.
            android.view.ViewGroup.LayoutParams params = ivBanner.getLayoutParams();
            params.width = Env.screenWidth;
            params.height = Env.screenWidth / 2;
            ivBanner.setLayoutParams(params);
            ivIcon = (RecyclingImageView) view
                    .findViewById(R.id.game_terminal_fragment_layout_iv_icon);

            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) ivIcon
                    .getLayoutParams();
            // The icon side is 90% of a quarter of the screen width. The int division runs first,
            // so 1080 gives 270 and then 243.
            p2.width = p2.height = (int) (0.9f * (Env.screenWidth / 4));
            ivIcon.setLayoutParams(p2);
            tvSize = (TextView) view.findViewById(R.id.game_terminal_fragment_layout_tv_size);
            tvDownNum = (TextView) view.findViewById(R.id.game_terminal_fragment_layout_tv_down_num);
            tvType = (TextView) view.findViewById(R.id.game_terminal_fragment_layout_tv_type);
            tvVersion = (TextView) view.findViewById(R.id.game_terminal_fragment_layout_tv_version);
            tvUpdateTime = (TextView) view
                    .findViewById(R.id.game_terminal_fragment_layout_tv_update_time);
            tvEvaluation = (TextView) view
                    .findViewById(R.id.game_terminal_fragment_layout_tv_evaluation);
            rtScore = (RatingBar) view.findViewById(R.id.game_terminal_fragment_layout_rb_score);

            btnStart = (ImageButton) view
                    .findViewById(R.id.game_terminal_bottom_banner_btn_start);
            btnCancel = (ImageButton) view
                    .findViewById(R.id.game_terminal_bottom_banner_btn_cancel);
            btnDownLoad = (Button) view
                    .findViewById(R.id.game_terminal_bottom_banner_btn_download);
            pbPercent = (ProgressBar) view
                    .findViewById(R.id.game_terminal_bottom_banner_pb_percent);
            tvPercent = (TextView) view.findViewById(R.id.game_terminal_bottom_banner_tv_percent);

            bottomBanner = view.findViewById(R.id.game_terminal_fragment_layout_inc_bottom_banner);

            topBannerView = view.findViewById(R.id.app_top_banner_layout);
            tvTitle = (TextView) topBannerView.findViewById(R.id.app_top_banner_left_text);
            ratingLayout = view
                    .findViewById(R.id.game_terminal_fragment_layout_evaluation_layout);
            topBannerRightLayout1 = (LinearLayout) topBannerView
                    .findViewById(R.id.app_top_banner_right_layout1);
            topBannerRightLayout2 = (LinearLayout) topBannerView
                    .findViewById(R.id.app_top_banner_right_layout2);
            topBannerRightLayout1.setVisibility(View.VISIBLE);
            topBannerRightLayout2.setVisibility(View.VISIBLE);

            // The share and collect icons are created in code and added to the two right-hand
            // containers of the top bar.
            ImageView iv_share = new ImageView(getActivity());
            iv_share.setImageResource(R.drawable.game_terminal_share_bg);
            ivCollect = new ImageView(getActivity());
            ivCollect.setScaleType(ImageView.ScaleType.FIT_XY);

            topBannerRightLayout1.addView(iv_share,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            topBannerRightLayout2.addView(ivCollect,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // The left part of the top bar acts as a back button by calling the host's
            // onBackPressed; the host must be a BaseActivity or the cast fails.
            topBannerView.findViewById(R.id.app_top_banner_left_layout).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((BaseActivity) getActivity()).onBackPressed();

                        }
                    });
            topBannerView.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
            SkinUtils.setSkin(getActivity(), topBannerView,
                    "app_top_banner_layout_bg.png");
            // The collect icon starts in its selected form only when gameId already has a row in
            // my_focus_table; a missing id gives the unselected icon.
            if(gameId!=null && !gameId.isEmpty()){
				if (DataBaseUtils.isExistInDB("my_focus_table",
						"gameId", gameId)) {
					ivCollect.setImageResource(R.drawable.game_terminal_collect_selected_bg);
				}else{
					ivCollect.setImageResource(R.drawable.game_terminal_collect_bg);
				}
            }else{
			ivCollect.setImageResource(R.drawable.game_terminal_collect_bg);
            }
        }

    }

    /**
     * 从网络加载数据
     */
    private void loadGameByNet() {
        // Shows the loading state and hides the content until the response arrives.
        setVisibility(true, false);
        loadView.setVisible(true, false, false);
        // The result is expected under "result" as a list of GameTerminal, and only its first
        // entry is used. A null response, a null page, an empty list or a parse exception each
        // ends in showException.
        HttpGetMethod.getInstance().getAppTerminalById(getActivity(), gameId,
                new AsyncDownloadUtils.JsonHttpHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response != null) {
                            try {
                                PageBean pageBean = PageBean.parse(response, "result",
                                        GameTerminal.class.getName());
                                if (pageBean != null) {
                                    @SuppressWarnings("unchecked")
                                    List<GameTerminal> gameList = (List<GameTerminal>) pageBean
                                            .getList();
                                    if (gameList != null && gameList.size() > 0) {
                                        game = gameList.get(0);
                                        setViewByGame();
                                    } else {
                                        showException();
                                    }
                                } else {
                                    showException();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showException();
                            }
                        } else {
                            showException();
                        }
                    }

                    @Override
                    public void onFailure(Context context, Throwable error, String content) {
                        // 网络加载失败显示异常界面
                        showException();
                    }
                }, false);
    }

    /**
     * 解析下载地址，获取APK名称
     * @param downUrl 下载地址
     * @return 返回Apk名称
     */
    private String getFileNameFromUrl(String downUrl) {
        // Takes the text after the last "/" and strips the slash, so "a/b/game.apk" gives
        // "game.apk". A URL ending in "/" gives an empty string; an empty URL, or one without "/",
        // gives null.
        String apkName = null;
        if (!TextUtils.isEmpty(downUrl)) {
            if (-1 != downUrl.lastIndexOf("/")) {
                apkName = downUrl.substring(downUrl.lastIndexOf("/")).replace("/", "");
            }
        }
        return apkName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-rendering on resume keeps the bottom bar in line with singleDownFile after the user
        // returns from another screen.
        onInitStatus();
    }

    /**
     * 根据下载状态初始化底部控制栏
     */
    private void onInitStatus() {
        // Renders the bottom bar from singleDownFile alone. Statuses 0, 5, 6, 8 and 10 show only
        // the download button with a label; statuses 1, 2, 3 and 4 show start, cancel and
        // progress. Any other value, including a negative one, leaves the bar as it is.
        if (singleDownFile != null) {
            int status = singleDownFile.getStatus();
            if (status > -1) {
                int percent = singleDownFile.getPercent();
                if (status == 0) {
                    setBottomBannerVisibility(false, false, true);
                    setText(btnDownLoad, "下载");
                    setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_pause_bg);

                } else if (1 == status) {
                    setBottomBannerVisibility(true, true, false);
                    setText(btnDownLoad, "等待中...");
                    setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_wait_bg);

                    // Here progress is drawn only for a non-negative percent; the status 3 branch
                    // below draws it unconditionally.
                    if (percent >= 0) {
                        pbPercent.setProgress(percent);
                        tvPercent.setText(percent + "%");
                    }
                } else if (4 == status
                        || 2 == status) {

                    // Statuses 4 and 2 share the "继续" label and the start image.
                    setBottomBannerVisibility(true, true, false);
                    setText(btnDownLoad, "继续");
                    setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_start_bg);
                    if (percent >= 0) {
                        pbPercent.setProgress(percent);
                        tvPercent.setText(percent + "%");
                    }

                } else if (3 == status) {
                    setBottomBannerVisibility(true, true, false);
                    setText(btnDownLoad, "");
                    // 设置下载中图片
                    setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_pause_bg);
                    pbPercent.setProgress(percent);
                    tvPercent.setText(percent + "%");
                } else if (5 == status) {
                    // Statuses 5, 6 and 8 change only the label; the start image is left unchanged
                    // because the start button is hidden.
                    setBottomBannerVisibility(false, false, true);
                    setText(btnDownLoad, "安装");
                } else if (6 == status) {
                    setBottomBannerVisibility(false, false, true);
                    setText(btnDownLoad, "打开");
                } else if (8 == status) {
                    setBottomBannerVisibility(false, false, true);
                    setText(btnDownLoad, "更新");
                } else if (10 == status) {
                    // Status 10 renders exactly like status 0.
                    setBottomBannerVisibility(false, false, true);
                    setText(btnDownLoad, "下载");
                    setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_pause_bg);
                }
            }
        }
    }

    /**
     * 根据游戏对象给顶部设置对应的显示
     */
    private void setViewByGame() {
        // A null game falls back to the error view.
        if (game == null) {
            showException();
        } else {
            setVisibility(false, true);
            // 设置头部信息
            setTextView(tvSize, game.getAndroidSize());
            String downCount = game.getDownCount();
            // A numeric download count is formatted by ExtTextUtils.formatGameDownCount; any other
            // text is shown as received.
            if (NumberUtils.isNumber(downCount)) {
                setTextView(tvDownNum,
                        ExtTextUtils.formatGameDownCount(Integer.parseInt(downCount)));
            } else {
                setTextView(tvDownNum, downCount);
            }
            setTextView(tvType, game.getGameTypeName());
            setTextView(tvVersion, game.getAndroidVersion());
            setTextView(tvTitle, game.getName()); // 标题
            // 更新时间只显示年月日
            String update = game.getUpdateAt();
            // Only the text before the first space is shown, so "day time" becomes "day". Text
            // without a space is shown whole, and a null or empty value leaves the field
            // unchanged.
            if (update != null && !update.isEmpty()) {
                String[] temp = update.split(" ");
                setTextView(tvUpdateTime, temp[0]);
            }
            // A non-numeric comment count, including null, is shown as "(0)"; a numeric one is
            // formatted and wrapped in brackets.
            if (NumberUtils.isNumber(game.getCommentCount())) {
                setTextView(
                        tvEvaluation,
                        "("
                                + ExtTextUtils.formatGameDownCount(Integer.parseInt(game
                                        .getCommentCount())) + ")");
            } else {
                setTextView(tvEvaluation, "(0)");
            }

            // The rating bar takes the game's star code directly as its rating.
            rtScore.setRating(game.getStarCode());
            // 设置下部的下载控制按钮等
            setBottomBannerVisibility(false, false, true);
            btnDownLoad.setText("下载");

            // 下载图片信息
            imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);

            // 加载广告图
            downLoadImage(ivBanner, game.getBanner());

            // The placeholder is switched between the two loads so the banner and the icon get
            // different placeholder images. Each setLoadingImage call must therefore stay directly
            // before the load it is meant for.
            imageFetcher.setLoadingImage(R.drawable.app_default_circular);
            // 加载Icon
            downLoadImage(ivIcon, game.getAndroidIcon());
            // 设置游戏简介
            GameTerminalDetailFragment fragment = (GameTerminalDetailFragment) adapter.getItem(0);
            // The first tab receives the intro, type id and name, and supplies the pager's
            // touch-intercept listener. The cast assumes adapter item 0 is a
            // GameTerminalDetailFragment, the first entry of clazzs. callBack(null) is skipped
            // when the screen opened on the open-test tab.
            if (fragment != null) {
                fragment.setContent(game.getIntro());
                fragment.setTypeId(game.getGameTypeId());
                fragment.setGameName(game.getName());
                pageView.setOnInterceptTouchEventListener(fragment.getOnInterceptTouchEventListener());

                if (!isOpenTest)
                    fragment.callBack(null);
            }

            // The last item is cast to GameTerminalOpenTestFragment, the last entry of clazzs. It
            // receives the start date only when isOpenTest is set.
            GameTerminalOpenTestFragment gameTerminalOpenTestFragment = (GameTerminalOpenTestFragment) adapter
                    .getItem(adapter.getCount() - 1);
            if (isOpenTest && gameTerminalOpenTestFragment != null) {
                gameTerminalOpenTestFragment.setStartDate(startDate);
            }

            // The status is reset to 0 before the game's fields are copied and the listener is
            // registered. The later onInitStatus therefore starts from the status-0 layout unless
            // the registration has changed it.
            singleDownFile.setStatus(0);
            String apkName = getFileNameFromUrl(game.getAndroidApk());

            singleDownFile.setName(game.getName());
            singleDownFile.setAndroidIcon(game.getAndroidIcon());
            singleDownFile.setGameTypeName(game.getGameTypeName());
            singleDownFile.setAndroidSize(game.getAndroidSize());
            singleDownFile.setGameTypeId(game.getGameTypeId());
            singleDownFile.setStarCode(game.getStarCode());
            singleDownFile.setRunStatusName(game.getStarName());
            singleDownFile.setAndroidVersion(game.getMinVersion());
            singleDownFile.setDownCount(game.getDownCount());
            singleDownFile.setRunStatusCode(game.getRunStatusCode());
            singleDownFile.setRunStatusName(game.getRunStatusName());
            singleDownFile.setCompany(game.getCompany());
            singleDownFile.setEname(game.getEname());
            singleDownFile.setId(game.getId());
            singleDownFile.setApkName(apkName);
            singleDownFile.setAndroidVersionCode(game.getAndroidVersionCode());
            singleDownFile.setAndroidApk(game.getAndroidApk());
            singleDownFile.setAndroidPackageName(game.getAndroidPakageName());

            // The save path joins DownloadParams.DOWN_PATH, the platform separator and the apk
            // name taken from the apk URL. The listener below is registered under the class name
            // plus the game id plus the current time in milliseconds, so each successful load
            // registers under a new key.
            singleDownFile.setSavePath(DownloadParams.DOWN_PATH + File.separator + apkName);
            // 注册单个下载的状态监听
            DownloadUtils.onSingleLoadDataSuccessed(getActivity(), GameTerminalFragment.class
                    .getName() + singleDownFile.getId() + new Date().getTime(), singleDownFile,
                    singleListener);

            // Renders the bar from the now-filled singleDownFile, then reveals the bar.
            onInitStatus();
            if (bottomBannerLayout != null) {
                bottomBannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置TextView
     * @param view view
     * @param text text
     */
    private void setTextView(TextView view, String text) {
        // Null text becomes an empty string and clears the view, unlike setText, which ignores
        // empty text.
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    private void downLoadImage(ImageView imageView, String url) {
        // Null views and null or empty URLs are skipped.
        if (imageView != null && url != null && !"".equals(url)) {
            imageFetcher.loadImage(url, imageView);
        }
    }

    /**
     * loadView and contentView are shown or made INVISIBLE independently of each other; INVISIBLE
     * keeps their layout space.
     */
    private void setVisibility(boolean loadVisibility, boolean contentVisibility) {
        if (loadVisibility) {
            loadView.setVisibility(View.VISIBLE);
        } else {
            loadView.setVisibility(View.INVISIBLE);
        }
        if (contentVisibility) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.INVISIBLE);
        }

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.game_terminal_bottom_banner_btn_download) {
                // 更新、下载、打开
                // 点击的时候，先保存下他的状态值，到更新中，在进行下一步的操作
                final int status = singleDownFile.getStatus();
                // 安装和打开不需要这些UI的改变
                if (5 != status
                        && 6 != status) {
                    // For any status other than 5 or 6, the button shows "启动中..." on its own while
                    // DownloadUtils handles the click.
                    btnDownLoad.setText("启动中...");
                    setBottomBannerVisibility(false, false, true);
                }

                // Both listener callbacks put back the status saved before the click and
                // re-render. Either way, the bar then reflects singleDownFile again.
                DownloadUtils.onSingleNoPbClickDown(getActivity(), singleDownFile,
                        new DownloadUtils.OnCancelNoWifiDownListener() {

                            @Override
                            public void onSure() {
                                // 设置最后状态
                                singleDownFile.setStatus(status);
                                onInitStatus();
                            }

                            @Override
                            public void onCancel() {
                                // 设置最后状态
                                singleDownFile.setStatus(status);
                                onInitStatus();
                            }
                        });

            } else if (id == R.id.game_terminal_bottom_banner_btn_cancel) {
                // 取消
                CustomDialog dialog = new CustomDialog(getActivity(), "确定取消下载中的任务？",
                        new CustomDialogListener() {

                            @Override
                            public void onSure() {
                                // 取消
                                DownloadUtils.onCancelDownload(getActivity(), singleDownFile);
                                onInitStatus();
                            }

                            @Override
                            public void onCancle() {

                            }
                        });
                // Cancelling asks for confirmation first. Only onSure cancels through
                // DownloadUtils and re-renders; onCancle does nothing.
                dialog.show();

            } else if (id == R.id.game_terminal_bottom_banner_btn_start) {
                // 启动、暂停、等待
                setClickStartStatus();
                // 点击的时候，先保存下他的状态值，到更新中，在进行下一步的操作
                final int status = singleDownFile.getStatus();
                // 单个下载==点击启动等待的的时候
                DownloadUtils.onSingleNoPbClickDown(getActivity(), singleDownFile,
                        new DownloadUtils.OnCancelNoWifiDownListener() {

                            // setClickStartStatus has already updated the images and labels before
                            // the status was saved. From here the same restore-and-render pattern
                            // as the download branch applies.
                            @Override
                            public void onSure() {
                                // 设置最后状态
                                singleDownFile.setStatus(status);
                                onInitStatus();
                            }

                            @Override
                            public void onCancel() {
                                // 设置最后状态
                                singleDownFile.setStatus(status);
                                onInitStatus();
                            }
                        });
            }
        }
    };
    /** 各tab对应的Fragment类及标题 */

    private Class[] clazzs = {GameTerminalDetailFragment.class, GameTerminalScreenShotFragment.class,GameTerminalObtainGiftFragment.class,GameTerminalOpenTestFragment.class};

    /**
     * Titles line up index by index with clazzs: item 0 is the info tab, and item 3 is the
     * open-test tab that isOpenTest selects.
     */
    private String[] titles = {"游戏信息","游戏截图","礼包领取","开服信息"};

    /**
     * 设置底部控制布局的显示
     * @param isStart 启动
     * @param isProgress 进度条
     * @param isDownLoad 下载按钮
     */
    private void setBottomBannerVisibility(boolean isStart, boolean isProgress, boolean isDownLoad) {
        // Each of the three groups is either VISIBLE and focusable or INVISIBLE and not focusable.
        // INVISIBLE keeps the layout space, so the bar does not change height between states.
        if (isStart) {
            btnStart.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnStart.setFocusable(true);
            btnCancel.setFocusable(true);
        } else {
            btnStart.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
            btnStart.setFocusable(false);
            btnCancel.setFocusable(false);
        }

        if (isProgress) {
            pbPercent.setVisibility(View.VISIBLE);
            tvPercent.setVisibility(View.VISIBLE);
            pbPercent.setFocusable(true);
            tvPercent.setFocusable(true);
        } else {
            pbPercent.setVisibility(View.INVISIBLE);
            tvPercent.setVisibility(View.INVISIBLE);
            pbPercent.setFocusable(false);
            tvPercent.setFocusable(false);
        }

        if (isDownLoad) {

            btnDownLoad.setVisibility(View.VISIBLE);
            btnDownLoad.setFocusable(true);
        } else {

            btnDownLoad.setVisibility(View.INVISIBLE);
            btnDownLoad.setFocusable(false);
        }

    }

    @Override
    protected boolean isAtTop() {
        // Asks the current tab's fragment whether it is scrolled to its top. A missing pager or a
        // null list entry answers false. The modulo maps the position onto the list size, four
        // from onCreate, so position 5 would read entry 1.
        if (pageView != null) {
            int position = pageView.getCurrentItem();
            BaseTerminalDetailFragment terminalDetailFragment = fragments.get(position
                    % fragments.size());
            if (terminalDetailFragment != null) {
                return terminalDetailFragment.isAtTop();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected PullToRefreshPinnedHeaderScrollView getScrollView() {
        return headerScrollView;
    }

    @Override
    protected View getIndicatorView() {
        return indicator;
    }

    /**
     * Zero means the pager has not been measured yet; measureViewHeight sizes it only while this
     * is zero.
     */
    private int pagerHeight;

    public void measureViewHeight(View view) {
        // The pager gets the root height left after the bottom bar, the indicator and the title
        // bar. For example, 1800 − 150 − 100 − 120 gives 1430. The value is fixed at the first
        // measurement.
        if (view != null && pagerHeight == 0 && indicator != null && bottomBanner != null) {
            int indicatorHeight = indicator.getHeight();

            int titleBarHeight = topBannerView.getHeight();
            int bottomBannerHeight = bottomBanner.getHeight();
            pagerHeight = contentHeight - bottomBannerHeight - indicatorHeight - titleBarHeight;
            ViewGroup.LayoutParams layoutParams = pageView.getLayoutParams();
            layoutParams.height = pagerHeight;
            pageView.setLayoutParams(layoutParams);
        }
    }

    // -------------------------------初始下载问题---------------------------
    /** 下载状态值监听 */
    private DownloadUtils.DownloadSingleListener singleListener = new DownloadUtils.DownloadSingleListener() {
        // Only an install report changes state: the bar switches to the download button labelled
        // "打开", the status becomes 6, and the percent and both lengths go to 0. An uninstall
        // report is ignored.
        @Override
        public void onInstallOrUnInstall(boolean isInstalled) {
            if (isInstalled) {
                onNoDisplayLR();
                if (tvPercent != null) {
                    btnDownLoad.setText("打开");
                }
                singleDownFile.setStatus(6);
                singleDownFile.setPercent(0);
                singleDownFile.setCurrentLength(0);
                singleDownFile.setTotalLength(0);
            }
        }

        @Override
        public void onDownload(DownloadFile downFile, String speed, String downLoadPercent) {
            // Reports for other downloads are filtered out by comparing ids with singleDownFile;
            // the last matching id is kept in singleId.
            if (downFile != null) {
                singleId = downFile.getId();
                if (!TextUtils.isEmpty(singleId)) {

                    if (singleId.equals(singleDownFile.getId())) {
                        // 显示下载中的界面，分页不显示
                        onDisplayLR();
                        // Progress controls are shown first. Statuses 5, 6 and 0 then switch back
                        // to the download button with a label. Statuses 4 and 7 show the reported
                        // progress with the start or wait image, and status 10 re-renders through
                        // onInitStatus. Any other status shows progress with the pause image.
                        int currentPercent = downFile.getPercent();
                        int status = downFile.getStatus();
                        if (5 == status) {
                            setText(btnDownLoad, "安装");
                            onNoDisplayLR();
                        } else if (6 == status) {
                            onNoDisplayLR();
                            setText(btnDownLoad, "打开");
                        } else if (0 == status) {
                            onNoDisplayLR();
                            setText(btnDownLoad, "下载");
                        } else if (10 == status) {
                            // 按新状态重新初始化底部控制栏
                            singleDownFile.setStatus(downFile.getStatus());
                            onInitStatus();
                        } else if (4 == status) {
                            onDisplayLR();
                            // 添加一个显示此前的进度
                            pbPercent.setProgress(currentPercent);
                            setText(tvPercent, currentPercent + "%");
                            // 设置启动图片
                            btnStart.setImageResource(R.drawable.game_terminal_bottom_banner_start_bg);
                        } else if (7 == status) {
                            onDisplayLR();
                            // 添加一个显示此前的进度
                            pbPercent.setProgress(currentPercent);
                            setText(tvPercent, currentPercent + "%");
                            // 设置等待图片
                            btnStart.setImageResource(R.drawable.game_terminal_bottom_banner_wait_bg);
                        } else {
                            onDisplayLR();
                            // 设置下载中图片
                            btnStart.setImageResource(R.drawable.game_terminal_bottom_banner_pause_bg);
                            pbPercent.setProgress(currentPercent);
                            setText(tvPercent, currentPercent + "%");
                        }

                        // After rendering, the status, percent, lengths and version code are
                        // copied into singleDownFile. onInitStatus and the click handlers then
                        // work from the latest report.
                        singleDownFile.setStatus(downFile.getStatus());
                        singleDownFile.setPercent(currentPercent);
                        singleDownFile.setCurrentLength(downFile.getCurrentLength());
                        singleDownFile.setTotalLength(downFile.getTotalLength());
                        singleDownFile.setAndroidVersionCode(downFile.getAndroidVersionCode());

                    }
                }
            }

        }
    };

    @Override
    public boolean backPressed(int keyCode, KeyEvent event) {
        // Returns true for the back key code and false for any other key.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    private void setText(TextView textView, String text) {
        // Null or empty text leaves the current text in place.
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    private void setImgRes(ImageView img, Integer res) {
        // A null view or null resource id is skipped.
        if (img != null && res != null) {
            img.setImageResource(res);
        }
    }

    private void setPercent(int percent) {
        // A negative percent is ignored. Otherwise the label gets "N%" and the bar gets N, each
        // only if that view is present.
        if (percent >= 0) {
            if (tvPercent != null) {
                tvPercent.setText(percent + "%");
            }
            if (pbPercent != null) {
                pbPercent.setProgress(percent);
            }
        }
    }

    /**
     * 点击状态判断，修改按钮的下载启动状态
     */
    private void setClickStartStatus() {
        // Updates the bottom bar for a start-button click before DownloadUtils acts. Statuses 3
        // and 1 get the start image, and status 1 also redraws a positive percent. Statuses 0, 2
        // and 4 get "等待" with the wait image when DownloadUtils.isWait() is true, and otherwise
        // "启动" with the pause image. Any other status changes nothing.
        if (singleDownFile != null) {
            int status = singleDownFile.getStatus();
            int currentPercent = singleDownFile.getPercent();
            if (3 == status) {
                setText(btnDownLoad, "");
                setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_start_bg);
            } else if (1 == status) {
                setText(btnDownLoad, "");
                if (currentPercent > 0) {
                    setPercent(currentPercent);
                    setText(tvPercent, currentPercent + "%");
                }
                setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_start_bg);
            } else if (0 == status
                    || 2 == status
                    || 4 == status) {

                if (DownloadUtils.isWait()) {
                    setText(btnDownLoad, "等待");
                    setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_wait_bg);
                } else {
                    setText(btnDownLoad, "启动");
                    setImgRes(btnStart, R.drawable.game_terminal_bottom_banner_pause_bg);
                }

            }
        }
    }

    private void onDisplayLR() {
        // Shows start, cancel and progress and hides the download button; this is the reverse of
        // onNoDisplayLR.
        setBottomBannerVisibility(true, true, false);
    }

    /**
     * 只显示下载按钮，隐藏启动、取消和进度
     */
    private void onNoDisplayLR() {
        setBottomBannerVisibility(false, false, true);
    }

}
