package top.talvenia.guide.activity;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import top.talvenia.guide.AppTest;
import top.talvenia.guide.R;
import top.talvenia.guide.Screens;
import top.talvenia.guide.base.AppManager;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.network.Http;

public class LoginActivityTest extends AppTest {
    /**
     * The phone number that every test uses as the guide's account.
     */
    private static final String P = "13800000001";

    @Before
    public void guide() {
        server.addGuide(P, "secret", "张导", 10);
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * AppExit closes the activities left by login, so the fresh MainActivity has to log in by
     * itself, using whatever login left in storage.
     */
    private MainActivity restart() {
        AppManager.AppExit(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForNetwork();
        return main;
    }

    @Test
    public void passwordLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.btnClick(null);
        // An empty account is checked before the password, and neither check sends a request.
        assertEquals("用户名不能为空!", getTextOfLatestToast());
        type(login, R.id.loginaccount, P);
        login.btnClick(null);
        assertEquals("密码不能为空!", getTextOfLatestToast());
        type(login, R.id.loginpassword, "wrong");
        login.btnClick(null);
        waitForNetwork();
        // A wrong password does reach the server, and its message is shown with the error code in
        // brackets.
        assertEquals("用户名或密码错误[-10001]", getTextOfLatestToast());
        // A failed login starts no screen.
        assertNull(Screens.nextStarted());

        MainActivity main = login(P, "secret");
        assertEquals("张导", Constant.guideBean.getName());
        assertEquals(P, main.getSave("phone"));
        // After login, no stored value in the "guide" preferences equals the password.
        assertFalse(app.getSharedPreferences("guide", 0).getAll().containsValue("secret"));
    }

    @Test
    public void twoRequestsOnOneHttpEachGetTheirOwnAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Http http = new Http();
        // Both entries start at 9 so that a callback that never ran can't pass as 0 or -1.
        int[] codes = {9, 9};
        http.getAccessKey(P, login, r -> codes[0] = r.getCode());
        http.getAccessKey("13900000000", login, r -> codes[1] = r.getCode());
        waitForNetwork();
        // The known phone gets code 0 and the unknown one gets -1, so each callback got its own
        // request's answer even though both share one Http.
        assertArrayEquals(new int[] {0, -1}, codes);
        // Every loading dialog shown for the two requests has been closed.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void savedTicketLogsInOnNextStart() {
        login(P, "secret");
        server.guide(P).name = "李导";
        MainActivity main = restart();
        // The password login and the ticket login on restart together leave login_version at 2.
        assertEquals(2, server.guide(P).login_version);
        // The stored value is the ticket followed by the version. For example, ticket "t" with
        // version 2 is stored as "t2".
        assertEquals(server.guide(P).ticket + 2, main.getSave("ticket_loginversion"));
        // The name changed on the server shows up, so the restart loaded fresh guide data.
        assertEquals("李导", ((TextView) main.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void unknownTicketOpensLogin() {
        login(P, "secret");
        // Replacing the ticket on the server makes the stored one unknown, so the restart has to
        // open the login screen.
        server.guide(P).ticket = "other";
        restart();
        Screens.next(LoginActivity.class);
    }

    @Test
    public void findPasswordResetsIt() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_forgetPswd).performClick();
        FindPswdActivity find = Screens.next(FindPswdActivity.class);
        Button code = (Button) find.findViewById(R.id.btnCode);
        code.performClick();
        // An empty phone is refused with a toast before any request is sent.
        assertEquals("手机号不能为空！", getTextOfLatestToast());
        type(find, R.id.et_phone, P);
        code.performClick();
        waitForNetwork();
        assertEquals("发送验证码成功", getTextOfLatestToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second after sending, the button counts down from 59 or below, matched as 5 followed
        // by one digit and 秒, and it can't be clicked.
        assertTrue(code.getText().toString().matches("5\\d秒"));
        assertFalse(code.isClickable());
        // Sixty more seconds end the countdown and restore the button.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("发送验证码", code.getText().toString());
        assertTrue(code.isClickable());

        type(find, R.id.et_code, server.lastSmsCode(P));
        type(find, R.id.et_new_pswd, "newpw");
        find.findViewById(R.id.btnSubmit).performClick();
        waitForNetwork();
        // The success dialog's button leads to the login screen, and logging in with the new
        // password proves the reset.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        Screens.next(LoginActivity.class);
        login(P, "newpw");
    }

    @Test
    public void loggedInElsewhereForcesOffline() throws Exception {
        MainActivity main = login(P, "secret");
        main.findViewById(R.id.btn_online).performClick();
        waitForNetwork();
        // Going online registers the phone as the push account.
        assertEquals(P, XGPushManager.getRegisteredAccount());
        // A second password login from another Http client counts as logging in elsewhere.
        new Http().loginFirst(P, "secret", main, r -> { });
        waitForNetwork();
        main.findViewById(R.id.btn_outline).performClick();
        waitForStarted();
        // After that login elsewhere, going offline opens ForceOfflineActivity and sets the push
        // account to "*".
        ForceOfflineActivity off = Screens.next(ForceOfflineActivity.class);
        assertEquals("*", XGPushManager.getRegisteredAccount());
        off.findViewById(R.id.btnOk).performClick();
        Screens.next(LoginActivity.class);
    }
}
