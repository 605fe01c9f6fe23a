package com.telmelio.android.common.model;

import org.json.JSONObject;

/**
 * An article found by the search service. The keys are the fields the search asks it to return:
 * a_id, title, pub_date_ret and picUrl.
 */
public class InformationSearch implements BeanInterface {

	private String articleId;

	private String pic;

	private String title;

	private String publishDate;

	@Override
	public Object getItemBean(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		InformationSearch item = new InformationSearch();
		item.articleId = jsonObject.optString("a_id");
		item.pic = jsonObject.optString("picUrl");
		item.title = jsonObject.optString("title");
		item.publishDate = jsonObject.optString("pub_date_ret");
		return item;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getPublishDate() {
		return publishDate;
	}

}
