/*
 * Checks StartActivity's first and later runs. On the first build it shows four guide pages;
 * reaching the last one leads to Welcome, then after two seconds to Main and on to Login. A second
 * build skips the pages and goes straight to Welcome.
 */
package top.talvenia.guide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import top.talvenia.guide.R;
import top.talvenia.guide.Screens;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartActivityTest {

    @Before
    public void setUp() {
        Screens.signApp();
    }

    @Test
    public void firstStartShowsFourGuidePagesThenWelcomeThenLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = (ViewPager) start.findViewById(R.id.guidance_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertNull(Screens.nextStarted());

        // Jumping to the last page without animation, then idling the looper, finishes the start
        // screen.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertTrue(start.isFinishing());

        Screens.next(WelcomeActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Screens.next(MainActivity.class);
        // nobody is logged in
        Screens.next(LoginActivity.class);
    }

    @Test
    public void laterStartGoesStraightToWelcome() {
        // The first build counts as the first open. Its started intent is drained so the next
        // check sees only the second build's.
        Robolectric.buildActivity(StartActivity.class).setup();
        Screens.nextStarted();

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(again.findViewById(R.id.guidance_pager));
        assertTrue(again.isFinishing());
        Screens.next(WelcomeActivity.class);
    }
}
