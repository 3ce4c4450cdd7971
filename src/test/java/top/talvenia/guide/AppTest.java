package top.talvenia.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.lidroid.xutils.HttpUtils;

import stub.backend.GuideServer;
import top.talvenia.guide.activity.LoginActivity;
import top.talvenia.guide.activity.MainActivity;
import top.talvenia.guide.base.AppManager;
import top.talvenia.guide.base.Constant;

/**
 * Base of the tests that talk to the backend: starts the server stand-in on this machine, points
 * Constant.urlBase at it, and clears the app's shared state afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class AppTest {
    protected final GuideServer server = new GuideServer();
    protected Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server.start(0);
        Constant.urlBase = server.getUrl();
        Screens.signApp();
    }

    @After
    public void stopServer() {
        AppManager.AppExit(app);
        ShadowLooper.idleMainLooper();
        server.stop();
        Constant.ORDERID = null;
        Constant.payinfo = null;
        Constant.touristBean = null;
        Constant.guideBean = null;
        Constant.orderBean = null;
        Constant.picList = null;
    }

    /** Runs the main looper until cond holds: the server's answers come back from another thread. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until every request the app sent has been answered and handled. */
    public static void waitForNetwork() {
        waitFor(() -> HttpUtils.pending() == 0);
    }

    /** Waits until the app starts an activity and returns its intent, left on the queue. */
    protected Intent waitForStarted() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).peekNextStartedActivity();
    }

    /** Logs in from the login screen as a user would; returns the main screen it opens. */
    protected MainActivity login(String phone, String pswd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginaccount)).setText(phone);
        ((EditText) login.findViewById(R.id.loginpassword)).setText(pswd);
        login.btnClick(null);
        waitForStarted();
        MainActivity main = Screens.next(MainActivity.class);
        waitForNetwork();
        return main;
    }
}
