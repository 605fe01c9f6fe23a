package com.telmelio.android.common.model;

import java.util.ArrayList;

/**
 * The floors above a reply: the comment itself, then the one it replies to, and so on, newest
 * first.
 */
public class CommentsSubData {

	private ArrayList<Comment> data = new ArrayList<Comment>();

	public CommentsSubData(Comment comment) {
		Comment c = comment;
		while (c != null) {
			data.add(c);
			c = c.getReplyRef();
		}
	}

	public ArrayList<Comment> getData() {
		return data;
	}

	/**
	 * 楼层数
	 */
	public int getFloorNum() {
		return data.size();
	}

}
