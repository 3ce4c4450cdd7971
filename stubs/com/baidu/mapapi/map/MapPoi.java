package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's MapPoi: the stand-in map has no points of interest to tap. */
public class MapPoi {
}
