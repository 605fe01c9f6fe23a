/*
 * Stand-in for the maker's framework class
 * cn.com.pcgroup.android.framework.http.client.RequestParams; written from this project's calls.
 */
package cn.com.pcgroup.android.framework.http.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a request, kept in the order they were put.
 */
public class RequestParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	/**
	 * Sets a parameter (a later put of the same key replaces the value in its first place);
	 * a null key or value is ignored.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * The parameters as {@code k1=v1&k2=v2} in put order, not URL-encoded. Callers sign this
	 * text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** The same pairs URL-encoded as UTF-8, for a form body or a query string. */
	String toEncodedString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
