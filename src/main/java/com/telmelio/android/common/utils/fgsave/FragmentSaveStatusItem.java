/*
 * Holds the saved state of one page: its index, the paging counters, the loaded items, and flags
 * for an error, an empty result, the first load and a footer status. The setters for index, item
 * list and page number return this so that they can be chained. The other setters return void, so
 * a chain has to end before any of them is called.
 */
package com.telmelio.android.common.utils.fgsave;

import com.telmelio.android.common.model.BeanInterface;

import java.util.List;

public class FragmentSaveStatusItem {
	private int index;

	private int pageNo;

	private int pageCount;

	private int total;

	/**
	 * The setter stores the caller's list reference as it is, so later changes to that list show
	 * through here.
	 */
	private List<? extends BeanInterface> itemList;

	private boolean isException;
	private boolean isNodata;
	/**
	 * Starts true and only changes when setFirst is called.
	 */
	private boolean isFirst = true;
	/**
	 * Starts at -1 rather than 0, so an unset status can be told apart from a status that was set
	 * to 0.
	 */
	private int footerStatus = -1;

	public int getIndex() {
		return index;
	}

	public FragmentSaveStatusItem setIndex(int index) {
		this.index = index;
		return this;
	}

	public List<? extends BeanInterface> getItemList() {
		return itemList;
	}

	public FragmentSaveStatusItem setItemList(List<? extends BeanInterface> itemList) {
		this.itemList = itemList;
		return this;
	}

	public int getPageNo() {
		return pageNo;
	}

	public FragmentSaveStatusItem setPageNo(int pageNo) {
		this.pageNo = pageNo;
		return this;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public boolean isException() {
		return isException;
	}

	public void setException(boolean isException) {
		this.isException = isException;
	}

	public boolean isNodata() {
		return isNodata;
	}

	public void setNodata(boolean isNodata) {
		this.isNodata = isNodata;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public int getFooterStatus() {
		return footerStatus;
	}

	public void setFooterStatus(int footerStatus) {
		this.footerStatus = footerStatus;
	}

	@Override
	public String toString() {
		// itemList is printed with the list's own toString, so the output grows with the number of
		// items.
		return "FragmentSaveStatusItem{" +
				"index=" + index +
				", pageNo=" + pageNo +
				", pageCount=" + pageCount +
				", total=" + total +
				", itemList=" + itemList +
				", isException=" + isException +
				", isNodata=" + isNodata +
				", isFirst=" + isFirst +
				", footerStatus=" + footerStatus +
				'}';
	}
}
