package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

/**
 * The program's start, as the README runs it: the portal stand-in on this machine, the launcher
 * through the splash and the what's-new page to the main screen, signed in as the stand-in's
 * visitor; the screen is drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookshelfStartupTest
{
    private PortalServer portal;
    private ActivityController<LocalMainActivity> controller;

    @After
    public void tearDown()
    {
        // Null when the test failed before building the activity.
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
        // Closed so the next test opens its databases afresh.
        DatabaseManager.closeAll();
        System.clearProperty(AppConfig.SERVER_ADDRESS_KEY);
        AppConfig.initConfig();
        // Drops this run's application, so the next test sets its own.
        AppConfig.setContext(null);
        portal.stop();
    }

    /** Runs the main looper until the condition holds or a minute has passed (a busy machine is slow). */
    private static void idleUntil(Callable<Boolean> condition) throws Exception
    {
        // Waits in 100 ms steps until the condition holds or 60 seconds have passed; a timeout
        // returns quietly, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + 60000; !condition.call() && System.currentTimeMillis() < end;)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The texts a view shows, itself and its children. */
    private static String texts(View view)
    {
        // Depth first: a TextView's text plus a newline, then each child's texts in order.
        String texts = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    public void startShowsTheShelfSignedInAsVisitor() throws Exception
    {
        portal = PortalServer.start(0, new File("stubs/portal/data"));
        System.setProperty(AppConfig.SERVER_ADDRESS_KEY, "127.0.0.1:" + portal.port());
        AppConfig.initConfig();

        // The presenters' native service: the app's own MainService, bound as the system would.
        Application app = RuntimeEnvironment.getApplication();
        // The app caches its context once; this run's application replaces one an earlier test left.
        AppConfig.setContext(app);
        PortalApp.bindService();

        controller = Robolectric.buildActivity(LocalMainActivity.class).setup();
        final LocalMainActivity activity = controller.get();
        // No welcome rows are stored, so the start shows the static splash image.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        // Runs the looper past the splash.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);

        // A first start after installing shows the what's-new page; the main view follows when it closes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Other started activities are skipped until the what's-new page; none at all leaves next
        // null and fails below.
        while (next != null && !NewFunctionRemindPageActivity.class.getName().equals(next.getComponent().getClassName()))
        {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        // Result code 0 is Activity.RESULT_CANCELED: the page closes, and the main view follows.
        shadowOf(activity).receiveResult(next, 0, null);

        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return portal.isUser(AppSettings.getUserId());
            }
        });
        assertNotNull(activity.findViewById(R.id.bottom_navigation_view));
        assertNotNull(activity.localContentView.findViewById(R.id.local_listview));
        assertTrue(LocalMainActivity.isInitComplete());
        assertEquals(4, activity.viewPager.getAdapter().getCount());
        // Signed in as the stand-in's visitor (an id it gave), with no "Login failed" dialog.
        assertEquals(4, LoginModel.getInstance(activity).getLoginType());
        assertTrue(AppSettings.getUserId(), portal.isUser(AppSettings.getUserId()));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // Only a dialog still showing "Login failed" fails the test; closed ones are ignored.
            assertFalse(dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Login failed"));
        }

        // The tabs of the bottom bar switch the pages; the picture shows the shelf.
        activity.bottomNavigation.findViewWithTag("TAB_TAG_PERSONAL").performClick();
        // The personal tab is page 3 and the shelf page 0 of the 4.
        assertEquals(3, activity.viewPager.getCurrentItem());
        activity.bottomNavigation.findViewWithTag("TAB_TAG_BOOKSHELF").performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View decor = activity.getWindow().getDecorView();
        // Measured and laid out at exactly the bitmap's 720 by 1280 before drawing, so the picture
        // matches the canvas.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Throws if the target folder does not exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
