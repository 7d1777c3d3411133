/*
 * Signs in through WeChat from a cold start and checks what the sign-in leaves behind: the splash
 * screen must start LoginByWX, a click on its wx_login button must start MainActivity, and the
 * preferences must then hold an access token and the current user's id. Each next activity is
 * built by hand from its class, since Robolectric only records a started intent and does not
 * launch it.
 */
package com.belnerel.bk.screens;

import static com.belnerel.bk.screens.Screens.click;
import static com.belnerel.bk.screens.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belnerel.bk.BkApp;
import com.belnerel.bk.ServerTestBase;
import com.belnerel.bk.page.SplashActivity;
import com.belnerel.bk.page.login.LoginByWX;
import com.belnerel.bk.page.main.MainActivity;
import com.blankj.utilcode.util.SPStaticUtils;
import com.shengyi.bk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat sign-in through the local stand-in, from the splash screen to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ServerTestBase {

    private void login() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginByWX.class.getName(), started(splash).getComponent().getClassName());
        LoginByWX login = Robolectric.buildActivity(LoginByWX.class).setup().get();
        click(login, R.id.wx_login);
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void weChatLoginSavesTheTokenAndOpensMain() throws Exception {
        login();
        // The empty default makes a missing token fail this check instead of giving null.
        assertFalse(SPStaticUtils.getString("SP_KEY_ACCESS_TOKEN", "").isEmpty());
        assertEquals(SPStaticUtils.getString("SP_KEY_USER_ID"), BkApp.getCurrUserId());
        assertFalse(BkApp.getCurrUser().userIsVisitor());
    }
}
