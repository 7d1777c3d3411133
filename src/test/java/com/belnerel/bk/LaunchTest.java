/*
 * Drives a cold start against the in-process backend: Start.launch follows the screens the splash
 * starts up to the login screen. The visitor entry is then clicked and followed to MainActivity,
 * whose visible texts must include the seeded book's name.
 */
package com.belnerel.bk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.belnerel.bk.page.login.LoginByWX;
import com.belnerel.bk.page.main.MainActivity;
import com.shengyi.bk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch path: a fresh install reaches the login screen; entering as a visitor reaches the seeded book. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTestBase {

    @Test
    public void freshInstallReachesLoginAndVisitorReachesTheSeededBook() throws Exception {
        Activity login = Start.launch();
        assertEquals(LoginByWX.class, login.getClass());
        login.findViewById(R.id.visitor_enter).performClick();
        // performClick only queues the start, so follow idles the main looper and picks up the
        // intent the login screen started.
        Activity main = Start.follow(login);
        assertEquals(MainActivity.class, main.getClass());
        String texts = Start.visibleTexts(main.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.contains("默认账本"));
    }
}
