/*
 * Shows one gift's details on a pull-to-refresh page: a banner, an icon, the remaining count or
 * the exchange code, a two-tab pager, a download button for the related game, and a bottom bar for
 * booking, claiming or copying a code. The adapter starts the work: when it first builds page 0,
 * it either shows the error state or calls getGiftDetailByNet, and that call's parsed result flows
 * into setViewWithGift. setViewWithGift then fills the header, starts loadGameDetail and pushes
 * the intro and explanation text into whichever child pages already exist. The shared state is the
 * gift field, which button listeners read at click time, and the fragments list, which the
 * adapter, isAtTop and onPageSelected all index by pager position.
 */
package com.telmelio.android.gift.terminal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.RecyclingImageView;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.base.ScrollFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.download.DownloadFile;
import com.telmelio.android.common.download.DownloadParams;
import com.telmelio.android.common.download.DownloadProgressBar;
import com.telmelio.android.common.download.DownloadUtils;
import com.telmelio.android.common.model.GameTerminal;
import com.telmelio.android.common.model.GiftTerminal;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.ClipboardUtil;
import com.telmelio.android.common.utils.GiftUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.common.widget.PullToRefreshPinnedHeaderScrollView;
import com.telmelio.android.common.widget.pagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftTerminalFragment extends ScrollFragment implements ViewPager.OnPageChangeListener {
    private PullToRefreshPinnedHeaderScrollView headerScrollView;
    private View contentView;
    private View bottomBanner;
    private Button exchangeBtn;
    private Button copyBtn;
    private LoadView loadView;
    private ViewPager pagerView;
    private GiftTerminalAdapter adapter;
    private ViewGroup topBanner;
    private View bottomExchangeLayout;
    private View bottomCopyLayout;
    private TabPageIndicator tabPageIndicator;
    private String giftId;

    private RecyclingImageView bannerImage;
    private RecyclingImageView iconImage;
    private TextView giftName;
    private ProgressBar leftNumProgress;
    private TextView leftNumTv;
    private TextView leftNumText;

    private TextView validityText;
    private DownloadProgressBar downLoadBtn;

    private GameTerminal gameTerminal;
    private TextView tvTitle;
    private TextView exchangeCodeText;
    private GiftTerminal gift;
    private String title;
    private int contentHeight;
    private int pagerHeight;
    /**
     * One slot per entry in clazz, pre-filled with nulls in onCreate, so a null slot means that
     * page has not been built yet.
     */
    private List<BaseGiftTerminalFragment> fragments;

    /**
     * Page classes by pager position; pagerTitles must keep the same order so that index i gives
     * both the class and its tab title.
     */
    private Class[] clazz = new Class[]{
            GiftDetailFragment.class,
            ExchangeGiftFragment.class};
    private String[] pagerTitles = new String[]{"礼包详情", "兑换方式"};

    //参数缺失或礼包id为空时需showException()
    private boolean exception = false;

    /**
     * Works out up front whether the gift id can be used, and sizes the page list before the
     * adapter exists, because getCount reads fragments.size().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            // Without arguments giftId stays null; the exception flag makes the adapter show the
            // error state instead of making a request.
            exception = true;
        } else {
            giftId = bundle.getString("key_id");
            if (giftId == null || giftId.trim().isEmpty()) {
                exception = true;
            }
        }

        fragments = new ArrayList<BaseGiftTerminalFragment>();
        // Adds one null per page class, so fragments.get(i) and fragments.set(i, f) are valid for
        // every position from the start.
        for (int i = 0; i < clazz.length; i++) {
            fragments.add(null);
        }
        // Uses the child fragment manager, so the tab pages belong to this fragment rather than to
        // the activity.
        adapter = new GiftTerminalAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wraps the activity in the page-indicator theme so that the tab indicator in the layout
        // is inflated with that theme's attributes.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(),
                R.style.Theme_PageIndicatorDefaults);
        LayoutInflater themedInflater = inflater.cloneInContext(themedContext);
        View v = themedInflater.inflate(R.layout.gift_terminal_fragment, null);
        initViewWithParent(v);
        // The adapter is set here, and the pager then asks it for page 0; that first getItem call
        // is what starts the gift request.
        pagerView.setAdapter(adapter);
        tabPageIndicator.setViewPager(pagerView);
        tabPageIndicator.setOnPageChangeListener(this);
        registerListener();
        return v;
    }

    /**
     * The real heights are only known after the first layout pass, so the pager is sized from a
     * one-shot global layout listener.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View temp = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentHeight = view.getHeight();
                // Removes itself before measuring, so the pager's height is set once and later
                // layout passes do not call measureViewHeight again.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                measureViewHeight(temp);
            }
        });
    }

    /**
     * Gives the pager the space that is left after the fixed bars, so the two tab pages fill the
     * screen below the indicator. Example: content 1200, bottom banner 100, indicator 80, top
     * banner 120 gives a pager height of 900. The pagerHeight == 0 check means only the first
     * successful call changes the layout.
     */
    public void measureViewHeight(View view) {
        if (view != null && pagerHeight == 0 && tabPageIndicator != null && bottomBanner != null) {
            int indicatorHeight = tabPageIndicator.getHeight();
            int topBannerHeight = topBanner.getHeight();
            int bottomBannerHeight = bottomBanner.getHeight();

            pagerHeight = contentHeight - bottomBannerHeight - indicatorHeight - topBannerHeight;

            android.view.ViewGroup.LayoutParams par = pagerView.getLayoutParams();
            par.height = pagerHeight;
            pagerView.setLayoutParams(par);
        }
    }

    /**
     * Looks up every view the fragment uses and sizes the banner and icon from the screen size;
     * every later method relies on these fields being set here.
     */
    private void initViewWithParent(View parent) {
        if (parent != null) {
            contentView = parent.findViewById(R.id.gift_terminal_fragment_content);
            headerScrollView = (PullToRefreshPinnedHeaderScrollView) parent.findViewById(R.id.gift_terminal_fragment_scrollView);
            tabPageIndicator = (TabPageIndicator) parent.findViewById(R.id.gift_terminal_fragment_indicator);
            loadView = (LoadView) parent.findViewById(R.id.gift_terminal_fragment_load);
            topBanner = (ViewGroup) parent.findViewById(R.id.app_top_banner_layout);
            // The plain drawable is set first, so the banner still has a background if SkinUtils
            // does not replace it with the skin image.
            topBanner.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
            SkinUtils.setSkin(getActivity(), topBanner, "app_top_banner_layout_bg.png");
            bottomBanner = parent.findViewById(R.id.gift_terminal_fragment_inc_bottom);
            pagerView = (ViewPager) parent.findViewById(R.id.gift_terminal_fragment_vp_pager);


            bannerImage = (RecyclingImageView) parent.findViewById(R.id.gift_terminal_fragment_iv_banner);
            LinearLayout.LayoutParams bannerPar = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
            // The banner is full screen width and a quarter of the screen height, for example 1080
            // by 1920 gives 1080 by 480.
            bannerPar.width = Env.screenWidth;
            bannerPar.height = Env.screenHeight / 4;
            bannerImage.setLayoutParams(bannerPar);

            iconImage = (RecyclingImageView) parent.findViewById(R.id.gift_terminal_fragment_iv_image);
            RelativeLayout.LayoutParams iconPar = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
            // Env.screenWidth / 4 is integer division before the 0.9 factor, so a width of 1080
            // gives 270 and then an icon of 243 by 243.
            iconPar.width = (int) (Env.screenWidth / 4 * 0.9f);
            iconPar.height = iconPar.width;
            iconImage.setLayoutParams(iconPar);

            downLoadBtn = (DownloadProgressBar) parent.findViewById(R.id.gift_terminal_fragment_btn_download);
            // The first radius argument is a tenth of the screen width, for example 108 for a
            // 1080-wide screen.
            downLoadBtn.setRadius((int) (Env.screenWidth / 10f), 12);
            giftName = (TextView) parent.findViewById(R.id.gift_terminal_fragment_tv_name);
            leftNumProgress = (ProgressBar) parent.findViewById(R.id.gift_terminal_fragment_pb_leftNum);
            leftNumTv = (TextView) parent.findViewById(R.id.gift_terminal_fragment_tv_leftNum);
            leftNumText = (TextView) parent.findViewById(R.id.gift_terminal_fragment_tv_leftText);
            validityText = (TextView) parent.findViewById(R.id.gift_terminal_fragment_tv_validity);
            // The copy and exchange layouts live inside the bottom banner;
            // setBottomBannerVisibility switches between them.
            bottomCopyLayout = bottomBanner.findViewById(R.id.gift_terminal_fragment_bottom_banner_copy_layout);
            bottomExchangeLayout = bottomBanner.findViewById(R.id.gift_terminal_fragment_bottom_banner_exchange_layout);

            exchangeBtn = (Button) bottomBanner.findViewById(R.id.gift_terminal_fragment_bottom_banner_btn_exchange);
            copyBtn = (Button) bottomBanner.findViewById(R.id.gift_terminal_fragment_bottom_banner_btn_copy);
            exchangeCodeText = (TextView) bottomBanner.findViewById(R.id.gift_terminal_fragment_bottom_banner_tv_code);

            tvTitle = (TextView) topBanner.findViewById(R.id.app_top_banner_left_text);

            View v = topBanner.findViewById(R.id.app_top_banner_left_layout);
            // The left part of the top banner acts as the back button and routes through the
            // hosting BaseActivity's onBackPressed.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).onBackPressed();
                }
            };
            v.setOnClickListener(l);

            View view = topBanner.findViewById(R.id.app_top_banner_right_layout);
            // The top banner's right-hand layout is taken out of the view tree, so this page shows
            // no right-side action.
            topBanner.removeView(view);
        }

    }

    /**
     * Tapping reload in the load view repeats the gift request with refresh set to true.
     */
    private void registerListener() {
        loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
            @Override
            public void reLoad() {
                getGiftDetailByNet(true);
            }
        });
    }

    /**
     * Copies the loaded gift into the header, sets up the bottom bar for the gift's status, wires
     * the button listeners and sends the text to the tab pages. A null gift goes to the error
     * state instead.
     */
    private void setViewWithGift() {
        if (gift == null) {
            showException();
        } else {
            setContentVisibility(false, true);
            imageFetcher.setLoadingImage(R.drawable.app_default_circular);
            loadImage(gift.getImage(), iconImage);
            setText(gift.getTitle(), tvTitle);
            setText(gift.getTitle(), giftName);
            setText(gift.getTimeRange(), validityText);
            // The progress is set from gift.getNumber() first; statuses 3 and the default case
            // then override it with 0.
            leftNumProgress.setProgress(gift.getNumber());
            loadGameDetail();
            final int status = gift.getStatus();
            // The exchange bar is always shown again here, so a reload also hides a copy bar that
            // was opened earlier.
            setBottomBannerVisibility(true, false);
            // Status picks what the remaining-count row shows (a text label or the progress bar)
            // and the button's label and enabled state. Statuses 3, 5 and unknown values disable
            // the button. Status 6 puts the card code into the row in place of the count.
            switch (status) {
                case 1:
                    leftNumText.setText("剩余数量:");
                    leftNumTv.setText("未发放");
                    leftNumTv.setVisibility(View.VISIBLE);
                    leftNumProgress.setVisibility(View.INVISIBLE);
                    exchangeBtn.setText("预订");
                    exchangeBtn.setEnabled(true);
                    break;
                case 2:
                    leftNumText.setText("剩余数量:");
                    leftNumTv.setVisibility(View.INVISIBLE);
                    leftNumProgress.setVisibility(View.VISIBLE);
                    exchangeBtn.setText("领取");
                    exchangeBtn.setEnabled(true);
                    break;
                case 3:
                    leftNumText.setText("剩余数量:");
                    leftNumTv.setVisibility(View.INVISIBLE);
                    leftNumProgress.setVisibility(View.VISIBLE);
                    leftNumProgress.setProgress(0);
                    exchangeBtn.setText("已结束");
                    exchangeBtn.setEnabled(false);
                    break;
                case 5:
                    leftNumText.setText("剩余数量:");
                    leftNumTv.setText("未发放");
                    leftNumTv.setVisibility(View.VISIBLE);
                    leftNumProgress.setVisibility(View.INVISIBLE);
                    exchangeBtn.setText("已预订");
                    exchangeBtn.setEnabled(false);
                    break;
                case 6:
                    leftNumText.setText("兑换码:");
                    leftNumTv.setText(gift.getCardCode());
                    leftNumTv.setVisibility(View.VISIBLE);
                    leftNumProgress.setVisibility(View.INVISIBLE);
                    exchangeBtn.setText("兑换");
                    exchangeBtn.setEnabled(true);
                    break;
                default:
                    leftNumText.setText("剩余数量:");
                    leftNumTv.setVisibility(View.INVISIBLE);
                    leftNumProgress.setVisibility(View.VISIBLE);
                    leftNumProgress.setProgress(0);
                    exchangeBtn.setText("已结束");
                    exchangeBtn.setEnabled(false);
                    break;
            }

            // Reports the result of booking or claiming. It reads the status when the callback
            // runs, and at that point the status is still the one that made the click handler
            // start the request.
            final GiftUtils.OnGiftOperateListener operateListener = new GiftUtils.OnGiftOperateListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    // A null bundle shows no toast and leaves the gift and the views unchanged.
                    if (bundle != null) {
                        int status = gift.getStatus();
                        String msg = bundle.getString("message");
                        ToastUtils.show(getActivity(), msg);
                        switch (status) {
                            // After a booking succeeds, the gift moves to status 5 and the views
                            // are set the same way as status 5 in the first switch, so the two
                            // must be kept in step.
                            case 1:
                                String bookId = bundle.getString("recordBookId");
                                if (bookId != null) {
                                    gift.setRecordBookId(bookId);
                                }
                                gift.setStatus(5);
                                //更改文字及状态
                                leftNumText.setText("剩余数量:");
                                leftNumTv.setText("未发放");
                                leftNumTv.setVisibility(View.VISIBLE);
                                leftNumProgress.setVisibility(View.INVISIBLE);
                                exchangeBtn.setText("已预订");
                                exchangeBtn.setEnabled(false);

                                // The changed gift is stored locally, as an update if its id is
                                // already in the database and as an insert if not.
                                if (GiftUtils.isGiftInDB(gift.getId())) {
                                    GiftUtils.updateAGift(gift);
                                } else {
                                    GiftUtils.insertAGiftIntoDB(gift);
                                }
                                break;
                            // After a claim succeeds, the gift stores the returned card code (if
                            // there is one) and moves to status 6, matching the status 6 branch of
                            // the first switch.
                            case 2:
                                String code = bundle.getString("cardCode");
                                if (code != null) {
                                    gift.setCardCode(code);
                                }
                                gift.setStatus(6);
                                //更改文字及状态
                                leftNumText.setText("兑换码:");
                                leftNumTv.setText(gift.getCardCode());
                                leftNumTv.setVisibility(View.VISIBLE);
                                leftNumProgress.setVisibility(View.INVISIBLE);
                                exchangeBtn.setText("兑换");
                                exchangeBtn.setEnabled(true);

                                if (GiftUtils.isGiftInDB(gift.getId())) {
                                    GiftUtils.updateAGift(gift);
                                } else {
                                    GiftUtils.insertAGiftIntoDB(gift);
                                }
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if (msg != null) {
                        ToastUtils.show(getActivity(), msg);
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // Only these three error codes give feedback: -11 shows the network-error
                    // toast, and -44 and -21 show failure toasts with their own text. Any other
                    // code is ignored without a message.
                    switch (errorCode) {
                        case -11:
                            ToastUtils.showNetworkException(getActivity());
                            break;
                        case -44:
                            ToastUtils.show(getActivity(), R.drawable.app_toast_failure, "您还未登录");
                            break;
                        case -21:
                            ToastUtils.show(getActivity(), R.drawable.app_toast_failure, "出错了");
                            break;
                    }
                }
            };


            // Reads the gift field at click time, so after a reload it acts on the new gift.
            // Status 1 books, 2 claims, 6 opens the copy bar with the code, and every other status
            // does nothing.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = gift.getStatus();
                    switch (status) {
                        case 1:
                            GiftUtils.recordBookGift(getActivity(), gift.getId(), operateListener);
                            break;
                        case 2:
                            GiftUtils.obtainGift(getActivity(), gift.getId(), operateListener);
                            break;
                        case 6:
                            // Status 6 does not call the network; it swaps the exchange bar for
                            // the copy bar and shows the stored card code.
                            setBottomBannerVisibility(false, true);
                            exchangeCodeText.setText(gift.getCardCode());
                            break;
                    }
                }
            };

            exchangeBtn.setOnClickListener(clickListener);

            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copying is allowed only while the gift is in status 6, the only status that
                    // stores a card code through the flow above.
                    if (gift.getStatus() == 6) {
                        ClipboardUtil.copy(getActivity(), gift.getCardCode());
                        ToastUtils.show(getActivity(), "兑换码已复制到剪贴板");
                    }
                }
            });

            // Only pages that have already been built get their text here; a page that is still
            // null is skipped by this call.
            BaseGiftTerminalFragment fragment = fragments.get(0);
            if (fragment != null) {
                fragment.setContent(gift.getIntro());
            }
            fragment = fragments.get(1);
            if (fragment != null) {
                fragment.setContent(gift.getExplains());
            }
        }
    }

    /**
     * Fetches the game linked to the gift by its game id and uses the first entry in the "result"
     * list. Any empty, missing or failed response hides the download button.
     */
    private void loadGameDetail() {
        HttpGetMethod.getInstance().getAppTerminalById(getActivity(), gift.getGameId(), new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        PageBean b = PageBean.parse(jsonObject, "result", GameTerminal.class.getName());
                        if (b != null) {
                            // The cast is unchecked; PageBean.parse is given GameTerminal's class
                            // name so that the list is built from that type.
                            List<GameTerminal> gameList = (List<GameTerminal>) b.getList();
                            if (gameList != null && gameList.size() > 0) {
                                gameTerminal = gameList.get(0);
                                downLoadGameSuccess();
                            } else {
                                downLoadGameException();
                            }
                        } else {
                            downLoadGameException();
                        }
                    } catch (Exception e) {
                        downLoadGameException();
                    }
                } else {
                    downLoadGameException();
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                downLoadGameException();
            }
        }, false);
    }

    private void downLoadGameException() {
        if (downLoadBtn != null) {
            downLoadBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the game banner, builds the DownloadFile that the download button and DownloadUtils
     * share, and subscribes to its download state.
     */
    private void downLoadGameSuccess() {
        //添加下载按钮

        if (gameTerminal != null) {
            String banner = gameTerminal.getBanner();
            imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
            loadImage(banner, bannerImage);
            final DownloadFile singleDownloadFile = new DownloadFile();
            // The apk file name comes from the last path segment of the apk url and is used both
            // as the apk name and inside the save path.
            String apkName = getFileNameFromUrl(gameTerminal.getAndroidApk());
            singleDownloadFile.setAndroidIcon(gameTerminal.getAndroidIcon());
            singleDownloadFile.setId(gameTerminal.getId());
            singleDownloadFile.setApkName(apkName);
            singleDownloadFile.setGameTypeName(gameTerminal.getGameTypeName());
            singleDownloadFile.setAndroidSize(gameTerminal.getAndroidSize());
            singleDownloadFile.setName(gameTerminal.getName());
            singleDownloadFile.setAndroidVersionCode(gameTerminal.getAndroidVersionCode());
            singleDownloadFile.setAndroidApk(gameTerminal.getAndroidApk());
            singleDownloadFile.setAndroidPackageName(gameTerminal.getAndroidPakageName());
            singleDownloadFile.setSavePath(DownloadParams.DOWN_PATH + File.separator + apkName);

            //请求下载状态
            DownloadUtils.onSingleLoadDataSuccessed(getActivity(), GiftTerminalFragment.class.getName() + singleDownloadFile.getId(), singleDownloadFile,
                    new DownloadUtils.DownloadSingleListener() {
                        @Override
                        public void onDownload(DownloadFile downloadFile, String downloadSpeed, String left) {
                            // Only updates for this game's id are applied; they are copied into
                            // singleDownloadFile so that the next click starts from the current
                            // state.
                            if (downloadFile != null && singleDownloadFile.getId().equals(downloadFile.getId())) {
                                int status = downloadFile.getStatus();
                                int percent = downloadFile.getPercent();
                                if (downLoadBtn != null) {
                                    downLoadBtn.setContent(status, percent);
                                }
                                singleDownloadFile.setStatus(status);
                                singleDownloadFile.setPercent(percent);
                                singleDownloadFile.setCurrentLength(downloadFile.getCurrentLength());
                                singleDownloadFile.setTotalLength(downloadFile.getTotalLength());
                                singleDownloadFile.setAndroidVersionCode(downloadFile.getAndroidVersionCode());
                            }
                        }

                        @Override
                        public void onInstallOrUnInstall(boolean isUnInstall) {
                            // The install callback sets fixed values: true gives status 6 at 100
                            // percent, and false resets the status, percent and both lengths to 0.
                            // The button is then redrawn with a percent of 0.
                            if (isUnInstall) {
                                singleDownloadFile.setStatus(6);
                                singleDownloadFile.setPercent(100);
                            } else {
                                singleDownloadFile.setStatus(0);
                                singleDownloadFile.setPercent(0);
                                singleDownloadFile.setCurrentLength(0);
                                singleDownloadFile.setTotalLength(0);
                            }

                            if (downLoadBtn != null) {
                                downLoadBtn.setContent(singleDownloadFile.getStatus(), 0);
                            }
                        }

                    });

            // The button is made visible only after the game loads, because downLoadGameException
            // hides it when no game can be found.
            if (downLoadBtn != null) {
                downLoadBtn.setVisibility(View.VISIBLE);
                downLoadBtn.setContent(singleDownloadFile.getStatus(), singleDownloadFile.getPercent());
                downLoadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadUtils.onClickDown(getActivity(), singleDownloadFile, downLoadBtn);
                    }
                });
            }
        }
    }

    /**
     * Returns the text after the last '/', for example "dir/game.apk" gives "game.apk" and "dir/"
     * gives an empty string. A null or empty url, or one with no '/', gives null.
     */
    private String getFileNameFromUrl(String downLoadUrl) {
        String name = null;
        if (!TextUtils.isEmpty(downLoadUrl)) {
            if (-1 != downLoadUrl.lastIndexOf("/")) {
                name = downLoadUrl.substring(downLoadUrl.lastIndexOf("/")).replace("/", "");
            }
        }
        return name;
    }

    /**
     * Null text becomes an empty string, so a view is cleared instead of keeping the text of an
     * earlier gift.
     */
    private void setText(String text, TextView view) {
        if (view != null) {
            if (text != null) {
                view.setText(text);
            } else {
                view.setText("");
            }
        }
    }

    /**
     * A null or empty url starts no load, and the view keeps whatever it showed before. Callers
     * set the fetcher's loading image just before this call.
     */
    private void loadImage(String url, ImageView view) {
        if (view != null) {
            if (url != null && !url.isEmpty()) {
                imageFetcher.loadImage(url, view);
            }
        }
    }

    /**
     * INVISIBLE keeps each layout's space, so the bottom banner's height stays the same for
     * measureViewHeight whichever layout is shown.
     */
    private void setBottomBannerVisibility(boolean isExchangeShow, boolean iscopyShow) {
        if (isExchangeShow) {
            bottomExchangeLayout.setVisibility(View.VISIBLE);
        } else {
            bottomExchangeLayout.setVisibility(View.INVISIBLE);
        }

        if (iscopyShow) {
            bottomCopyLayout.setVisibility(View.VISIBLE);
        } else {
            bottomCopyLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The load view and the content swap with INVISIBLE rather than GONE, so the content keeps its
     * size while it is hidden.
     */
    private void setContentVisibility(boolean load, boolean content) {
        if (load) {
            loadView.setVisibility(View.VISIBLE);
        } else {
            loadView.setVisibility(View.INVISIBLE);
        }
        if (content) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the content and shows the load view with the no-data message; its reload listener is
     * the way to try again.
     */
    private void showException() {
        setContentVisibility(true, false);
        loadView.setVisible(false, false, true);
        loadView.setNoDataContent("暂无信息");
    }

    /**
     * Shows the loading state before the request; a null or unparseable response and a failure
     * both end in showException. The refresh flag is passed on to HttpGetMethod unchanged.
     */
    private void getGiftDetailByNet(final boolean refresh) {
        setContentVisibility(true, false);
        loadView.setVisible(true, false, false);
        HttpGetMethod.getInstance().getGiftDetailByGiftId(getActivity(), giftId, new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                if (jsonObject == null) {
                    showException();
                } else {
                    // The parsed gift replaces the field before the views are filled, so click
                    // listeners set up earlier also see the new gift.
                    gift = GiftTerminal.parse(jsonObject);
                    if (gift == null) {
                        showException();
                    } else {
                        setViewWithGift();
                    }
                }
            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                showException();
            }
        }, refresh);
    }

    /**
     * Asks the current tab page whether it is scrolled to its top; a page that has not been built
     * yet counts as not at the top.
     */
    @Override
    protected boolean isAtTop() {
        boolean f = false;
        BaseGiftTerminalFragment fragment = fragments.get(pagerView.getCurrentItem());
        if (fragment != null) {
            f = fragment.isAtTop();

        }
        return f;
    }

    @Override
    protected PullToRefreshPinnedHeaderScrollView getScrollView() {
        return headerScrollView;
    }

    @Override
    protected View getIndicatorView() {
        return tabPageIndicator;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Takes the page from pagerView.getCurrentItem() rather than the argument, and calls
     * callBack(null) on it if it has been built.
     */
    @Override
    public void onPageSelected(int i) {
        BaseGiftTerminalFragment fragment = fragments.get(pagerView.getCurrentItem());
        if (fragment != null) {
            fragment.callBack(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Builds each tab page once and caches it in fragments. Building page 0 for the first time
     * starts the first gift request.
     */
    class GiftTerminalAdapter extends FragmentPagerAdapter {
        public GiftTerminalAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            BaseGiftTerminalFragment f = fragments.get(i);
            if (f == null) {
                // The i % clazz.length keeps the index inside the class array; with two classes
                // and two slots, i is already 0 or 1.
                f = (BaseGiftTerminalFragment) Fragment.instantiate(getActivity(), clazz[i % clazz.length].getName(), null);
                fragments.set(i, f);
                // Only the first time page 0 is built does this choose between the error state and
                // the network request, so a cached page 0 triggers neither.
                if (i == 0) {
                    if (exception) {
                        showException();
                    } else {
                        getGiftDetailByNet(true);
                    }

                }
            }
            return f;
        }

        @Override
        public int getCount() {
            // The page count is the size of the slot list, which onCreate fills with one slot per
            // class.
            return fragments == null ? 0 : fragments.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return pagerTitles[position % pagerTitles.length];
        }
    }
}
