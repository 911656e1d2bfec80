package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.layout.PortalPages.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.view.CenterMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import portal.PortalServer;

/** The bookstore and personal pages of the main screen, and leaving the account from their menu. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfAccountPagesTest
{
    private PortalServer server;
    private ActivityController<LocalMainActivity> controller;

    @Before
    public void setUp()
    {
        server = PortalServer.start(0, new File("stubs/portal/data"));
        // The address uses the port the server reports, so it follows whatever port the server
        // ended up on.
        System.setProperty(AppConfig.SERVER_ADDRESS_KEY, "127.0.0.1:" + server.port());
        // Runs after the property is set, so the configuration is read with the test server's
        // address.
        AppConfig.initConfig();
        AppSettings.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception
    {
        // The activity stops before the server, and the address is cleared so the next test starts
        // from the default configuration.
        ShelfLauncher.stop(controller);
        server.stop();
        System.clearProperty(AppConfig.SERVER_ADDRESS_KEY);
        AppConfig.initConfig();
    }

    @Test
    public void bookstoreAndPersonalPagesComeFromTheServerSetting() throws Exception
    {
        controller = ShelfLauncher.start(null);
        final LocalMainActivity activity = controller.get();
        // Waits for the launch's own login before any tab is touched.
        idleUntil(() -> LoginModel.isLoggedIn());
        activity.bottomNavigation.findViewWithTag("TAB_TAG_BOOKSTORE").performClick();
        // The message is the loaded URL, so a failure shows what was loaded; only the prefix is
        // compared.
        assertTrue(lastUrl(activity.bookStoreWebPage), lastUrl(activity.bookStoreWebPage)
                .startsWith("http://127.0.0.1:" + server.port() + "/rbc/p/zonghesy.jsp"));
        activity.bottomNavigation.findViewWithTag("TAB_TAG_PERSONAL").performClick();
        assertTrue(lastUrl(activity.personalWebPage), lastUrl(activity.personalWebPage)
                .startsWith("http://127.0.0.1:" + server.port() + "/hbc/p/MyPHomepage.jsp"));
    }

    @Test
    public void logOutLeavesTheAccountForAVisitor() throws Exception
    {
        controller = ShelfLauncher.start(null);
        LocalMainActivity activity = controller.get();
        idleUntil(() -> LoginModel.isLoggedIn());
        // Signs in as a named account, so its id differs from the visitor id that follows.
        assertTrue(ShelfLauncher.signIn(server, "13800000011", "secret1"));
        final String account = AppSettings.getUserId();
        activity.bottomNavigation.findViewWithTag("TAB_TAG_BOOKSTORE").performClick();
        // Menu entry 33 opens LoginActivity, as the next assertion checks.
        bookstoreMenu(activity, 33).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Leaves the login page with Back instead of signing in.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waits for a new id that the server knows as a user, not just for the old one to be
        // cleared.
        idleUntil(() -> !account.equals(AppSettings.getUserId()) && server.isUser(AppSettings.getUserId()));
        // The menu offers "Log in", and a start after it stays a visitor's.
        assertEquals(LoginHelper.LoginOption.OPTION_LOGIN, LoginHelper.getLoginOption());
        assertNotNull(bookstoreMenu(activity, 32));
        final String visitor = AppSettings.getUserId();
        ShelfLauncher.stop(controller);
        controller = ShelfLauncher.start(null);
        // After the restart, waits for the automatic login to finish, or the id could still
        // change.
        idleUntil(() -> !LoginModel.getInstance(RuntimeEnvironment.getApplication()).autoLoggingIn);
        assertEquals(visitor, AppSettings.getUserId());
        assertEquals(LoginHelper.LoginOption.OPTION_LOGIN, LoginHelper.getLoginOption());
    }

    /** Opens the bookstore page's menu (the MENU key): the entry of this action id. */
    private static View bookstoreMenu(LocalMainActivity activity, int action)
    {
        // The menu opens in its own window, so it is looked up among the window manager's views,
        // not the activity's tree.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
        {
            // isShown skips menu windows that earlier opens left hidden.
            if (view instanceof CenterMenuView && view.isShown() && view.findViewWithTag(action) != null)
            {
                return view.findViewWithTag(action);
            }
        }
        return null;
    }

    /** The address last loaded by the page's WebView. */
    private static String lastUrl(View page)
    {
        // Depth first: the first WebView in child order wins, and the page itself is checked last.
        for (int i = 0; page instanceof ViewGroup && i < ((ViewGroup) page).getChildCount(); i++)
        {
            String url = lastUrl(((ViewGroup) page).getChildAt(i));
            if (url != null)
            {
                return url;
            }
        }
        return page instanceof WebView ? shadowOf((WebView) page).getLastLoadedUrl() : null;
    }
}
