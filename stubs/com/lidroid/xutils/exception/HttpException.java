package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2's HttpException: exceptionCode is the HTTP status, 0 when none came back. */
public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
