package com.telmelio.android.gift;

import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;

/**
 *
 * @Title: BaseGiftListFragment.java
 * @Package com.telmelio.android.gift
 * @Description: fragment基类
 *
 */
public abstract class BaseGiftListFragment extends BaseFragment implements FragmentInterface{
}
