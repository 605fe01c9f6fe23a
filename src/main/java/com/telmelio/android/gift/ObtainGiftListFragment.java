package com.telmelio.android.gift;

import android.view.LayoutInflater;
import android.view.View;

import com.telmelio.android.common.R;
import com.telmelio.android.common.model.MyGift;
import com.telmelio.android.common.model.PageBean;
import com.telmelio.android.common.model.request.GiftListReq;
import com.telmelio.android.common.utils.AsyncDownloadUtils;
import com.telmelio.android.common.utils.http.HttpGetMethod;
import com.telmelio.android.common.widget.LoadView;
import com.telmelio.android.gift.widget.PullToRefreshPinnedHeaderListView;
import com.telmelio.android.recommened.terminal.adapter.GiftListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Title: ObtainGiftListFragment.java
 * @Package com.telmelio.android.gift
 * @Description: 礼包获取: gifts of the chosen card type from GIFT_LIST, 20 a page, pull down to
 *               refresh and pull up for the next page. GiftFragment passes the chosen filter
 *               (全部, 特权卡, 新手卡, 激活码) as an Integer through callBack.
 *
 */
public class ObtainGiftListFragment extends BaseGiftListFragment {

	private static final int PAGE_SIZE = 20;

	/** 筛选项下标对应的礼包类型 */
	private static final int[] CARD_TYPES = {GiftListReq.ALL, GiftListReq.PRIVILEGE,
			GiftListReq.CD_KEY, GiftListReq.ACTIVATION};

	private List<MyGift> giftList = new ArrayList<MyGift>();
	private int pageNo = 1;

	public ObtainGiftListFragment() {
		super(MyGift.class, "暂无礼包");
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.gift_giftlist_fragment, null);
		listView = (PullToRefreshPinnedHeaderListView) view.findViewById(R.id.gift_giftList_fragment_lv);
		loadView = (LoadView) view.findViewById(R.id.gift_giftList_fragment_loadView);
		adapter = new GiftListAdapter(getActivity(), giftList, imageFetcher);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// a gift booked or obtained on its own page shows its new state here
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBack(Object object) {
		if (object instanceof Integer && ((Integer) object < 0 || (Integer) object >= CARD_TYPES.length)) {
			return;
		}
		super.callBack(object);
	}

	@Override
	protected void request(int mode, AsyncDownloadUtils.JsonHttpHandler handler) {
		HttpGetMethod.getInstance().getGiftListByCardType(getActivity(), CARD_TYPES[filter], handler,
				mode != LOAD_FIRST, PAGE_SIZE, mode == LOAD_MORE ? pageNo + 1 : 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean showPage(PageBean pageBean, int mode) {
		if (mode != LOAD_MORE) {
			giftList.clear();
		}
		giftList.addAll(pageBean.getList());
		pageNo = mode == LOAD_MORE ? pageNo + 1 : 1;
		adapter.notifyDataSetChanged();
		return giftList.size() < pageBean.getTotal();
	}
}
