/*
 * Tests BrightnessSettings against Robolectric activities. It covers which screen-off timeouts are
 * accepted, how a timeout is written to Settings.System and read back, and how window brightness
 * follows a 0–255 level or the system's auto mode. It also covers restoring the system brightness
 * and toggling the keep-screen-on flag. The last test checks that the brightness label of
 * BookScrollableIndicatorBar, shown in a CMActivity subclass after AppSettings.init, switches auto
 * mode on and off.
 */
package com.obletec.bplusc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.norvovik.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.book.BookScrollableIndicatorBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Screen-off timeout and brightness as the settings page and the readers apply them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBrightnessTest {

    @Test
    public void onlyTheOfferedTimeoutsAreValid() {
        // -1 and Integer.MAX_VALUE are accepted alongside 1, 3, 5 and 10 minutes, while 0 and 2
        // minutes are rejected.
        for (int t : new int[] { -1, Integer.MAX_VALUE, 60000, 180000, 300000, 600000 }) {
            assertTrue(String.valueOf(t), BrightnessSettings.isValidScreenOffTimeout(t));
        }
        assertFalse(BrightnessSettings.isValidScreenOffTimeout(0));
        assertFalse(BrightnessSettings.isValidScreenOffTimeout(120000));
    }

    @Test
    public void timeoutIsWrittenToTheSystemAndNeverMeansForever() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BrightnessSettings.setScreenOffTimeout(activity, 180000);
        assertEquals(180000, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // getScreenSleepMode reports the value just written to SCREEN_OFF_TIMEOUT.
        assertEquals(180000, BrightnessSettings.getScreenSleepMode(activity));

        // A timeout of -1 is reported back as Integer.MAX_VALUE.
        BrightnessSettings.setScreenOffTimeout(activity, -1);
        assertEquals(Integer.MAX_VALUE, BrightnessSettings.getScreenSleepMode(activity));
    }

    @Test
    public void windowBrightnessFollowsLevelOrSystem() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BrightnessSettings.saveBrightness(activity, 51);
        // 51 of 255 is 0.2, the fraction the window's screenBrightness must hold.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(51, BrightnessSettings.getWindowBrightness(activity));

        // 400 is above the range and is read back as 255.
        BrightnessSettings.setBrightness(activity, 400);
        assertEquals(255, BrightnessSettings.getWindowBrightness(activity));

        // The overload with an activity also resets the window to BRIGHTNESS_OVERRIDE_NONE, after
        // which getWindowBrightness reports -1. The overload without an activity switches the mode
        // back off.
        BrightnessSettings.setAutoBrightness(activity, true);
        assertTrue(BrightnessSettings.isAutoBrightness());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(-1, BrightnessSettings.getWindowBrightness(activity));
        BrightnessSettings.setAutoBrightness(false);
        assertFalse(BrightnessSettings.isAutoBrightness());
    }

    @Test
    public void restoreWritesSystemBrightnessAndKeepScreenOnToggles() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BrightnessSettings.restoreBrightness(activity, 77);
        assertEquals(77, BrightnessSettings.getSystemBrightness(activity));
        // Here -1 is passed, and getBrightness must still report the 77 restored before.
        BrightnessSettings.restoreBrightness(activity, -1);
        assertEquals(77, BrightnessSettings.getBrightness(activity));

        // true sets FLAG_KEEP_SCREEN_ON on the activity's window, and false clears it.
        BrightnessSettings.setScreenSleepModeAlways(activity, true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        BrightnessSettings.setScreenSleepModeAlways(activity, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** A screen of the app, as the readers are. */
    public static class Screen extends CMActivity {
    }

    @Test
    public void theIndicatorBarsBrightnessLabelSwitchesAutoBrightnessOnAndOff() {
        // Auto mode is switched off first so that the first click has a known starting state.
        AppSettings.init(RuntimeEnvironment.getApplication());
        BrightnessSettings.setAutoBrightness(false);
        Activity screen = Robolectric.buildActivity(Screen.class).setup().get();
        BookScrollableIndicatorBar bar = new BookScrollableIndicatorBar(screen, null);
        screen.setContentView(bar);
        View label = bar.findViewById(R.id.bookreader_light);
        // Each click on the label flips auto brightness: the first turns it on, the second turns
        // it off.
        label.performClick();
        assertTrue(BrightnessSettings.isAutoBrightness());
        label.performClick();
        assertFalse(BrightnessSettings.isAutoBrightness());
    }
}
