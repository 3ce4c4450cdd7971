/*
 * Handles location-statistics commands on the thread of the Looper it is given, choosing the
 * action from msg.what and the argument from msg.obj. Codes 0 and 2 hand a clear option or a
 * request option to static helpers on the client. Code 1 unpacks a user and a register option from
 * a JSONObject. Codes 3 and 4 call g() and j() on the client, and unknown codes go to the default
 * Handler.
 */
package com.tencent.stat.lbs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class c extends Handler {
    final StatLbsClient client;

    public c(StatLbsClient statLbsClient, Looper looper) {
        super(looper);
        this.client = statLbsClient;
    }

    @Override
    public void handleMessage(Message msg) {
        StatLbsClient.g.d("LocationHandler>>handleMessage msg:" + msg);
        JSONObject joAndRequest;
        switch (msg.what) {
            case 0:
                StatLbsClient.clearRequests(this.client, (StatLbsClearOption) msg.obj);
                return;
            case 1:
                joAndRequest = (JSONObject) msg.obj;
                try {
                    // get("user") throws JSONException when the key is absent, which the catch
                    // below logs. opt("option") returns null instead, so a missing option reaches
                    // the client as null.
                    this.client.a((StatUser) joAndRequest.get("user"), (StatLbsRegisterOption) joAndRequest.opt("option"));
                    return;
                } catch (JSONException e) {
                    StatLbsClient.g.w(e);
                    return;
                }
            case 2:
                StatLbsClient.addRequest(this.client, (StatLbsRequestOption) msg.obj);
                return;
            case 3:
                this.client.g();
                return;
            case 4:
                this.client.j();
                return;
            default:
                super.handleMessage(msg);
        }
    }
}
