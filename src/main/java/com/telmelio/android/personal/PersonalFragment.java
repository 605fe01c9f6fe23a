/*
 * Builds the personal-center screen: a banner with recommend and settings buttons, a user header
 * with avatar, name, gift and focus rows, and a four-tab ViewPager whose tabs pair fragmentClasses
 * with personal_types by index. onCreate builds the adapter once. onCreateView inflates and wires
 * the views on its first call and reuses rootView after that. onResume refreshes the header from
 * the AccountUtils login state. Tapping the avatar opens PersonalLoginActivity when logged out,
 * and two taps under a second apart log out when logged in. A full-screen guide overlay is shown
 * from onStart until it is tapped, which records a flag in the personal_pref SharedPreferences
 * file.
 */
package com.telmelio.android.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;
import cn.com.pcgroup.common.android.utils.SkinUtils;

import com.velrelin.android.basic.Mofang;
import com.telmelio.android.common.R;
import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;
import com.telmelio.android.common.model.Account;
import com.telmelio.android.common.utils.IntentUtils;
import com.telmelio.android.common.utils.ToastUtils;
import com.telmelio.android.common.utils.account.AccountUtils;
import com.telmelio.android.common.widget.pagerindicator.TabPageIndicator;
import com.telmelio.android.personal.adapter.PersonalFragmentPagerAdapter;
import com.telmelio.android.personal.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Boolean key in PERSONAL_SP_NAME that becomes true once the guide overlay has been dismissed;
     * it is read with a default of false, so a fresh install shows the guide.
     */
    private static final String PERSONAL_SP_KEY = "personal_key";
    public static final String PERSONAL_SP_NAME = "personal_pref";

    private PersonalFragmentPagerAdapter adapter;

    private View rootView;

    private TabPageIndicator indicator;
    private ViewPager mViewPager;

    /**
     * Per-tab fragment slots handed to the adapter; they start as four nulls, one per entry in
     * fragmentClasses, and onPageSelected reads them by page index.
     */
    private List<Fragment> fragments;

    private CircleImageView ivUserImage;
    private TextView tvUsername;
    private RelativeLayout rlMyGift;
    private RelativeLayout rlMyFocus;

    private RelativeLayout topBannerlayout; // 头部布局layout
    private LinearLayout llRecommend; //推荐布局
    private TextView title; // 标题
    private LinearLayout llSettings; //设置布局

    /**
     * Tab fragment classes, matched by index with the titles in personal_types, so both arrays
     * must keep the same length and order.
     */
    private Class<?>[] fragmentClasses = {HasGiftFragment.class,
            GameDownloadingFragment.class, GameDownloadedFragment.class,
            GameNeedUpdateFragment.class};
    private String[] personal_types = {"有礼包", "下载中", "已下载", "需更新"};

    /**
     * Time in milliseconds of the previous avatar tap in the logout branch; because it starts at
     * 0, the first such tap is far more than a second after it and cannot log out by itself.
     */
    private long lastTime = 0;
    /**
     * Tab to open first, taken from the key_position argument; initAdapter ignores values at or
     * beyond the page count.
     */
    private int pagerPosition = 0;

    /**
     * The guide overlay last added by addGuideImage, kept so it is not added twice.
     */
    private ImageView guideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pagerPosition = bundle.getInt("key_position", 0);
        }
        fragments = new ArrayList<Fragment>();
        fragments.add(null);
        fragments.add(null);
        fragments.add(null);
        fragments.add(null);
        adapter = new PersonalFragmentPagerAdapter(fragments, getActivity(),
                fragmentClasses, getChildFragmentManager(), personal_types);
        adapter.setOnPageChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are inflated and wired only on the first call; later calls reuse rootView, so
        // listeners and banner buttons are not added twice.
        if (rootView == null) {
            // Inflating through a clone of the inflater themed with Theme_PageIndicatorDefaults
            // lets the TabPageIndicator in the layout pick up its style attributes.
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(
                    getActivity(), R.style.Theme_PageIndicatorDefaults);

            LayoutInflater localLayoutInflater = inflater
                    .cloneInContext(themeWrapper);

            rootView = localLayoutInflater.inflate(R.layout.personal_fragment,
                    null);

            // initBannerView must run before registerListener because it assigns llRecommend and
            // llSettings, which registerListener dereferences.
            initBannerView(rootView);
            mViewPager = (ViewPager) rootView.findViewById(R.id.personal_main_vp);
            indicator = (TabPageIndicator) rootView
                    .findViewById(R.id.personal_indicator);
            ivUserImage = (CircleImageView) rootView.findViewById(R.id.personal_user_iv_img);
            tvUsername = (TextView) rootView.findViewById(R.id.personal_user_tv_name);
            rlMyGift = (RelativeLayout) rootView.findViewById(R.id.personal_user_rl_my_gift);
            rlMyFocus = (RelativeLayout) rootView.findViewById(R.id.personal_user_rl_my_focus);
            registerListener();
            initAdapter();
        } else {
            // A reused view may still be attached to the container of the previous view, and
            // Android throws if a view that already has a parent is added again, so it is detached
            // first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void registerListener() {
        ivUserImage.setOnClickListener(mOnClickListener);
        rlMyGift.setOnClickListener(mOnClickListener);
        rlMyFocus.setOnClickListener(mOnClickListener);
        llRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(getActivity(), PersonalRecommendActivity.class, null);
            }
        });
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(getActivity(), PersonalSettingsActivity.class, null);
            }
        });
    }

    /**
     * Finds the shared top banner and applies the default background, then any skin override. It
     * sets the title and fills both right-hand slots with image buttons created in code.
     */
    private void initBannerView(View view) {
        topBannerlayout = (RelativeLayout) view.findViewById(R.id.app_main_top_banner);
        topBannerlayout.setBackgroundResource(R.drawable.app_top_banner_layout_bg);
        SkinUtils.setSkin(getActivity(), topBannerlayout, "app_top_banner_layout_bg.png");
        title = (TextView) view.findViewById(R.id.app_mian_top_banner_lfet_text);
        title.setText("个人中心");
        llRecommend = (LinearLayout) view.findViewById(R.id.app_mian_top_banner_right_layout1);
        llSettings = (LinearLayout) view.findViewById(R.id.app_mian_top_banner_right_layout2);

        ImageView btnRecommend = new ImageView(getActivity());
        btnRecommend.setImageResource(R.drawable.personal_btn_recommend);
        btnRecommend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        llRecommend.addView(btnRecommend);

        ImageView btnSettings = new ImageView(getActivity());
        btnSettings.setImageResource(R.drawable.personal_btn_settings);
        btnSettings.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        llSettings.addView(btnSettings);
    }

    /**
     * Binds the pager to the adapter and the indicator; the indicator forwards page changes to the
     * adapter. Example: key_position 2 with four tabs opens the third tab, while 4 leaves the
     * pager on tab 0.
     */
    private void initAdapter() {
        mViewPager.setAdapter(adapter);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(adapter);
        if (pagerPosition < adapter.getCount()) {
            mViewPager.setCurrentItem(pagerPosition);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
    }

    @Override
    public void onResume() {
        // Re-reads the login state on every resume, so the header shows a login or logout done in
        // another activity such as PersonalLoginActivity.
        super.onResume();
        Mofang.onResume(getActivity(), "个人");
        Mofang.onEvent(getActivity(), "personal_center",
                "个人中心使用量");
        if (AccountUtils.isLogin(getActivity())) {
            // imageFetcher is not declared in this class and comes from the inherited fragment
            // class; passing null views in the other branch selects the logged-out header inside
            // setUserInfo.
            setUserInfo(ivUserImage, tvUsername, imageFetcher);
        } else {
            setUserInfo(null, null, null);
        }
    }

    /**
     * Shows the avatar and display name only when a view is passed and an account exists.
     * Otherwise it falls back to the fields and shows the default login image and the tap-to-login
     * prompt. Example: setUserInfo(null, null, null) takes both fallback branches whatever the
     * account, resetting the header.
     */
    private void setUserInfo(CircleImageView ivUserImage, TextView tvUsername, ImageFetcher imageFetcher) {
        Account account = AccountUtils.getLoginAccount(getActivity());
        if (ivUserImage != null && account != null) {
            setHeadImage(ivUserImage, imageFetcher);
        } else {
            this.ivUserImage.setImageResource(R.drawable.personal_btn_login_default);
        }

        if (tvUsername != null && account != null) {
            tvUsername.setText(account.getDisplayName());
        } else {
            this.tvUsername.setText("点击头像登录");
        }
    }

    private void setHeadImage(CircleImageView ivUserImage, ImageFetcher imageFetcher) {
        // Looks up the account again instead of taking it from the caller; an account with a null
        // or empty photo URL leaves the current image unchanged.
        Account account = AccountUtils.getLoginAccount(getActivity());
        if (account == null || account.getPhotoUrl() == null) {
            return;
        }
        String url = account.getPhotoUrl();
        if (url != null && !"".equals(url)) {
            // Tags the view with the URL it is about to receive and sets the placeholder that is
            // shown while loadImage runs.
            ivUserImage.setTag(url);
            imageFetcher.setLoadingImage(R.drawable.app_default_circular);
            imageFetcher.loadImage(url, ivUserImage);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    	// Set by a tap in the logout branch so that later taps stay in that branch until a logout
    	// clears it.
    	boolean clickLogout;
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.personal_user_iv_img) {
                if (clickLogout || AccountUtils.isLogin(getActivity())) {
                    // 连续两次点击头像（1秒内）注销
                    clickLogout = true;
                    long time = System.currentTimeMillis();
                    ToastUtils.show(getActivity(), "连点2次会注销哦！");
                    // Example: taps at t=5000 and t=5600 give 600 < 1000, so the second tap logs
                    // out and resets the header. A tap at 6200 after one at 5000 only shows the
                    // warning again and restarts the window from 6200.
                    if (time - lastTime < 1000) {
                        AccountUtils.logOut(PersonalFragment.this.getActivity());
                        setUserInfo(null, null, null);
                        clickLogout = false;
                    }
                    lastTime = time;
                    return;
                }
                // Reached only when not logged in and no logout sequence is pending.
                IntentUtils.startActivity(PersonalFragment.this.getActivity(),
                        PersonalLoginActivity.class, null);
            }

            if (id == R.id.personal_user_rl_my_gift) {
                IntentUtils.startActivity(PersonalFragment.this.getActivity(),
                        PersonalMyGiftActivity.class, null);
            }

            if (id == R.id.personal_user_rl_my_focus) {
                IntentUtils.startActivity(PersonalFragment.this.getActivity(),
                        PersonalMyFocusActivity.class, null);
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the fourth tab, index 3, gets callBack(null) when selected, and only if its slot
        // currently holds a FragmentInterface.
        Fragment fragment = fragments.get(position);
        switch (position) {
            case 3:
                if (fragment != null && fragment instanceof FragmentInterface) {
                    ((FragmentInterface) fragment).callBack(null);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

	@Override
	public void onStart() {
		super.onStart();
		
		// Checked on every start, so the guide reappears on each visit until it has been dismissed
		// once.
		if (!getIsGuided(getActivity())) {
			addGuideImage();
		}
	}

	/**
	 * 添加新手指导
	 */
	private void addGuideImage() {
		// The overlay goes into the parent of the main screen's content view (the window's content
		// frame), so it covers the whole screen. If that parent is not a FrameLayout, no guide is
		// shown and the flag stays false.
		View contentView = getActivity().getWindow().getDecorView().findViewById(R.id.content);
		if (contentView == null) {
			return;
		}
		ViewParent parent = contentView.getParent();
		if (parent instanceof FrameLayout) {
			// Keeps a second overlay from being added when onStart runs again while the first is
			// still attached.
			if (guideView != null && guideView.getParent() == parent) {
				return;
			}
			final FrameLayout rootView = (FrameLayout) parent;
			final ImageView guide = new ImageView(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			guide.setLayoutParams(params);
			guide.setScaleType(ImageView.ScaleType.FIT_XY);
			guide.setImageResource(R.drawable.personal_iv_guide_image);
			guide.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					
					// Dismissal removes the overlay and persists the flag, so getIsGuided returns
					// true on later starts.
					rootView.removeView(guide);
					setIsGuided(getActivity());
				}
			});
			rootView.addView(guide);
			guideView = guide;
		}
	}

	private boolean getIsGuided(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PERSONAL_SP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(PERSONAL_SP_KEY, false);
	}
	
	private void setIsGuided(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PERSONAL_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(PERSONAL_SP_KEY, true);
		// commit writes the flag synchronously before returning.
		edit.commit();
	}

}
