package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness and screen-off timeout: the system values (Settings.System) and the current
 * window's own brightness and keep-screen-on flag.
 */
public class BrightnessSettings {

    /**
     * Shared by every activity for the life of the process; nothing here stores it anywhere.
     */
    private static boolean autoBrightness;

    /** The timeouts the settings page offers: never (-1 or MAX_VALUE), 1, 3, 5 and 10 minutes. */
    public static boolean isValidScreenOffTimeout(int timeout) {
        // Values are milliseconds: 60000 is one minute, 600000 is ten minutes.
        switch (timeout) {
        case -1:
        case Integer.MAX_VALUE:
        case 60000:
        case 180000:
        case 300000:
        case 600000:
            return true;
        default:
            return false;
        }
    }

    /** Writes the system screen-off timeout; a refused write (no permission) changes nothing. */
    public static void setScreenOffTimeout(Context context, int timeout) {
        try {
            // -1 is stored as Integer.MAX_VALUE, so both "never" values read back as MAX_VALUE.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    timeout == -1 ? Integer.MAX_VALUE : timeout);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The system screen-off timeout in use now. */
    public static int getScreenSleepMode(Context context) {
        // 60000 (one minute) when the system holds no value.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
    }

    /** Keeps the activity's screen on, or lets it follow the system timeout again. */
    public static void setScreenSleepModeAlways(Activity activity, boolean alwaysOn) {
        if (alwaysOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isScreenAlwaysOn() {
        return AppSettings.isScreenAlwaysOn();
    }

    /** The system brightness, 0-255. */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    public static int getSystemBrightness(Context context) {
        return getBrightness(context);
    }

    /** Sets the activity window's brightness (0-255); a negative value follows the system. */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Example: 128 becomes 128 / 255.0f ≈ 0.502; anything above 255 clamps to 1.0.
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(brightness, 255) / 255.0f;
        activity.getWindow().setAttributes(lp);
    }

    /** The activity window's own brightness (0-255), or -1 when it follows the system. */
    public static int getWindowBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // Inverse of setBrightness: 0.502 * 255 rounds back to 128.
        return value < 0 ? -1 : Math.round(value * 255);
    }

    /** Applies a reader brightness level (0-255) to the window when the context is an activity. */
    public static void saveBrightness(Context context, int level) {
        // Other contexts have no window, so the level is dropped.
        if (context instanceof Activity) {
            setBrightness((Activity) context, level);
        }
    }

    /** Puts the system brightness back to the value saved when the app started. */
    public static void restoreBrightness(Context context, int brightness) {
        // A negative value means no brightness was saved, so the system value is left as it is.
        if (brightness < 0) {
            return;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.min(brightness, 255));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAutoBrightness() {
        return autoBrightness;
    }

    public static void setAutoBrightness(boolean auto) {
        autoBrightness = auto;
    }

    /** With auto brightness the window follows the system; otherwise it keeps its own level. */
    public static void setAutoBrightness(Activity activity, boolean auto) {
        autoBrightness = auto;
        // Turning auto off leaves the window's current level in place.
        if (auto) {
            setBrightness(activity, -1);
        }
    }

    public static void applyAutoBrightness(Activity activity, boolean auto) {
        setAutoBrightness(activity, auto);
    }
}
