package com.telmelio.android.gift.terminal;

import com.telmelio.android.common.base.BaseFragment;
import com.telmelio.android.common.base.FragmentInterface;

/**
 * 礼包终端各tab页的基类: GiftTerminalFragment hands each page its HTML through setContent,
 * asks isAtTop for the pinned header and calls callBack when the page is selected.
 */
public abstract class BaseGiftTerminalFragment extends BaseFragment implements FragmentInterface {

	/**
	 * 页面内容(HTML)
	 */
	protected String content;

	public void setContent(String content) {
		this.content = content;
	}

	protected abstract boolean isAtTop();

	@Override
	public void callBack(Object object) {
	}
}
