/*
 * Shows a paged, pull-to-refresh list of information articles under a rotating focus-map header
 * and a top banner with a search button. It overrides hooks of PullListSaveFragment that supply
 * the header, banner, adapter, request URL and parsing names. init starts a separate signed
 * request for focus data. Its success handler stores focusList and feeds it to headerView.
 * onResume and onPause start and stop the header's rotation.
 */
package com.telmelio.android.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.framework.http.client.CacheParams;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.PullListAdapter;
import com.telmelio.android.common.base.PullListSaveFragment;
import com.telmelio.android.common.config.Env;
import com.telmelio.android.common.config.Interface;
import com.telmelio.android.common.config.JumpProtocol;
import com.telmelio.android.common.model.FocusMap;
import com.telmelio.android.common.model.Information;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.MD5;
import com.telmelio.android.common.widget.FocusMapView;
import com.telmelio.android.recommened.search.SearchActivity;

import java.util.List;

import org.json.JSONObject;

public class InformationFragment extends PullListSaveFragment {

    /**
     * Focus-map entries from the last successful focus response. They are null until then, and are
     * kept so a recreated view can rebind them.
     */
    private List<FocusMap> focusList;
    /**
     * Created in addHeaderView and stays null if listView was null at that point, which is why the
     * lifecycle methods check it.
     */
    private FocusMapView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the view is recreated but this header object survives, the focus data already
        // fetched is rebound without waiting for a new request.
        if (headerView != null) {
            headerView.setFocusMapData(focusList, imageFetcher);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void addHeaderView() {
        super.addHeaderView();
        if (listView != null) {
            headerView = new FocusMapView(getActivity());
            // This height is only provisional; the block below replaces it.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Env.screenHeight / 4);
            headerView.setLayoutParams(lp);
            headerView.setOnFocusMapItemClickListener(new FocusMapView.OnFocusMapItemClickListener() {

                @Override
                public void onItemClick(int position, FocusMap focusMap) {
                    JumpProtocol.onJump(getActivity(), focusMap);
                }
            });
            listView.addHeaderView(headerView);
            // The final header is screen width by half of it, so a screen 1080 wide gives a
            // 1080x540 header instead of the screenHeight/4 set above.
            AbsListView.LayoutParams ablp = (AbsListView.LayoutParams)headerView.getLayoutParams();
            ablp.width = Env.screenWidth;
            ablp.height = Env.screenWidth / 2;
            headerView.setLayoutParams(ablp);
        }
    }

    @Override
    protected void setTopBanner() {
        super.setTopBanner();
        // If topAddLayout is null, no banner is added and the search button does not exist.
        if (topAddLayout != null) {
            View topLayout = LayoutInflater.from(getActivity()).inflate(
                    R.layout.app_main_top_banner_layout, null);
            topAddLayout.addView(topLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView topLeftText = (TextView)topLayout.findViewById(R.id.app_mian_top_banner_lfet_text);
            ImageView topRightImg = (ImageView)topLayout.findViewById(R.id.app_mian_top_banner_right_img);
            RelativeLayout topBg = (RelativeLayout)topLayout.findViewById(R.id.app_main_top_banner);
            SkinUtils.setSkin(getActivity(), topBg, "app_top_banner_layout_bg.png");
            topLeftText.setText("资讯列表");
            topRightImg.setImageResource(R.drawable.search);
            // The search button opens SearchActivity with key_position set to 2.
            topLayout.findViewById(R.id.app_mian_top_banner_right_layout2).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("key_position", 2);
                    IntentUtils.startActivityWithIntent(getActivity(), SearchActivity.class, intent);
                }
            });
        }
    }

    @Override
    protected PullListAdapter getAdapter() {
        return new InformationAdapter(getActivity(), imageFetcher, list, 0);
    }

    @Override
    protected void init() {
        // The focus request runs asynchronously, so its result reaches onFocusSuccessed
        // independently of the cached list data loaded next.
        loadFocusData();
        initCacheData();
    }

    @Override
    protected android.widget.AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    private android.widget.AdapterView.OnItemClickListener onItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // The row id is used rather than the raw index so header rows don't shift the position
            // into the list.
            int position = (int)id;
            // Out-of-range or negative ids, and a missing list, are ignored rather than indexing
            // past the data.
            if (list == null || position < 0 || list.size() <= position) { return; }
            Information info = (Information)list.get(position);
            if (info != null) {
                // The click is recorded with Mofang before the article is opened by its article
                // id.
                Mofang.onEvent(getActivity(), "article", "文章点击量");
                Intent intent = new Intent();
                intent.putExtra("key_id", info.getArticleId());
                IntentUtils.startActivityWithIntent(getActivity(), InformationArticleActivity.class, intent);
            }
        }
    };

    @Override
    protected String getBeanName() {
        return Information.class.getName();
    }

    @Override
    protected String getUrl() {
        String url = null;
        if (listView != null) {
            // For page 3 this gives "&pageNo=3&pageSize=20", and the URL becomes INFORMATION_LIST
            // + "?&pageNo=3&pageSize=20" followed by the signature.
            String params = "&pageNo=" +
                    listView.getPageNo() + "&pageSize=20";
            String sign = MD5.signParamString("COMPANY_KEY_PLACEHOLDER", params);
            url = Interface.INFORMATION_LIST + "?" + params + sign;
        }

        // Null is returned when listView is null, because the page number comes from it.
        return url;
    }

    @Override
    protected boolean isSavePagerStatus() {
        return false;
    }

    @Override
    protected boolean isPullDown() {
        return true;
    }

    @Override
    protected boolean isPullUp() {
        return true;
    }

    @Override
    protected String getPullDownTimeTag() {
        return InformationFragment.class.getName();
    }

    @Override
    protected String getJsonArrayName() {
        // List pages are read from the "result" array, the same name onFocusSuccessed uses for
        // focus data.
        return "result";
    }

    @Override
    protected boolean isSaveTabStatus() {
        return true;
    }

    private void loadFocusData() {
        String moduleName = "information";
        CacheParams cacheParams = new CacheParams(1, 3600, false);
        String param =  "channels=" + moduleName;
        // Signed the same way as the list URL, but the parameter has no leading "&", so the URL is
        // INFORMATION_FOCUS + "?channels=information" followed by the signature.
        String url = Interface.INFORMATION_FOCUS + "?" + param + MD5.signParamString("COMPANY_KEY_PLACEHOLDER", param);
        AsyncDownloadUtils.getJson(getActivity(), url, cacheParams, new AsyncDownloadUtils.JsonHttpHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                onFocusSuccessed(jsonObject);
            }

            // Failures are ignored, so the header keeps its earlier data or stays empty.
            @Override
            public void onFailure(Context context, Throwable error, String content) {
            }
        });
    }

    private void onFocusSuccessed(JSONObject jsonObject) {
        try {
            // Parse errors are caught and printed, which leaves focusList and the header
            // unchanged.
            PageBean pageBean = PageBean.parse(jsonObject, "result", FocusMap.class.getName());
            if (pageBean != null) {
                focusList = (List<FocusMap>) pageBean.getList();
                // A default thumbnail is set as the background behind the focus images.
                headerView.setBackgroundResource(R.drawable.app_thumb_default_80_60);
                headerView.setFocusMapData(focusList, imageFetcher);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Mofang.onResume(getActivity(), "资讯");
        // Rotation runs only while the fragment is resumed; onPause stops it.
        if (headerView != null) {
            headerView.startPlayFocusMap();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
        if (headerView != null) {
            headerView.stopPlayFocusMap();
        }
    }
}
