/*
 * Runs TaskThread jobs on a single background thread with a queue of ten, shared through one
 * instance. addTaskToPool wraps a ThreadType in a TaskThread and submits it. isClearQueryTask
 * returns true at most once: the first time it finds pending queries, an idle pool and the failure
 * limit not exceeded.
 */
package com.alibaba.sdk.android.httpdns.util;

import com.alibaba.sdk.android.httpdns.cache.HttpDnsCacheTable;
import com.alibaba.sdk.android.httpdns.config.HttpDnsArgs;
import com.alibaba.sdk.android.httpdns.config.ThreadType;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskThreadPool{
    public final int queueDeep=10;
    public final int corePoolSize=1;
    public final int maximumPoolSize=1;
    /**
     * isClearQueryTask sets this to true, and nothing in this class resets it, which makes that
     * check one-shot.
     */
    public AtomicBoolean isClearQueryTaskOnCreate=new AtomicBoolean(false);
    public static TaskThreadPool getInstance() {
        return Singleton.instance;
    }
    private ThreadPoolExecutor pool;
    private TaskThreadPool() {
        // DiscardPolicy drops tasks silently when the pool is full. With one task running and ten
        // queued, the twelfth submission is lost without an exception.
        pool= new ThreadPoolExecutor(this.corePoolSize, this.maximumPoolSize,
                60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(this.queueDeep),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    public synchronized void addTaskToPool(ThreadType type) {
        if (pool!=null) {
            TaskThread task=new TaskThread(type);
            pool.execute(task);
        }
    }

    public synchronized boolean isClearQueryTask() {
        boolean ret=false;
        if (!isClearQueryTaskOnCreate.get()) {
            if ((HttpDnsCacheTable.getInstance().queryHostNumber() > 0)
                    && (pool.getActiveCount() == 0)
                    && !HttpDnsArgs.getInstance().isExceedMaxFailureTime())
            {
                isClearQueryTaskOnCreate.set(true);
                ret = true;
            }

        }
        return ret;
    }


    private static class Singleton {
        static TaskThreadPool instance = new TaskThreadPool();
    }
}
