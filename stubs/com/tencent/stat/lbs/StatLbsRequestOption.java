package com.tencent.stat.lbs;

/**
 * Stand-in for the LBS statistics SDK's the options of a location request;
 * the client keeps it as given (no settings are read here).
 */
public class StatLbsRequestOption {
}
