/*
 * A single shared instance, reachable only inside this package, holds a fixed key source string
 * built in its constructor. getCheckSum turns that string into a 16-character key through one MD5
 * round and then hashes the data with that key. The Base64 and HMAC methods use no instance state.
 */
package com.alibaba.sdk.android.httpdns.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 安全算法类： 校验和、Base64 编解码与 HmacSHA1 签名
 */
public class Security {
    private String argsHost = "";

    static Security getInstance() {
        return Singleton.instance;
    }

    private Security() {
        ArrayList<String> host_test_list = new ArrayList<>();
        host_test_list.add("img01.cdn.example");
        host_test_list.add("img02.cdn.example");
        host_test_list.add("gw.cdn.example");

        // 拼接后截取前 31 个字符作为校验和的密钥来源
        for(int i = 0; i < host_test_list.size(); ++i) {
            argsHost += host_test_list.get(i);
        }
        // substring throws if the joined text is shorter than 31 characters, so the host list must
        // stay at least that long.
        argsHost = argsHost.substring(0, 31);
    }

    /**
     * Returns "" for null or empty data. Otherwise the key is the first 16 hex digits of the MD5
     * of the key source joined with a fixed label. The result is the 32-digit MD5 hex of that key,
     * "&" and the data.
     */
    public String getCheckSum(String data) {
        String key = "";
        String checkSum = "";
        if (data==null || data.equals("")) {
            return checkSum;
        }
        key = this.argsHost;
        key = dealChecksum(key,"checksum.example");
        key = key.substring(0,16);
        checkSum = dealChecksum(data, key);
        return checkSum;
    }

    private static String dealChecksum(String strSrc, String key) {
        String s = "";


        if (strSrc == null || key == null) {
            return s;
        }
        // getBytes without a charset uses the platform default, so non-ASCII input is hashed
        // according to the device's default encoding.
        byte[] bt = (key + "&" + strSrc).getBytes();

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bt);
            String strDes = bytes2Hex(md.digest()); // to HexString
            // An MD5 digest is 16 bytes, which is 32 hex digits, so this keeps the whole digest.
            if (strDes.length() >= 32) {
                s = strDes.substring(0, 32);
            }
            return s;
        } catch (NoSuchAlgorithmException e) {

            return s;
        }
    }

    /**
     * Pads each byte to two lowercase hex digits, so the byte 0x0A becomes "0a" rather than "a".
     */
    private static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (byte bt : bts) {
            tmp = Integer.toHexString(bt & 0xFF);
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * Returns the Base64 of the value's default-charset bytes, or "" for null or empty input.
     * Base64.DEFAULT wraps long output into lines and adds a trailing newline.
     */
    public String encrypt(final String value) {
        String result = "";

        if (isEmptyOrNull(value)) {
            return result;
        }

        result = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);

        return result;
    }

    /**
     * Reverses encrypt. Malformed Base64 is logged and gives "".
     */
    public String decrypt(final String secretStr) {
        String result = "";

        if (isEmptyOrNull(secretStr)) {
            return result;
        }

        try {
            result = new String(Base64.decode(secretStr, Base64.DEFAULT));
        }
        catch (Throwable throwable) {
            HttpDnsLog.Loge("httpdns", throwable.getMessage());
        }

        return result;
    }


    /**
     * 判断String是否为空
     */
    boolean isEmptyOrNull(String str) {
        return null == str || str.length() == 0;
    }


    /**
     * Returns the Base64 HMAC-SHA1 of data under key. It returns "" when key is null or when
     * signing throws, and a null data also ends in the catch.
     */
    public static String getHmacSHA1(String data, String key) {
        String SHA_ALGORITHM = "HmacSHA1";
        String result = "";
        if(key == null) {
            return result;
        }

        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), SHA_ALGORITHM);
            Mac mac = Mac.getInstance(SHA_ALGORITHM);
            mac.init(signingKey);
            result = Base64.encodeToString(mac.doFinal(data.getBytes()), Base64.DEFAULT);
        }
        catch (Exception e) {
            HttpDnsLog.Loge("httpdns", e.getMessage());
        }
        return result;
    }

    private static class Singleton {
        static Security instance = new Security();
    }
}
