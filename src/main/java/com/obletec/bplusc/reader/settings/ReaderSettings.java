package com.obletec.bplusc.reader.settings;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;

/**
 * The display state that goes with the screen rather than with a book: the eye-protection
 * filter (a warm, dimming layer over the current screen), the night dimming, full screen, and the
 * accessibility mode chosen for blind and screen-reader users.
 */
public class ReaderSettings {

    /** Colour temperature and night level both run from 0 to this. */
    static final int MAX_LEVEL = 200;

    /**
     * Cleared by release, so the next getInstance makes a fresh one.
     */
    private static ReaderSettings instance;

    /** The filter layer and the screen it lies on. */
    private View filterView;
    /**
     * The activity the filter was added to; when a different screen is current, a new layer is
     * made for it.
     */
    private Activity filterOwner;

    public static synchronized ReaderSettings getInstance() {
        if (instance == null) {
            instance = new ReaderSettings();
        }
        return instance;
    }

    /** The colour temperature (blue taken out) for a blue-filter percentage. */
    public int calcColorTemperature(int blueFilterPercent) {
        // Out-of-range percentages are clamped first: 50 gives 100, and 150 counts as 100 and
        // gives 200.
        return clampPercent(blueFilterPercent) * MAX_LEVEL / 100;
    }

    /** The night level (dimming) for a brightness percentage: the brighter, the less dimming. */
    public int calcNightModeLevel(int brightnessPercent) {
        // 75% brightness gives 25 * 200 / 100 = 50; full brightness gives no dimming.
        return (100 - clampPercent(brightnessPercent)) * MAX_LEVEL / 100;
    }

    /** Shows the filter for the given blue filter and brightness; answers the temperature. */
    public int applyColorTemperature(int blueFilterPercent, int brightnessPercent) {
        int temperature = calcColorTemperature(blueFilterPercent);
        showFilter(temperature, calcNightModeLevel(brightnessPercent));
        return temperature;
    }

    /** Shows the filter for the given brightness and blue filter; answers the night level. */
    public int applyNightModeLevel(int brightnessPercent, int blueFilterPercent) {
        int level = calcNightModeLevel(brightnessPercent);
        showFilter(calcColorTemperature(blueFilterPercent), level);
        return level;
    }

    public void enableEyeProtection() {
        showFilter(AppSettings.getColorTemperature(), AppSettings.getNightModeLevel());
    }

    /** While eye protection is on, the current screen shows the filter with the stored temperature and level. */
    public void refreshEyeProtection() {
        if (AppSettings.isEyeProtectionOn()) {
            enableEyeProtection();
        }
    }

    public void disableEyeProtection() {
        removeFilter();
    }

    /** Night mode dims the current screen; leaving it restores eye protection where it is on. */
    public void applyNightMode() {
        // No warmth and half the maximum level: the layer is black at alpha 100.
        showFilter(0, MAX_LEVEL / 2);
    }

    public void applyDayMode() {
        // Day mode brings back whatever eye protection would show, or no layer at all.
        if (AppSettings.isEyeProtectionOn()) {
            enableEyeProtection();
        } else {
            removeFilter();
        }
    }

    public void enterFullScreen() {
        Activity activity = CMActivity.getCurrentActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void exitFullScreen() {
        Activity activity = CMActivity.getCurrentActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Blind users: every view of the screen is announced. */
    public void applyBlindMode() {
        setAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /** Screen-reader users: the views are announced as the platform decides. */
    public void applyScreenReaderMode() {
        setAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    public void applyNormalMode() {
        setAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    /** Before the offer wall opens another app's pages, the settings are saved. */
    public void prepareOfferWall() {
        save();
    }

    /** The app went to the background: the settings are saved and the filter taken off its screen. */
    public void onAppBackground() {
        save();
        // With the filter taken off, the next showFilter builds a new layer on whatever screen is
        // then current.
        removeFilter();
    }

    public void save() {
        AppSettings.save();
    }

    public void release() {
        removeFilter();
        // With the instance dropped, the next getInstance starts without a filter view.
        instance = null;
    }

    private void setAccessibility(int mode) {
        Activity activity = CMActivity.getCurrentActivity();
        if (activity != null) {
            activity.getWindow().getDecorView().setImportantForAccessibility(mode);
        }
        // Each screen sets its mode as it comes to the front: eye protection, while on, follows it there.
        refreshEyeProtection();
    }

    /** Lays the filter over the current screen: warm in proportion to the temperature, dark to the level. */
    private void showFilter(int temperature, int level) {
        Activity activity = CMActivity.getCurrentActivity();
        if (activity == null) {
            return;
        }
        // A new layer is made on first use or when the current screen has changed; the old one is
        // first taken off its screen.
        if (filterView == null || filterOwner != activity) {
            removeFilter();
            filterView = new View(activity);
            // The layer is neither clickable nor focusable, so touches and focus reach the
            // screen's own views.
            filterView.setClickable(false);
            filterView.setFocusable(false);
            // Added to the decor view so that it spans the whole window.
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
            content.addView(filterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            filterOwner = activity;
        }
        // Alpha follows the stronger of half the temperature and the level. For example,
        // temperature 200 and level 50 give alpha 100, red 127, green 90 and no blue.
        int alpha = Math.min(255, Math.max(temperature / 2, level));
        int red = 255 * temperature / MAX_LEVEL / 2;
        int green = 180 * temperature / MAX_LEVEL / 2;
        filterView.setBackgroundColor(Color.argb(alpha, red, green, 0));
        // Keeps the layer above any views added since.
        filterView.bringToFront();
    }

    private void removeFilter() {
        // A layer that is not attached anywhere is simply dropped.
        if (filterView != null && filterView.getParent() != null) {
            ((ViewGroup) filterView.getParent()).removeView(filterView);
        }
        filterView = null;
        filterOwner = null;
    }

    private static int clampPercent(int percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
