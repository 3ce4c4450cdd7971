/*
 * Checks FileUtil.getRootStorePath and LogU under Robolectric.
 */
package top.talvenia.guide.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void storePathIsInsideAppWithoutExternalStorage() throws Exception {
        // basePath caches the root path. Clearing it before and after keeps a value from another
        // test out of this one, and this one's out of later tests.
        Field cached = FileUtil.class.getDeclaredField("basePath");
        cached.setAccessible(true);
        cached.set(null, null);
        Context c = RuntimeEnvironment.getApplication();
        String path = FileUtil.getRootStorePath(c);
        // The path is inside the app's files dir, and the folder is created.
        assertEquals(new File(c.getFilesDir(), "DingDingDaoYou_guide").getPath(), path);
        assertTrue(new File(path).isDirectory());
        cached.set(null, null);
    }

    @Test
    public void debugLogOnlyWhenSwitchedOn() {
        // Dropped while IS_DEBUG_LOG is false.
        LogU.d("LogUTest", "off");
        LogU.IS_DEBUG_LOG = true;
        try {
            LogU.d("LogUTest", "on");
        } finally {
            LogU.IS_DEBUG_LOG = false;
        }
        // e logs at ERROR whatever the switch, with "error info:\n" before the message.
        LogU.e("LogUTest", "bad");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogUTest");
        // Just "on" and the error are logged; "off" never is.
        assertEquals(2, logs.size());
        assertEquals("on", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("error info:\nbad", logs.get(1).msg);
    }
}
