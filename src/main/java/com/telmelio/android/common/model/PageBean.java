package com.telmelio.android.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list reply: {"total":n, "pageSize":n, "<arrayName>":[item…]}. Each item is built by
 * the getItemBean of the bean class named by the caller.
 */
public class PageBean {

	private int total;

	private int pageSize;

	@SuppressWarnings("rawtypes")
	private List list = new ArrayList();

	/**
	 * A missing array gives an empty list. The bean class must implement BeanInterface and have a
	 * no-arg constructor; otherwise the reflection error is thrown to the caller.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static PageBean parse(JSONObject jsonObject, String arrayName,
			String beanClassName) throws Exception {
		PageBean pageBean = new PageBean();
		pageBean.total = jsonObject.optInt("total");
		pageBean.pageSize = jsonObject.optInt("pageSize");
		BeanInterface bean = (BeanInterface) Class.forName(beanClassName)
				.getDeclaredConstructor().newInstance();
		JSONArray array = jsonObject.optJSONArray(arrayName);
		if (array != null) {
			List list = pageBean.list;
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					Object o = bean.getItemBean(item);
					if (o != null) {
						list.add(o);
					}
				}
			}
		}
		return pageBean;
	}

	@SuppressWarnings("rawtypes")
	public List getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}

	public int getPageSize() {
		return pageSize;
	}

}
