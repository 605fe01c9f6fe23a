/*
 * Stand-in for the maker's framework class
 * cn.com.pcgroup.android.framework.http.client.CacheParams; written from this project's calls.
 */
package cn.com.pcgroup.android.framework.http.client;

/**
 * How a GET uses the response cache: where a successful body is kept (type 1 = internal
 * storage, 2 = external storage), for how many seconds it counts as fresh, and whether this
 * request must go to the network (refresh) instead of answering from a fresh cached body.
 */
public class CacheParams {

	/** Freshness used when a caller gives no time: one day. */
	private static final int DEFAULT_SECONDS = 24 * 60 * 60;

	int type;
	int seconds;
	boolean refresh;

	public CacheParams(int type, int seconds, boolean refresh) {
		this.type = type;
		this.seconds = seconds;
		this.refresh = refresh;
	}

	public CacheParams(int type, boolean refresh) {
		this(type, DEFAULT_SECONDS, refresh);
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
}
