package top.talvenia.guide;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import top.talvenia.guide.activity.LoginActivity;
import top.talvenia.guide.activity.MainActivity;
import top.talvenia.guide.activity.WelcomeActivity;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, as Android would,
 * follows the screens it opens and saves a PNG of each under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    private final File dir = new File(System.getProperty("start.dir", "target/start"));

    @Test
    public void start() throws Exception {
        Screens.signApp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity start = Screens.start(launcher, launch);

        ViewPager pager = (ViewPager) start.findViewById(R.id.guidance_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            Screens.save(start, dir, "1-guide-" + (page + 1));
        }
        Screens.save(Screens.next(WelcomeActivity.class), dir, "2-welcome");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Screens.save(Screens.next(MainActivity.class), dir, "3-main");
        Screens.save(Screens.next(LoginActivity.class), dir, "4-login");
        System.out.println("screens saved under " + dir.getAbsolutePath());
    }
}
