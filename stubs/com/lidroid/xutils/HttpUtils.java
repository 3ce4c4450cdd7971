package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for xUtils 2's HttpUtils: sends the request on a background thread with
 * HttpURLConnection, writing the params' body entity, and calls back on the main thread with the
 * body read as UTF-8. A status of 300 or more is a failure whose exception code is that status.
 */
public class HttpUtils {
	// requests sent whose callback has not run yet
	private static final AtomicInteger pending = new AtomicInteger();
	private int soTimeout = 15000;

	/** How many requests are still waiting for their callback (for tests: the network is idle at 0). */
	public static int pending() {
		return pending.get();
	}

	public HttpUtils configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
		return this;
	}

	public void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(android.os.Message msg) {
				try {
					super.dispatchMessage(msg);
				} finally {
					pending.decrementAndGet();
				}
			}
		};
		pending.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final HttpException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private String request(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(soTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			HttpEntity entity = params == null ? null : params.getEntity();
			if (entity != null && method != HttpMethod.GET) {
				conn.setDoOutput(true);
				if (entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			return read(conn.getInputStream());
		} catch (SocketTimeoutException e) {
			throw new HttpException(e.getClass().getName());
		} catch (IOException e) {
			throw new HttpException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
