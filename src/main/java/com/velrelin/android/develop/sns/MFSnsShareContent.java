/*
 * Serializable holder for share text, hidden suffixes, image, link and description, handed to the
 * share screen as the "content" Intent extra. Every field is null until its setter runs, and
 * nothing is checked here.
 */
package com.velrelin.android.develop.sns;

import java.io.Serializable;

/**
 * 分享内容，作为Intent的"content"参数传给分享页面。
 */
public class MFSnsShareContent implements Serializable {
	
	/**
	 * A fixed serial version lets serialization match written and read copies of this class
	 * without deriving a version from its members.
	 */
	private static final long serialVersionUID = 1L;
	
	private String content;				// 可编辑的分享文字
	private String hideContent;			// 发送时附加在文字后的内容
	private String qqWeiboHideContent;	// 腾讯微博附加内容（有则优先计算长度）
	private String image;				// 图片，网络地址或本地路径
	private String title;
	private String url;
	private String wapUrl;
	private String description;
	
	public MFSnsShareContent() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHideContent() {
		return hideContent;
	}

	public void setHideContent(String hideContent) {
		this.hideContent = hideContent;
	}

	public String getQqWeiboHideContent() {
		return qqWeiboHideContent;
	}

	public void setQqWeiboHideContent(String qqWeiboHideContent) {
		this.qqWeiboHideContent = qqWeiboHideContent;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
