package com.tencent.stat.lbs;

/**
 * Stand-in for the LBS statistics SDK's the options of clearing what the client holds;
 * the client keeps it as given (no settings are read here).
 */
public class StatLbsClearOption {
}
