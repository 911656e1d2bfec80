package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.MainService;
import com.norvovik.client.httpservice.aidl.NativeService;
import com.norvovik.client.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's start: the splash image, then the main screen with its tabs and the shelf. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfStartupTest
{
    private ActivityController<LocalMainActivity> controller;

    @After
    public void tearDown()
    {
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
        DatabaseManager.closeAll();
    }

    private static View content(LocalMainActivity activity)
    {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void splashEndsAndMainViewShows()
    {
        // The presenters' native service: the app's own MainService, bound as the system would.
        Application app = RuntimeEnvironment.getApplication();
        MainService service = Robolectric.setupService(MainService.class);
        IBinder binder = service.onBind(new Intent(NativeService.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), binder);

        controller = Robolectric.buildActivity(LocalMainActivity.class).setup();
        LocalMainActivity activity = controller.get();

        // No welcome rows are stored, so the start shows the static splash image.
        assertTrue(content(activity) instanceof ImageView);
        assertNull(activity.findViewById(R.id.bottom_navigation_view));

        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);

        // A first start after installing (a new version) shows the "what's new" page first; the
        // main view follows when it closes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !NewFunctionRemindPageActivity.class.getName().equals(next.getComponent().getClassName()))
        {
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next != null)
        {
            shadowOf(activity).receiveResult(next, 0, null);
        }

        assertNotNull(activity.findViewById(R.id.bottom_navigation_view));
        // The shelf page (the pager's first page) holds the shelf list.
        assertNotNull(activity.localContentView.findViewById(R.id.local_listview));
        assertTrue(LocalMainActivity.isInitComplete());
        // A launch without extras opens the bookstore tab when online, else the bookshelf; four
        // tabs over four pages (the find tab's page is empty).
        assertEquals(NetworkManager.getInstance().isNetworkAvailable() ? 1 : 0, activity.getCurrentTab());
        assertEquals(4, activity.viewPager.getAdapter().getCount());

        // The tabs of the bottom bar switch the pages: find is page 2, personal page 3.
        activity.bottomNavigation.findViewWithTag("TAB_TAG_FIND").performClick();
        assertEquals(2, activity.getCurrentTab());
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.bottomNavigation.findViewWithTag("TAB_TAG_PERSONAL").performClick();
        assertEquals(3, activity.getCurrentTab());
        assertEquals(3, activity.viewPager.getCurrentItem());
        activity.bottomNavigation.findViewWithTag("TAB_TAG_BOOKSHELF").performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }
}
