/*
 * Lists the gift codes of the logged-in user, filtered by a gift type chosen from a popup in the
 * top banner. onCreate reads the session id from the login account, builds the views, and fetches
 * the first list. A selector TextView is created in code and appended to the banner's right
 * layout. Each successful fetch replaces myGiftList with a newly parsed list and builds a new
 * adapter for it. Picking a different type sets typeId to the popup position and fetches again,
 * while the selector's arrow shows up while the popup is open and down after it closes.
 */
package com.telmelio.android.personal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.common.android.utils.DisplayUtils;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseActivity;
import com.telmelio.android.common.config.Config;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.CountUtils;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.gift.widget.GiftSelectPopWindow;
import com.telmelio.android.personal.adapter.PersonalMyGiftListAdapter;

import java.util.List;

import org.json.JSONObject;

public class PersonalMyGiftActivity extends BaseActivity {

    private ListView mListView;

    private PersonalMyGiftListAdapter adapter;

    private int pageNum = 1;
    private final int pageSize = 20;

    private LoadView loadView;
    private List<MyGift> myGiftList;

    private RelativeLayout topBannerlayout;
    private TextView title;
    private LinearLayout btnBack;
    private View bannerView;

    /**
     * Stays null when no account is logged in, and is still passed to the request as is.
     */
    private String sessionId;
    /**
     * Each label's index is the typeId sent to the server, so the order must match the type codes
     * below: picking 新手卡 at index 2 sends typeId 2.
     */
    private String[] GiftSelectItems = {"全部", "激活码", "新手卡", "特权卡"};
    /**
     * 类型 0:全部，1:激活码，2:新手卡，3:特权卡
     */
    private int typeId;

    private TextView tvSelect;
    private GiftSelectPopWindow selectPopWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_my_gift_activity);
        // Counted once per creation, not on each resume.
        CountUtils.incCounterAsyn(Config.COUNT_MY_GIFT);
        // Read before the first fetch because the request needs the session id.
        Account account = AccountUtils.getLoginAccount(this);
        if (account != null) {
            sessionId = account.getSessionId();
        }
        // initView must come first because registerListener attaches to tvSelect and
        // selectPopWindow, which initView creates.
        initView();
        registerListener();
        loadDataByNet(true);

    }

    private void loadDataByNet(boolean refresh) {
        setLoadingVisible();
        // typeId and sessionId are read at call time, so a new selection takes effect on the next
        // call.
        HttpGetMethod.getInstance().getGiftListByPhoneId(this, typeId, sessionId, new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                try {
                    // Each success assigns a new list object instead of filling an existing one,
                    // which is why setAdapter rebuilds the adapter.
                    myGiftList = (List<MyGift>) PageBean.parse(jsonObject, "result", MyGift.class.getName()).getList();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Sends a parse error to this handler's own onFailure so the failure view is
                    // shown; the return skips the checks below.
                    onFailure(PersonalMyGiftActivity.this, null, e.toString());
                    return;
                }
                if (myGiftList == null) {
                    setFailureVisible();
                } else if (myGiftList.isEmpty()) {
                    setNoDataVisible();
                } else {
                    setVisible(true, false);
                    // A new adapter is created for every successful load, so the list starts again
                    // from its first row.
                    setAdapter();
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
        adapter = new PersonalMyGiftListAdapter(this, myGiftList, imageFetcher);
        mListView.setAdapter(adapter);
    }

    private void registerListener() {
        mListView.setOnScrollListener(onScrollListener);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.right_fade_out);
            }
        });
        loadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {

            @Override
            public void reLoad() {
                // Retry reloads with the type currently selected.
                loadDataByNet(true);
            }
        });

        tvSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same label both opens and closes the popup.
                if (selectPopWindow.isShowing()) {
                    selectPopWindow.dismiss();
                } else {
                    selectPopWindow.show(bannerView, bannerView.getMeasuredHeight());

                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size first or the arrow would not be drawn at a usable size.
                    Drawable drawable = getResources().getDrawable(R.drawable.bg_up_arrow);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvSelect.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
        selectPopWindow.setOnItemClickListener(new GiftSelectPopWindow.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                selectPopWindow.dismiss();
                String sec = GiftSelectItems[position];
                // Choosing the type already shown closes the popup without a new request.
                if (sec.equals(tvSelect.getText().toString())) {
                    return;
                }
                tvSelect.setText(sec);
                // The popup position is used directly as the type code.
                typeId = position;
                loadDataByNet(true);
            }
        });
        // Runs on every dismissal, including the one in the item click and the toggle, so the down
        // arrow is restored however the popup closes.
        selectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.bg_down_arrow);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvSelect.setCompoundDrawables(null, null, drawable, null);

            }
        });
    }

    private void initView() {

        topBannerlayout = (RelativeLayout) this.findViewById(R.id.personal_my_gift_top_banner);
        topBannerlayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
        SkinUtils.setSkin(getApplicationContext(), topBannerlayout, "app_top_banner_layout_bg.png");
        btnBack = (LinearLayout) this.findViewById(R.id.app_top_banner_left_layout);
        title = (TextView) this.findViewById(R.id.app_top_banner_left_text);
        title.setText("我的礼包");
        // Looks up the same id as topBannerlayout, so it is the same banner view that serves as
        // the popup anchor.
        bannerView = this.findViewById(R.id.personal_my_gift_top_banner);
        mListView = (ListView) this.findViewById(R.id.personal_my_gift_activity_lv);
        loadView = (LoadView) this.findViewById(R.id.personal_my_gift_activity_loadView);
        selectPopWindow = new GiftSelectPopWindow(getApplicationContext());
        selectPopWindow.setItems(GiftSelectItems);

        // Built in code: 22sp text, a down arrow with 5dp padding and a 40dp right margin, then
        // appended to the banner's right layout.
        tvSelect = new TextView(getApplicationContext());
        tvSelect.setText("全部");
        tvSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        ColorStateList csl = getResources().getColorStateList(R.drawable.gift_top_banner_text_bg);
        tvSelect.setTextColor(csl);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_down_arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvSelect.setCompoundDrawables(null, null, drawable, null);
        tvSelect.setCompoundDrawablePadding(DisplayUtils.convertDIP2PX(getApplicationContext(), 5));
        // LinearLayout params because the parent llRight is a LinearLayout.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(0, 0, DisplayUtils.convertDIP2PX(getApplicationContext(), 40), 0);
        tvSelect.setLayoutParams(ll);
        LinearLayout llRight = (LinearLayout) findViewById(R.id.app_top_banner_right_layout1);
        llRight.addView(tvSelect);
    }

    private void setLoadingVisible() {
        setVisible(false, true);
        loadView.setVisible(true, false, false);

    }

    private void setNoDataVisible() {
        setVisible(false, true);
        loadView.setVisible(false, false, true);
        // The empty state for gifts uses an image resource rather than a text message.
        loadView.setNoDataBackgroundResource(R.drawable.personal_my_gift_iv_empty);
    }

    private void setFailureVisible() {
        setVisible(false, true);
        loadView.setVisible(false, true, false);
    }

    private void setVisible(boolean isListViewVisible, boolean loadViewVisible) {
        if (null == mListView || null == loadView) {
            return;
        }
        if (isListViewVisible) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.INVISIBLE);
        }
        if (loadViewVisible) {
            loadView.setVisibility(View.VISIBLE);
        } else {
            loadView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "我的礼包");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }


}
