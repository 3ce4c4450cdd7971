/*
 * Lets a caller block until the resolver has stored an unexpired result for a host, using the
 * class object as the monitor. waitResultByHost waits on it and re-checks the cache after each
 * wake-up. notifyAllWaitThread, called from JsonTools once a reply is processed, wakes all
 * waiters.
 */
package com.alibaba.sdk.android.httpdns.util;

import com.alibaba.sdk.android.httpdns.HttpDnsOrigin;
import com.alibaba.sdk.android.httpdns.cache.HttpDnsCacheTable;
import com.alibaba.sdk.android.httpdns.config.HttpDnsArgs;

// 实现同步阻塞等待
public class SynchronousWaitTool {

    // 一直等或者达到最大的次数退出
    public static final long maxWaitTimes = 10;
    // 没有结果等待最大的时间（ms）
    public static final long maxWaitTimeCostMs = 10000;

    // 等待单个host结果
    public static synchronized boolean waitResultByHost(String host) {
        long begin = System.currentTimeMillis();
        int i = 0;
        long waitCostTime = maxWaitTimeCostMs;
        try {
            while (i < maxWaitTimes && waitCostTime > 0 && !HttpDnsArgs.getInstance().isExceedMaxFailureTime()) {
                // Both methods are synchronized on the class, and wait releases that monitor,
                // which lets notifyAllWaitThread run while a thread waits here.
                SynchronousWaitTool.class.wait(waitCostTime);
                HttpDnsOrigin h = HttpDnsCacheTable.getInstance().getHttpDnsOrigin(host);
                if (h != null && h.getTTL() > System.currentTimeMillis()) {
                    HttpDnsLog.Logd("httpdns","waitResultByHost : " + host + " ,response.");
                    return true;
                } else {
                    // Shrinks the wait to what remains of the 10 s budget, so a wake-up after 3000
                    // ms leaves 7000 ms. Stopping when it reaches 0 also avoids wait(0), which
                    // would block with no limit.
                    waitCostTime = maxWaitTimeCostMs + begin - System.currentTimeMillis();
                    i++;
                    if (waitCostTime > 0) {
                        HttpDnsLog.Logd("httpdns","waitResultByHost : " + host + " ,no response, continue wait");
                    }
                }
            }
        }
        catch (InterruptedException e) {
            HttpDnsLog.printStackTrace(e);
        }
        HttpDnsLog.Logd("httpdns","waitResultByHost : " + host + " ,no response.");
        return false;
    }

    // 唤醒所有线程
    public static synchronized void notifyAllWaitThread() {
        SynchronousWaitTool.class.notifyAll();
    }

}
