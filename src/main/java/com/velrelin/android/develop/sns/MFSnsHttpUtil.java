/*
 * HTTP helpers for the sharing code: form-encoded GET and POST, a multipart POST with one JPEG
 * part, and a file download. Every URL passes through Mofang.getServerUrl in open, with 20 s
 * connect and 30 s read timeouts. read returns the body as UTF-8 even for error statuses, and read
 * and download both disconnect in finally. Request bodies are built fully in memory first, so
 * their length is fixed before writing.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrelin.android.basic.Mofang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 开放平台网络请求。地址都经过{@link Mofang#getServerUrl(String)}；返回响应内容（包括HTTP错误时的内容）。
 */
public class MFSnsHttpUtil {
	
	/**
	 * The multipart separator; part contents must not contain this text, or the server would split
	 * the body there.
	 */
	private static final String BOUNDARY = "----velrelinSnsBoundary7d4a6d158c9";

	/**
	 * 是否有可用的网络连接。
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means there is no connection at all.
		return info != null && info.isConnected();
	}
	
	/**
	 * Entries join in the map's iteration order, which is why callers build LinkedHashMaps, and
	 * null values become empty. Example: {a:"x y", b:null} gives "a=x+y&b=". UTF-8 is always
	 * supported, so the catch is not reached.
	 */
	static String encodeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	static String get(String url, Map<String, String> params) throws IOException {
		// The "?" is added even when params is empty, leaving the URL ending in "?".
		HttpURLConnection connection = open(url + "?" + encodeParams(params));
		return read(connection);
	}
	
	static String post(String url, Map<String, String> params) throws IOException {
		byte[] body = encodeParams(params).getBytes("utf-8");
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		// Fixed-length streaming sends the exact byte count as Content-Length without buffering
		// the body a second time.
		connection.setFixedLengthStreamingMode(body.length);
		write(connection, body);
		return read(connection);
	}
	
	/**
	 * multipart/form-data POST，file作为名为fileField的文件部分。
	 */
	static String postMultipart(String url, Map<String, String> params, String fileField, File file) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").getBytes("utf-8"));
			body.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("utf-8"));
			body.write("\r\n".getBytes("utf-8"));
		}
		// The file part is always named pic.jpg with type image/jpeg, whatever the file holds.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
				+ "\"; filename=\"pic.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("utf-8"));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, body);
		} finally {
			in.close();
		}
		// The closing boundary carries two trailing dashes and ends the body.
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		
		byte[] data = body.toByteArray();
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		connection.setFixedLengthStreamingMode(data.length);
		write(connection, data);
		return read(connection);
	}
	
	/**
	 * GET url，把HTTP 200的响应内容写入file。
	 */
	static boolean download(String url, File file) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			// A non-200 status returns false before the file is opened, so an existing file keeps
			// its content.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			return true;
		} finally {
			connection.disconnect();
		}
	}
	
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(Mofang.getServerUrl(url)).openConnection();
		connection.setConnectTimeout(20 * 1000);
		connection.setReadTimeout(30 * 1000);
		return connection;
	}
	
	/**
	 * 写出请求体；写不出时断开连接再抛出。
	 */
	private static void write(HttpURLConnection connection, byte[] body) throws IOException {
		// Disconnecting here is needed because read, whose finally normally closes the connection,
		// is never reached after a write failure.
		try {
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			connection.disconnect();
			throw e;
		}
	}
	
	private static String read(HttpURLConnection connection) throws IOException {
		try {
			// Statuses below 400 read the normal stream; 400 and above read the error stream,
			// which may be null and then yields an empty string.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			return out.toString("utf-8");
		} finally {
			connection.disconnect();
		}
	}
	
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
