/*
 * Performs blocking HTTP GET requests for the resolver and copies the response text into a buffer
 * the caller supplies. httpGet reads its timeouts from HttpDnsArgs on every call, sends the
 * caller's headers, and turns every failure into a status code instead of an exception.
 * inputStream2Str does the body reading for it. Responses of 400 and 403 also raise the shared
 * failure count in HttpDnsArgs.
 */
package com.alibaba.sdk.android.httpdns.util;

import com.alibaba.sdk.android.httpdns.config.HttpDnsArgs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpTools {

    public static final int SUCCESS = 200;
    public static final int ARGUMENTERROR400 = 400;
    public static final int ACCESSERROR403 = 403;
    /**
     * Negative sentinel returned when no HTTP status was obtained, so it can never be mistaken for
     * a real status code.
     */
    public static final int NOTSUCCESS = -200;

    /**
     * Returns the HTTP status, or NOTSUCCESS if the connection or the request threw. answer is
     * written only for 200 (the body) and 403 (the error body), so for any other code it keeps
     * whatever the caller put in it.
     */
    public static int httpGet(String urlStr, HashMap<String,String> headers,
                              StringBuffer answer) throws IOException {
        int responseCode;
        // 网络请求相关参数动态获取
        HttpDnsArgs httpDnsArgs = HttpDnsArgs.getInstance();
        HttpURLConnection conn;
        try {
            URL url = new URL(urlStr);
            HttpDnsLog.Logi("httpdns","request : " + urlStr);
            conn= (HttpURLConnection) url.openConnection();
            if (conn != null) {
                conn.setRequestMethod("GET");
                //settings of timeout
                conn.setConnectTimeout(httpDnsArgs.getHttpDnsConnectionTimeout());
                conn.setReadTimeout(httpDnsArgs.getHttpDnsRequestTimeout());
                // settings of header
                conn.setRequestProperty("Connection", "close");
                // HttpURLConnection follows redirects only within the same protocol, so a redirect
                // from http to https is not followed.
                conn.setInstanceFollowRedirects(true);
                if(headers != null){
                    for(Map.Entry<String,String> m : headers.entrySet()) {
                        conn.setRequestProperty(m.getKey(), m.getValue());
                    }
                }
                responseCode = conn.getResponseCode();
                HttpDnsLog.Logi("httpdns","response code : " + responseCode);
                //settings of reading response
                if (responseCode == SUCCESS) {
                    InputStream is = conn.getInputStream();
                    HttpTools.inputStream2Str(is, answer);
                }
                else if (responseCode == ACCESSERROR403) {
                    InputStream is = conn.getErrorStream();
                    HttpTools.inputStream2Str(is, answer);
                    HttpDnsArgs.getInstance().failCountInc();
                    HttpDnsLog.Loge("httpdns", answer.toString());
                }
                else if (responseCode == ARGUMENTERROR400) {
                    HttpDnsArgs.getInstance().failCountInc();
                }
            }
            else {
                responseCode = NOTSUCCESS;
            }

        }
        catch (AssertionError e) {
            responseCode = NOTSUCCESS;
            HttpDnsLog.Loge("httpdns","libcore bug");
        }
        catch (Exception e) {
            responseCode = NOTSUCCESS;
            HttpDnsLog.Loge("httpdns","catch Exception" + e.toString());
        }
        return responseCode;
    }

    /**
     * Appends the stream line by line and drops the line breaks, so "a\nb" ends up as "ab". A read
     * error is rethrown after the reader, and with it the stream, is closed.
     */
    public static void inputStream2Str(InputStream is,
                                       StringBuffer answer) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        if (answer == null)
            return;
        try {
            for (;;) {
                String line = reader.readLine();
                if (line == null)
                    break;
                answer.append(line);
            }
        }
        catch (IOException e) {
            throw e;
        }
        finally {
            reader.close();
        }
    }

}
