package com.tencent.stat.lbs;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Tencent's LBS statistics client: registers a user, takes location requests, clears
 * them, starts and stops reporting. Each call is a message to handler c, run on the given looper's
 * thread; the client keeps what each one was given.
 */
public class StatLbsClient {
    static final StatLogger g = new StatLogger("StatLbsClient");

    private final c handler;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final List<StatLbsRequestOption> requests = Collections.synchronizedList(new ArrayList<StatLbsRequestOption>());
    private StatUser user;
    private StatLbsRegisterOption registerOption;
    private boolean started;

    public StatLbsClient(Looper looper) {
        this.handler = new c(this, looper);
    }

    public void clear(StatLbsClearOption option) {
        handler.obtainMessage(0, option).sendToTarget();
    }

    // A null option is left out of the JSON (c reads it with opt).
    public void registerUser(StatUser user, StatLbsRegisterOption option) {
        JSONObject joAndRequest = new JSONObject();
        try {
            joAndRequest.put("user", user);
            joAndRequest.put("option", option);
        } catch (JSONException e) {
            g.w(e);
        }
        handler.obtainMessage(1, joAndRequest).sendToTarget();
    }

    public void request(StatLbsRequestOption option) {
        handler.obtainMessage(2, option).sendToTarget();
    }

    public void start() {
        handler.sendEmptyMessage(3);
    }

    public void stop() {
        handler.sendEmptyMessage(4);
    }

    // clear: drops the requests taken so far
    static void clearRequests(StatLbsClient client, StatLbsClearOption option) {
        client.requests.clear();
        client.calls.add("clear");
    }

    // register
    void a(StatUser user, StatLbsRegisterOption option) {
        this.user = user;
        this.registerOption = option;
        calls.add("register");
    }

    // request
    static void addRequest(StatLbsClient client, StatLbsRequestOption option) {
        client.requests.add(option);
        client.calls.add("request");
    }

    // start reporting
    void g() {
        started = true;
        calls.add("start");
    }

    // stop reporting
    void j() {
        started = false;
        calls.add("stop");
    }

    /** The kinds handled so far, in order: "clear", "register", "request", "start", "stop". */
    public List<String> getCalls() {
        return calls;
    }

    public StatUser getUser() {
        return user;
    }

    public StatLbsRegisterOption getRegisterOption() {
        return registerOption;
    }

    public List<StatLbsRequestOption> getRequests() {
        return requests;
    }

    public boolean isStarted() {
        return started;
    }
}
