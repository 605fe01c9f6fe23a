/*
 * Base adapter for paged lists. getView asks the subclass for a row holder through getViewHolder,
 * lets setItem bind the item at that position, and returns the holder's view. The list, image
 * fetcher and fragment position sit in protected fields for subclasses to read. setList swaps the
 * list, and a null list counts as empty.
 */
package com.telmelio.android.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pcgroup.android.bitmap.util.ImageFetcher;

import com.telmelio.android.common.model.BeanInterface;
import com.telmelio.android.common.widget.pulllistview.PullListViewViewHolder;

import java.util.List;

/**
 * 分页列表的适配器基类。子类用getViewHolder创建或复用行的holder，再用setItem绑定该行的数据。
 */
public abstract class PullListAdapter extends BaseAdapter {

	protected Context context;
	protected ImageFetcher imageFecter;
	protected List<? extends BeanInterface> list;
	/** 所在页面（标签）的位置，子类据此选择绑定方式 */
	protected int fragmentPosition;

	public PullListAdapter(Context context, ImageFetcher imageFecter,
			List<? extends BeanInterface> list, int fragmentPosition) {
		this.context = context;
		this.imageFecter = imageFecter;
		this.list = list;
		this.fragmentPosition = fragmentPosition;
	}

	public void setList(List<? extends BeanInterface> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the adapter can be built before any data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder may come from a recycled row, so setItem has to set every field it uses, or
		// old values from another item stay visible.
		PullListViewViewHolder holder = getViewHolder(convertView);
		setItem(holder, position);
		return holder.getView();
	}

	/**
	 * convertView为null时新建holder（并把它设为行View的tag），否则从tag中取回
	 */
	protected abstract PullListViewViewHolder getViewHolder(View convertView);

	/**
	 * 把第position项的数据绑定到holder的View上
	 */
	protected abstract void setItem(PullListViewViewHolder holder, int position);
}
