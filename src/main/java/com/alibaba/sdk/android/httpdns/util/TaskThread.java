/*
 * Runnable that carries a ThreadType and runs the matching HttpDnsTools work on a pool thread. It
 * calibrates the timestamp for TIMESTMPONSTART, does nothing for the test and file types, and
 * calls sendRequest for every other type.
 */
package com.alibaba.sdk.android.httpdns.util;

import com.alibaba.sdk.android.httpdns.config.ThreadType;

public class TaskThread implements Runnable {
    ThreadType type;
    public TaskThread(ThreadType type) {
        this.type = type;
    }
    @Override
    public void run()
    {
        if (this.type == ThreadType.TIMESTMPONSTART) {
            HttpDnsTools.calibrationTimestampOnStart();
        }
        else if ((this.type== ThreadType.SYSTEMHTTPTEST) ||
                (this.type== ThreadType.HTTPDNSFILE_READ)||
                (this.type== ThreadType.HTTPDNSFILE_WRITE))
        {}
        else {
            HttpDnsTools.sendRequest(this.type);
        }
    }

}
