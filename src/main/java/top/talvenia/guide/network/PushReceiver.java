/*
 * Handles pushes from the XG push library, acting only on text messages whose title names the
 * event and whose content is JSON. A new order plays a sound, stores the order id, pay info and
 * tourist in static Constant fields and, when both coordinates are present, shows the tourist on
 * the main screen. A location update passes new coordinates to showTourist, while payment and
 * cancellation show toasts, and cancellation also resets the main screen.
 * MainActivity.mainActivity is a static reference that may be null, so every screen update checks
 * it first.
 */
package top.talvenia.guide.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import top.talvenia.guide.R;
import top.talvenia.guide.activity.MainActivity;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.PushOrderBean;
import top.talvenia.guide.bean.UserLocUpdatePushBean;
import top.talvenia.guide.util.MediaUtil;

public class PushReceiver extends XGPushBaseReceiver {
    /**
     * These registration, tag and notification callbacks are left empty; only onTextMessage acts.
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult clickedResult) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int operResult, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int operResult, String tagName) {
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult registerResult) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (null == context || null == message) {
            return;
        }

        String title = message.getTitle();

        String content = message.getContent();

        Log.d("pushcontent", "pushcontent====" + content);

        // Empty content returns before the title is checked, so such a message gets no toast even
        // with an unknown title.
        if (null == content || content.length() <= 0) {
            return;
        }

        // equals is called on the literal, so a null title matches nothing and falls through to
        // the final else.
        if ("neworder".equals(title)) {
            MediaUtil.playMusic(context, R.raw.dingding);

            // Gson maps the content onto PushOrderBean; its user supplies the tourist stored
            // below.
            PushOrderBean orderInfoPushBean = new Gson().fromJson(content,
                    PushOrderBean.class);

            // Kept in static fields so they outlive this receiver call; each later neworder
            // overwrites them.
            Constant.ORDERID = orderInfoPushBean.getOrderid();
            Constant.payinfo = orderInfoPushBean.getPayinfo();
            Constant.touristBean = orderInfoPushBean.getUser();

            // "".equals(null) is false, so the null checks after each equals still catch null. The
            // tourist is shown only when both coordinates are non-empty strings and the main
            // screen is there.
            if (!"".equals(Constant.touristBean.getLatitude())
                    && Constant.touristBean.getLatitude() != null
                    && !"".equals(Constant.touristBean.getLongtitude())
                    && Constant.touristBean.getLongtitude() != null
                    && MainActivity.mainActivity != null) {
                // Example: latitude "31.2" and longitude "121.5" lead to showTourist(31.2, 121.5,
                // "neworder").
                double lati = Double.parseDouble(Constant.touristBean
                        .getLatitude());
                double lon = Double.parseDouble(Constant.touristBean
                        .getLongtitude());
                MainActivity.mainActivity.showTourist(lati, lon, title);
            }
            Log.d("guide_debug",
                    "neworder==" + "===touristphone==="
                            + Constant.touristBean.getPhone());
            Log.d("guide_debug",
                    "neworder==" + "===touristheadpic==="
                            + Constant.touristBean.getUser_head_pic());

        } else if ("userlocationupdate".equals(title)) {

            // Parsed into its own bean; unlike neworder, nothing is stored in Constant.
            UserLocUpdatePushBean bean = new Gson().fromJson(content,
                    UserLocUpdatePushBean.class);
            // As for a new order, the tourist moves only when both coordinates are non-empty and
            // the main screen is there.
            if (!"".equals(bean.getLatitude()) && bean.getLatitude() != null
                    && !"".equals(bean.getLongtitude()) && bean.getLongtitude() != null
                    && MainActivity.mainActivity != null) {
                double lati = Double.parseDouble(bean.getLatitude());
                double lon = Double.parseDouble(bean.getLongtitude());
                MainActivity.mainActivity.showTourist(lati, lon, title);
                Log.d("guide_debug", "userlocationupdate" + "===touristlati===" + lati
                        + "        " + " touristlon===" + lon);
            }
        } else if ("paysuccess".equals(title)) {

            // Payment only shows a toast and logs the content; no state is changed here.
            Toast.makeText(context, "收到付款", Toast.LENGTH_SHORT).show();
            Log.d("guide_debug", "paysuccess" + "===content===" + content);
        } else if ("usercancelorder".equals(title)) {

            Toast.makeText(context, "游客取消订单", Toast.LENGTH_SHORT).show();
            Log.d("guide_debug", "usercancelorder" + "===content===" + content);
            // The toast shows regardless; clearAll runs before startTask1, and both are skipped
            // when the main screen reference is null.
            if (MainActivity.mainActivity != null) {
                MainActivity.mainActivity.clearAll();
                MainActivity.mainActivity.startTask1();
            }
        } else {
            // Any title other than the four handled, including null, reaches this toast.
            Toast.makeText(context, "push类型不对", Toast.LENGTH_SHORT).show();
        }
    }

}
