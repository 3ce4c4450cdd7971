package com.tencent.stat.lbs;

/**
 * Stand-in for the LBS statistics SDK's user, made from the id the statistics are kept under.
 */
public class StatUser {

    public StatUser(String uid) {
    }
}
