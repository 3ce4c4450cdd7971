/*
 * Walks the app's screens in the order the app itself starts them and saves a PNG of each.
 * Screens.start builds the launcher activity. Each later Screens.next call takes the next started
 * intent off Robolectric's queue, so the calls must follow the app's own order. Looper idling runs
 * delayed work. waitForStarted and waitForNetwork wait for answers that come back from the
 * server's thread.
 */
package top.talvenia.guide;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import top.talvenia.guide.activity.LoginActivity;
import top.talvenia.guide.activity.MainActivity;
import top.talvenia.guide.activity.WelcomeActivity;

/**
 * The README's start command: starts the backend stand-in (AppTest), launches the manifest's launcher activity
 * under Robolectric, as Android would, follows the screens it opens, logs in with a guide account the stand-in
 * holds and saves a PNG of each screen under target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    /**
     * The start.dir system property overrides the default folder, which is resolved against the
     * working directory.
     */
    private final File dir = new File(System.getProperty("start.dir", "target/start"));

    @Test
    public void start() throws Exception {
        server.addGuide("13800000001", "secret", "张导", 10);
        // The launcher class is read from the manifest's launch intent rather than named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Screens.start(launcher, launch);

        ViewPager pager = (ViewPager) start.findViewById(R.id.guidance_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Passing false switches pages without animation, and idling the looper lays the page
            // out before it is drawn.
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            Screens.save(start, dir, "1-guide-" + (page + 1));
        }
        Screens.save(Screens.next(WelcomeActivity.class), dir, "2-welcome");
        // Advances the looper clock by two seconds so the welcome screen's delayed work runs,
        // after which MainActivity must be the next started activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Screens.save(Screens.next(MainActivity.class), dir, "3-main");
        LoginActivity login = Screens.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginaccount)).setText("13800000001");
        ((EditText) login.findViewById(R.id.loginpassword)).setText("secret");
        Screens.save(login, dir, "4-login");
        // The login answer arrives on another thread, so the test waits until an activity is
        // started before taking it.
        login.btnClick(null);
        waitForStarted();
        Activity main = Screens.next(MainActivity.class);
        // Waits until the main screen's own requests are answered, so their data appears in the
        // picture.
        waitForNetwork();
        Screens.save(main, dir, "5-main");
        System.out.println("screens saved under " + dir.getAbsolutePath());
    }
}
