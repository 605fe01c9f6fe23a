/*
 * Singleton that runs download runnables on a ThreadPool and keeps its own bookkeeping beside the
 * executor. For each accepted task it records the DownloadFile and its runnable, and it keeps a
 * count of active tasks keyed by id so each id is counted once. Pause and cancel only set status
 * codes on the recorded files, while waiting tasks are found by walking the executor's queue.
 * Every runnable is cast to DownloadThread, so callers must submit only that type. isWait tells
 * whether a new task would have to queue, judged from the queue size and the active count.
 */
package com.telmelio.android.common.download;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PoolManger {
    // 单例对象
    public static PoolManger poolManger;

    /**
     * Read once, when the executor is built. setCorePoolSize only changes this field and
     * DownloadParams, so it affects pools created afterwards and the isWait comparison.
     */
    private static int corePoolSize = DownloadParams.POOL_CORE_SIZE;
    /**
     * The maximum equals the core size, so the pool never grows past it. Extra tasks wait in the
     * 1000-slot queue. Once that is full, the rejection handler refuses them and execute records
     * nothing for them.
     */
    private static final int MAXIMUM_POOL_SIZE = DownloadParams.POOL_CORE_SIZE;
    private static final int KEEP_ALIVE_TIME = 10;// seconds
    private static final int WORK_QUEUE_SIZE = 1000;
    /**
     * Static and shared by every instance. It changes only together with plusIdsList, which holds
     * the ids currently counted.
     */
    private static int activeCount = 0;

    
    /**执行池**/
    private ThreadPool threadPoolExecutor;
    private final String TAG = PoolManger.class.getSimpleName();
    private boolean debug = true;

    private List<String> plusIdsList = new ArrayList<String>();
    /**下载文件的集合**/
    private final ArrayList<DownloadFile> taskFileList = new ArrayList<DownloadFile>();
    private final Map<DownloadFile, Runnable> taskRunnableList = new HashMap<DownloadFile, Runnable>();

    /**等待执行的队列任务**/
    private ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(WORK_QUEUE_SIZE);


    /**执行不成功的特殊处理请求**/
    private final RejectedExecutionHandler handler = new ThreadPoolExecutor.AbortPolicy();
    /**
     * 创建线程池
     */
    public PoolManger() {
	    threadPoolExecutor = new ThreadPool(corePoolSize, MAXIMUM_POOL_SIZE,
		    KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, handler);
    }
    
    /**
     * Lazily creates the shared instance under the class lock. The constructor is public, so
     * separate instances are still possible.
     */
    public static synchronized PoolManger getInstance() {
	if(poolManger == null) {
	    poolManger = new PoolManger();
	}
	return poolManger;
    }

    public void setCorePoolSize(int corePoolSize) {
	this.corePoolSize = corePoolSize;
	DownloadParams.POOL_CORE_SIZE = corePoolSize;
    }
    
    public void isDebug(boolean isDebug) {
	debug = isDebug;
    }
    
    /**
     * Submits first. If the executor rejects the task, the method returns before the database
     * update and before recording the file.
     */
    public synchronized void execute(Context context, Runnable r) {

	if(null != r) {
	    try {
		threadPoolExecutor.execute(r);
	    } catch (RejectedExecutionException e) {
		return;
	    }
	}

	if(null != context) {
	    // Saves the task's file with the label "pool执行任务" once the executor has accepted it.
	    DownloadDBOperate dbOperate = DownloadDBOperate.getInstance(context);
	    DownloadThread downloadThread = (DownloadThread)r;
	    dbOperate.update(downloadThread.getDownloadFile(), "pool执行任务");
	}
	
	if(null != r) {
	    DownloadFile df = ((DownloadThread)r).getDownloadFile();
	    if(null != df) {
		// Tasks are recorded only after they are handed to the executor. A task refused by the
		// executor is not listed here.
		taskFileList.add(df);
		taskRunnableList.put(df, r);
	    }
	}
    }

    /**
     * Changes only the in-memory file objects recorded by execute. Every entry with a matching id
     * gets status 4, and nothing is written to the database.
     */
    public void pause(String id) {
	if(!taskFileList.isEmpty() && !TextUtils.isEmpty(id)) {
	    for(DownloadFile df : taskFileList) {
		if(id.equals(df.getId())) {
		    df.setStatus(4);
		}
	    }
	}
    }
    
    /**
     * Works like pause but sets status 10. It does not stop or remove the runnable.
     */
    public void cancel(String id) {
	if(!taskFileList.isEmpty() && !TextUtils.isEmpty(id)) {
	    for(DownloadFile df : taskFileList) {
		if(id.equals(df.getId())) {
		    df.setStatus(10);
		}
	    }
	}
    }
    
    /**
     * 
     * 任务队列任务的暂停
     * @param id
     */
    public void pauseWait(String id) {
	if(TextUtils.isEmpty(id))
	 return ;
	
	// Walks the executor's queue without removing anything. The first runnable whose file id
	// matches is marked paused through pause and told to pauseWait. Later matches are skipped.
	Iterator<Runnable> tasks = workQueue.iterator();
	while (tasks.hasNext()) {
	    DownloadThread thread = (DownloadThread)tasks.next();
	    if(thread != null) {
		DownloadFile item = thread.getDownloadFile();
		if(null != item) {
		    if(id.equals(item.getId())) {
			pause(id);
			thread.pauseWait();
			break;
		    }
		}
	    }
	}
    }
    
    
    /**
     * Does nothing without a context. Queued files are also in taskFileList, because execute
     * records every accepted task. They get status 4 in the first loop and then match neither
     * branch of the second loop, so only submitted tasks with status 3 or 1 change there.
     */
    public void pauseAllTask(Context context) {
	if(context != null) {
	    DownloadDBOperate.dbOperate = DownloadDBOperate.getInstance(context);
	    //停止正在等待中的任务
	    Iterator<Runnable> iteratorWait = workQueue.iterator();
            while (iteratorWait.hasNext()) {
        	    DownloadThread thread = (DownloadThread)iteratorWait.next();
        	    if(thread != null) {
        		DownloadFile df = thread.getDownloadFile();
        		if(null != df) {
        		    df.setNtpStatus(1);
        		    df.setStatus(4);
        		    thread.pauseWait();
        		}
        	    }
            }
	   //暂停已提交到线程池的任务
	   for(DownloadFile df : taskFileList) {
	       if(null != df) {
		   int status = df.getStatus();
		   if(status > -1) {
		       // A task in status 3 becomes status 4 through pause and is saved. A task in status
		       // 1 becomes status 2 and is told to pauseWait without a database write. Other
		       // statuses are left as they are.
		       if(3 == status) {
			   df.setNtpStatus(3);
			    pause(df.getId());
			    DownloadDBOperate.dbOperate.update(df, "pool暂停所有任务");
		       }else if(1 == status) {
			   df.setNtpStatus(1);
			    df.setStatus(2);
			   DownloadThread thread = (DownloadThread)taskRunnableList.get(df);
			   if(null != thread) {
			       thread.pauseWait();
			   }
		       }
		    }
	       }
	  }
	    // Resets the counter with its ids, so the paused tasks' ends do not count down again.
	    activeCount = 0;
	    plusIdsList.clear();
	}
    }

    /**
     * take removes the head of the queue, so the executor will never run that task. The isEmpty
     * check keeps take from blocking while the queue stays non-empty.
     */
    public DownloadFile getWorkQueueFirst() {
	if (!workQueue.isEmpty()) {
	    try {
		DownloadThread thread = (DownloadThread) workQueue.take();
		if (thread != null) {
		    return thread.getDownloadFile();
		}
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
	return null;
    }

    public int getPoolActiveTastCount() {
        return activeCount;
    }
    
    /**
     * Counts an id only once, so a repeated call for a running task does not inflate the count.
     */
    public void onPlusActiveTaskCount(final String id) {
	if(!TextUtils.isEmpty(id) && !plusIdsList.contains(id)) {
	    activeCount++;
	    plusIdsList.add(id);
	}
    }
    
    /**
     * Only ids that were counted are uncounted, so the count cannot drop below the number of ids
     * in plusIdsList.
     */
    public void onMinusActiveTaskCount(final String id) {
	if(!TextUtils.isEmpty(id) && plusIdsList.contains(id)) {
	    activeCount--;
	    plusIdsList.remove(id);
	}
    }

    public boolean isWait() {
        int workQueueSize = workQueue.size();
        int activieTastSize = getPoolActiveTastCount();
        // With POOL_CORE_SIZE 3, the result is true when three ids are counted or when any task is
        // queued. With two counted and an empty queue, it is false.
        return (workQueueSize > 0) || (DownloadParams.POOL_CORE_SIZE == activieTastSize);
    }

    /**
     * shutdown lets queued tasks finish. While debug is true (the default), the caller blocks
     * until the executor terminates.
     */
    public void shutDown() {
	if(!threadPoolExecutor.isTerminated()) {
	    threadPoolExecutor.shutdown();
	    if(debug) {
		listenShutdown();
	    }
	}
    }

    public void shutDwonNow() {
	if(!threadPoolExecutor.isTerminated()) {
	    threadPoolExecutor.shutdownNow();
	    if(debug) {
		listenShutdown();
	    }
	}
    }

    public void listenShutdown() {
	try {
	    // Polls in 1 ms slices until the executor has terminated. An interrupt or other exception
	    // ends the wait early.
	    while(!threadPoolExecutor.awaitTermination(1, TimeUnit.MILLISECONDS)) {
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    public synchronized int getWorkQueueSize() {
	return workQueue.size();
    }
}
