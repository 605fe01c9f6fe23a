package com.telmelio.android.common.model;

import com.telmelio.android.common.utils.NumberUtils;

import java.util.Map;

/**
 * An article page's data, read from the {@code <meta name content>} tags of its HTML: title, url
 * (the address its comments are kept under), gameId (the game the article is about, may be empty)
 * and pageCount.
 */
public class Article {

	private String title;

	private String url;

	/**
	 * 相关游戏ID
	 */
	private String gameId;

	/**
	 * 总页数
	 */
	private int pageCount;

	/**
	 * The address of the page being read, set by the reader.
	 */
	private String wapUrl;

	/**
	 * Returns null when the page had no meta data. A missing or non-numeric pageCount counts as one
	 * page.
	 */
	public static Article parse(Map<String, String> meta) {
		if (meta == null || meta.isEmpty()) {
			return null;
		}
		Article article = new Article();
		article.title = meta.get("title");
		article.url = meta.get("url");
		article.gameId = meta.get("gameId");
		String count = meta.get("pageCount");
		article.pageCount = NumberUtils.isNumber(count) ? (int) Float.parseFloat(count) : 1;
		return article;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getGameId() {
		return gameId;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

}
