/*
 * Keeps one FragmentSaveStatusItem per page in a list that starts filled with blank items and is
 * then replaced or read by position. A null item or a position outside 0..size-1 is ignored on
 * write, and a read at such a position returns null.
 */
package com.telmelio.android.common.utils.fgsave;

import java.util.ArrayList;
import java.util.List;

public class FragmentSaveDataService {

	private List<FragmentSaveStatusItem> list;

	public FragmentSaveDataService(int fragmentNum) {
		init(fragmentNum);
	}

	/**
	 * Calling init again drops every stored item and refills the list with fresh blank ones.
	 */
	public void init(int fragmentNum) {
		list = new ArrayList<FragmentSaveStatusItem>();
		for (int i = 0; i < fragmentNum; i++) {
			list.add(new FragmentSaveStatusItem());
		}
	}

	public void setItemStatus(int pos, FragmentSaveStatusItem fs) {
		if (fs == null) {
			return;
		}
		if (list == null || list.size() <= pos || pos <= -1) {
			return;
		}
		list.set(pos, fs);
	}

	public FragmentSaveStatusItem getItemStatus(int pos) {
		if (list == null || list.size() <= pos || pos <= -1) {
			return null;
		}
		return list.get(pos);
	}

}
