/*
 * Checks two Tencent SDK classes under Robolectric: StatLbsClient, whose calls are posted to the
 * looper it was given and run there in order, and XGPushManager, whose register and unregister
 * report to the callback only when the main looper runs.
 */
package top.talvenia.guide.sdk;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.lbs.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TencentSdkTest {

    @Test
    public void lbsHandlerRunsEachKindOnClientsLooper() throws Exception {
        StatLbsClient client = new StatLbsClient(Looper.getMainLooper());
        StatUser user = new StatUser("13800000000");
        StatLbsRequestOption req = new StatLbsRequestOption();
        // Each call only posts a message to the client's handler.
        client.request(new StatLbsRequestOption());
        client.clear(new StatLbsClearOption());
        client.registerUser(null, new StatLbsRegisterOption());
        client.registerUser(user, null);
        client.request(req);
        client.start();
        client.stop();
        Field handler = StatLbsClient.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((Handler) handler.get(client)).sendEmptyMessage(9);
        assertTrue(client.getCalls().isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("request", "clear", "register", "request", "start", "stop"), client.getCalls());
        // The later registerUser call sets both fields: the user is kept and the option is null.
        assertSame(user, client.getUser());
        assertNull(client.getRegisterOption());
        // The request made before clear is gone; only req, made after it, remains.
        assertEquals(List.of(req), client.getRequests());
        assertFalse(client.isStarted());
    }

    @Test
    public void pushRegistrationRunsE() {
        List<Object> got = new ArrayList<>();
        XGIOperateCallback callback = new XGIOperateCallback() {
            public void onSuccess(Object data, int flag) {
                got.add(data + "/" + flag);
            }

            public void onFail(Object data, int errCode, String msg) {
                got.add(msg);
            }
        };
        XGPushManager.registerPush(RuntimeEnvironment.getApplication(), "13800000000", callback);
        // The callback runs on the main looper, not inside registerPush.
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("13800000000", XGPushManager.getRegisteredAccount());
        // Success data is 32 lowercase hex digits, with flag 0.
        assertTrue(got.get(0).toString().matches("[0-9a-f]{32}/0"));
        XGPushManager.unregisterPush(RuntimeEnvironment.getApplication(), callback);
        ShadowLooper.idleMainLooper();
        assertNull(XGPushManager.getRegisteredAccount());
        // Unregister reports the same data again, and onFail never ran.
        assertEquals(List.of(got.get(0), got.get(0)), got);
    }
}
