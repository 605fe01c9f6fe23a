package com.telmelio.android.recommened.terminal;

import android.os.Bundle;
import android.view.View;

import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;

/**
 * 游戏终端各tab页的基类. GameTerminalPagerAdapter gives every page the game id as "key_id" and
 * calls callBack(null) when the page is selected; a page that is already the shown one when its
 * view is built (e.g. the last tab opened from the open-test list) calls it itself. Pages load
 * their data on the first callBack. GameTerminalFragment asks isAtTop for the pinned header.
 */
public abstract class BaseTerminalDetailFragment extends BaseFragment implements FragmentInterface {

    /** 游戏id */
    protected String gameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameId = bundle.getString("key_id");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            callBack(null);
        }
    }

    @Override
    public abstract void callBack(Object object);

    /**
     * 内容是否滚动在顶部
     */
    public abstract boolean isAtTop();
}
