package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obletec.bplusc.login.LoginCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** After a re-login the requests waiting on it are sent again, but only those of screens still open. */
@RunWith(RobolectricTestRunner.class)
public class SessionRetryTest
{
    @Test
    public void requestsOfAClosedScreenAreNotSentAgain()
    {
        // One counter per callback, index 0 for the screen that gets closed and 1 for the one left
        // open. It is an array so the anonymous callbacks can change it.
        final int[] resent = new int[2];
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();
        new ErrorDialogManager(closed.get()).handleSessionError(false, "7071", new LoginCallback()
        {
            public void resendRequest(boolean loginSuccess)
            {
                resent[0]++;
            }
        });
        new ErrorDialogManager(open).handleSessionError(false, "7071", new LoginCallback()
        {
            public void resendRequest(boolean loginSuccess)
            {
                resent[1]++;
            }
        });
        // The first screen is destroyed after its request started waiting but before the re-login
        // succeeds. That order is what the test checks.
        closed.pause().stop().destroy();

        // LoginModel reports the re-login's success to the manager's handler.
        new LoginResultHandler(new ErrorDialogManager(open)).sendEmptyMessage(1);
        // The handler's message is only delivered once the main looper runs.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(0, resent[0]);
        assertEquals(1, resent[1]);
    }
}
