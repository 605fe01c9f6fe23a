/*
 * Stand-in for the maker's framework class
 * cn.com.pcgroup.android.framework.http.client.AsyncHttpClient; written from this project's
 * calls (AsyncDownloadUtils, AccountUtils, CountUtils, CommentsUtil, GiftUtils,
 * InternalConfigUtils, HttpPostMethod, BaseActivity, BaseFragment).
 */
package cn.com.pcgroup.android.framework.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.pcgroup.android.framework.cache.CacheManager;
import cn.com.pcgroup.common.android.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Runs HTTP requests with HttpURLConnection on worker threads and reports each outcome to its
 * handler on the main thread.
 * <p>
 * Every request asks for gzip and unpacks gzip replies; callers' headers (e.g. Cookie) are sent
 * as given. A GET with {@link CacheParams} is answered from a fresh cached body unless the
 * params ask for a refresh, and each successful body is stored in {@link CacheManager} under
 * its URL. POST sends the {@link RequestParams} as an urlencoded form.
 */
public class AsyncHttpClient {

	private static final int DEFAULT_TIMEOUT = 10 * 1000;

	private static AsyncHttpClient instance;
	private static final Map<Integer, AsyncHttpClient> fixedPoolClients = new HashMap<Integer, AsyncHttpClient>();
	/** Requests started for each context, across all clients, for cancelRequests. */
	private static final Map<Context, List<RequestTask>> requestMap = new WeakHashMap<Context, List<RequestTask>>();
	private static Handler mainHandler;

	private final ExecutorService threadPool;
	private volatile int timeout = DEFAULT_TIMEOUT;

	private AsyncHttpClient(ExecutorService threadPool) {
		this.threadPool = threadPool;
	}

	/** The shared client (unbounded pool of worker threads). */
	public static synchronized AsyncHttpClient getHttpClientInstance() {
		if (instance == null) {
			instance = new AsyncHttpClient(Executors.newCachedThreadPool(daemonThreads("http")));
		}
		return instance;
	}

	/**
	 * A client whose requests share a pool of exactly threadCount threads (one such client per
	 * count), starting with this client's timeout.
	 */
	public AsyncHttpClient getHttpClientAndFixedThreadPool(int threadCount) {
		synchronized (fixedPoolClients) {
			AsyncHttpClient client = fixedPoolClients.get(threadCount);
			if (client == null) {
				client = new AsyncHttpClient(Executors.newFixedThreadPool(threadCount, daemonThreads("http-fixed" + threadCount)));
				client.timeout = timeout;
				fixedPoolClients.put(threadCount, client);
			}
			return client;
		}
	}

	/** Connect and read timeout in milliseconds for requests started from now on. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(Context context, String url, CacheParams cacheParams, AsyncHttpResponseHandler handler) {
		get(context, url, null, null, cacheParams, handler);
	}

	/**
	 * GET with extra headers; params (may be null) are appended to the URL's query.
	 */
	public void get(Context context, String url, Map<String, String> headers, RequestParams params,
			CacheParams cacheParams, AsyncHttpResponseHandler handler) {
		if (params != null) {
			String query = params.toEncodedString();
			if (query.length() > 0) {
				url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}
		}
		submit(context, new RequestTask("GET", url, headers, null, null, cacheParams, handler));
	}

	/** POST with an empty body. */
	public void post(String url, AsyncHttpResponseHandler handler) {
		post(null, url, null, null, null, handler);
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		post(context, url, null, params, null, handler);
	}

	/**
	 * POST with extra headers; contentType null means an urlencoded form of params.
	 */
	public void post(String url, Map<String, String> headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler handler) {
		post(null, url, headers, params, contentType, handler);
	}

	private void post(Context context, String url, Map<String, String> headers, RequestParams params,
			String contentType, AsyncHttpResponseHandler handler) {
		byte[] body;
		try {
			body = (params != null ? params.toEncodedString() : "").getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String type = contentType != null ? contentType : "application/x-www-form-urlencoded; charset=UTF-8";
		submit(context, new RequestTask("POST", url, headers, body, type, null, handler));
	}

	/**
	 * Cancels the unfinished requests started for context (by any client): their handlers are
	 * not called; with mayInterruptIfRunning a running transfer is interrupted too.
	 */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<RequestTask> tasks;
		synchronized (requestMap) {
			tasks = requestMap.remove(context);
		}
		if (tasks == null) {
			return;
		}
		for (RequestTask task : tasks) {
			task.cancel(mayInterruptIfRunning);
		}
	}

