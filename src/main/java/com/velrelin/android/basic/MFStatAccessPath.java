/*
 * Keeps an ordered visit log as one string in MFStatInfo under "user_activities". addAccessNode
 * appends an "id,activity,0" entry. updateAccessDuration rewrites the duration of the latest entry
 * with a given id. getAccessNodes parses every well-formed entry back into Node objects. Activity
 * names are URL-encoded, so a comma or semicolon in a name cannot break the separators; all three
 * methods are synchronized on the class so reads and rewrites of the string do not interleave.
 */
package com.velrelin.android.basic;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户访问路径：按访问顺序记录的Activity节点，保存在MFStatInfo的user_activities中，
 * 格式为"id,activity,duration;id,activity,duration"，activity为空表示一次启动的入口分隔节点。
 * 发送数据后由Mofang清空。
 */
public class MFStatAccessPath {
	
	private static final String KEY = "user_activities";

	/**
	 * 在访问路径末尾加入一个节点。
	 * @param id 节点唯一标识
	 * @param activity Activity标识，为null时表示入口分隔节点
	 */
	public static synchronized void addAccessNode(int id, String activity) {
		String accessPath = MFStatInfo.getString(KEY, "");
		// Duration starts at 0 until updateAccessDuration fills it in; a null activity becomes an
		// empty field, for example "12,,0".
		String node = id + "," + encode(activity) + ",0";
		MFStatInfo.putString(KEY, accessPath.length() == 0 ? node : accessPath + ";" + node);
	}
	
	/**
	 * 设置最近一个标识为id的节点的停留时间。
	 * @param duration 毫秒
	 */
	public static synchronized void updateAccessDuration(int id, long duration) {
		String accessPath = MFStatInfo.getString(KEY, "");
		if (accessPath.length() == 0) {
			return;
		}
		String[] nodes = accessPath.split(";");
		// Walks backwards so the most recent entry with this id is the one changed when ids
		// repeat.
		for (int i = nodes.length - 1; i >= 0; i--) {
			// Limit -1 keeps empty fields, so an entry such as "12,,0" still splits into three
			// parts and passes the check below.
			String[] fields = nodes[i].split(",", -1);
			// Ids are compared as text. For example, updating id 7 to 1500 in "3,a,0;7,b,0" gives
			// "3,a,0;7,b,1500"; if no entry matches, nothing is written.
			if (fields.length == 3 && fields[0].equals(Integer.toString(id))) {
				nodes[i] = fields[0] + "," + fields[1] + "," + duration;
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < nodes.length; j++) {
					if (j > 0) sb.append(';');
					sb.append(nodes[j]);
				}
				MFStatInfo.putString(KEY, sb.toString());
				return;
			}
		}
	}
	
	/**
	 * 按访问顺序返回所有节点（次数为1）。
	 */
	public static synchronized List<Node> getAccessNodes() {
		List<Node> list = new ArrayList<Node>();
		String accessPath = MFStatInfo.getString(KEY, "");
		if (accessPath.length() == 0) {
			return list;
		}
		for (String item : accessPath.split(";")) {
			String[] fields = item.split(",", -1);
			if (fields.length != 3) {
				continue;
			}
			Node node = new Node();
			node.setActivity(decode(fields[1]));
			// Every stored entry counts once, and exit stays 0.
			node.setCount(1);
			try {
				node.setDuration(Long.parseLong(fields[2]));
			} catch (NumberFormatException e) {
				// A duration field that is not a number is read as 0 instead of dropping the
				// entry.
				node.setDuration(0);
			}
			list.add(node);
		}
		return list;
	}
	
	private static String encode(String activity) {
		if (activity == null) {
			return "";
		}
		try {
			// With UTF-8, a comma becomes %2C and a semicolon becomes %3B, for example "a,b"
			// becomes "a%2Cb".
			return URLEncoder.encode(activity, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Fallback used only if UTF-8 is not supported: it drops the separator characters so
			// the format still parses.
			return activity.replace(",", "").replace(";", "");
		}
	}
	
	private static String decode(String text) {
		// An empty field decodes to null, reversing how encode stores a null activity.
		if (text.length() == 0) {
			return null;
		}
		try {
			return URLDecoder.decode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	/**
	 * 访问路径节点
	 */
	public static class Node {
		private String activity;
		private int count;
		private long duration;
		private int exit;
		
		public Node() {
		}

		public String getActivity() {
			return activity;
		}

		public void setActivity(String activity) {
			this.activity = activity;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
		
		public void incCount() {
			count++;
		}

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public int getExit() {
			return exit;
		}

		public void setExit(int exit) {
			this.exit = exit;
		}
		
		public void incExit() {
			exit++;
		}
	}
}
