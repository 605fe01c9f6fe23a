/*
 * A ThreadPoolExecutor whose constructor passes every argument through and only requires a bounded
 * ArrayBlockingQueue. Once the queue is full, extra threads start up to maximumPoolSize, and after
 * that new tasks go to the handler.
 */
package com.telmelio.android.common.download;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 执行DownloadThread的线程池，由PoolManger创建
 */
public class ThreadPool extends ThreadPoolExecutor {

	public ThreadPool(int corePoolSize, int maximumPoolSize, int keepAliveTime,
			TimeUnit unit, ArrayBlockingQueue<Runnable> workQueue,
			RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}
}