	private void submit(Context context, RequestTask task) {
		if (context != null) {
			task.context = context;
			synchronized (requestMap) {
				List<RequestTask> tasks = requestMap.get(context);
				if (tasks == null) {
					tasks = new ArrayList<RequestTask>();
					requestMap.put(context, tasks);
				}
				tasks.add(task);
			}
		}
		task.timeout = timeout;
		task.setFuture(threadPool.submit(task));
	}

	private static void forget(RequestTask task) {
		if (task.context == null) {
			return;
		}
		synchronized (requestMap) {
			List<RequestTask> tasks = requestMap.get(task.context);
			if (tasks != null) {
				for (Iterator<RequestTask> it = tasks.iterator(); it.hasNext();) {
					if (it.next() == task) {
						it.remove();
					}
				}
				if (tasks.isEmpty()) {
					requestMap.remove(task.context);
				}
			}
		}
		task.context = null;
	}

	private static synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static ThreadFactory daemonThreads(final String name) {
		final AtomicInteger count = new AtomicInteger();
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
	}

	/** One request: runs on a worker thread, reports on the main thread unless cancelled. */
	private static class RequestTask implements Runnable {
		final String method;
		final String url;
		final Map<String, String> headers;
		final byte[] body;
		final String contentType;
		final AsyncHttpResponseHandler handler;
		// the cache settings are copied now: callers reuse and change their CacheParams
		final boolean useCache;
		final int cacheType;
		final int cacheSeconds;
		final boolean refresh;
		volatile Context context;
		volatile int timeout;
		private volatile boolean cancelled;
		private Future<?> future;

		RequestTask(String method, String url, Map<String, String> headers, byte[] body, String contentType,
				CacheParams cacheParams, AsyncHttpResponseHandler handler) {
			this.method = method;
			this.url = url;
			this.headers = headers == null ? null : new HashMap<String, String>(headers);
			this.body = body;
			this.contentType = contentType;
			this.handler = handler;
			this.useCache = cacheParams != null;
			this.cacheType = cacheParams != null ? cacheParams.type : 0;
			this.cacheSeconds = cacheParams != null ? cacheParams.seconds : 0;
			this.refresh = cacheParams != null && cacheParams.refresh;
		}

		synchronized void setFuture(Future<?> future) {
			this.future = future;
		}

		synchronized void cancel(boolean mayInterruptIfRunning) {
			cancelled = true;
			if (future != null) {
				future.cancel(mayInterruptIfRunning);
			}
		}

		@Override
		public void run() {
			try {
				if (useCache && !refresh) {
					byte[] cached = CacheManager.getCache(url);
					if (cached != null) {
						deliverSuccess(200, new String(cached, "UTF-8"));
						return;
					}
				}
				execute();
			} catch (Throwable e) {
				deliverFailure(e, null);
			} finally {
				forget(this);
			}
		}

		private void execute() throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setRequestMethod(method);
				conn.setRequestProperty("Accept-Encoding", "gzip");
				if (headers != null) {
					for (Map.Entry<String, String> h : headers.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
				}
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
				}
				int code = conn.getResponseCode();
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				String content = null;
				if (in != null) {
					if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
						in = new GZIPInputStream(in);
					}
					content = new String(FileUtils.readBytes(in), charsetOf(conn.getContentType()));
				}
				if (code >= 200 && code < 300) {
					if (content == null) {
						content = "";
					}
					if (useCache) {
						CacheManager.putCache(url, content.getBytes("UTF-8"), cacheType, cacheSeconds);
					}
					deliverSuccess(code, content);
				} else {
					deliverFailure(new IOException("HTTP " + code + " " + conn.getResponseMessage() + " for " + url), content);
				}
			} finally {
				conn.disconnect();
			}
		}

		private void deliverSuccess(final int code, final String content) {
			if (handler == null || cancelled) {
				return;
			}
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						handler.sendSuccess(code, content);
					}
				}
			});
		}

		private void deliverFailure(final Throwable error, final String content) {
			if (handler == null || cancelled) {
				return;
			}
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (!cancelled) {
						handler.onFailure(error, content);
					}
				}
			});
		}

		private static Charset charsetOf(String contentType) {
			if (contentType != null) {
				for (String part : contentType.split(";")) {
					part = part.trim();
					if (part.toLowerCase().startsWith("charset=")) {
						String name = part.substring(8).trim().replace("\"", "");
						try {
							return Charset.forName(name);
						} catch (RuntimeException e) {
							break;
						}
					}
				}
			}
			return Charset.forName("UTF-8");
		}
	}
}
