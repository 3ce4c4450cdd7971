package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/** Stand-in for xUtils 2's RequestParams: holds the body entity that HttpUtils sends. */
public class RequestParams {
	private HttpEntity bodyEntity;

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getEntity() {
		return bodyEntity;
	}
}
