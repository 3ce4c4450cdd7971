package com.tencent.stat.lbs;

/**
 * Stand-in for the LBS statistics SDK's user: the id the statistics are kept under.
 */
public class StatUser {
    private final String uid;

    public StatUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
