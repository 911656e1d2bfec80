package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvovik.client.R;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.settings.EyeProtectionSettingPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The reader's "more settings" page: its choices are what the readers and screens read. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingMoreTest {
    @Test
    public void pageModeIsTheReadersFlipModeAndTimeoutTheScreenTimeout() throws Exception {
        // AppSettings is bound to the application before the page is built, so the page and the
        // assertions below read the same store.
        AppSettings.init(RuntimeEnvironment.getApplication());
        ActivityController<ReaderSettingMoreActivity> controller = Robolectric.buildActivity(ReaderSettingMoreActivity.class).setup();
        ReaderSettingMoreActivity page = controller.get();
        RadioButton curl = (RadioButton) page.findViewById(R.id.reader_display_setting_pagemode_simulate);
        assertEquals("Page curl", curl.getText().toString());
        assertEquals("Song", ((TextView) page.songFontItem.findViewById(R.id.font_item_name_text)).getText().toString());

        curl.performClick();
        page.findViewById(R.id.reader_setting_bright3_btn).performClick();

        // 1 is the page curl in both readers' numbering (BookReader / LocalBookReader setFlipAnimation)
        assertEquals(1, AppSettings.getPageFlipMode());
        // 180000 ms is three minutes. The same button stores it both in AppSettings and in the
        // system's screen-off setting.
        assertEquals(180000, AppSettings.getScreenOffTimeout());
        assertEquals(180000, Settings.System.getInt(page.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // Changed behind the page's back: the pause and resume must re-read it, and mode 3 is
        // shown as the translate radio.
        AppSettings.setPageFlipMode(3);
        controller.pause().resume();
        assertTrue(page.translateRadio.isChecked());
        assertTrue(((RadioButton) page.findViewById(R.id.reader_setting_bright3_btn)).isChecked());
        controller.pause().stop().destroy();
    }

    @Test
    public void eyeProtectionShowsTheFilterOnEachScreen() throws Exception {
        AppSettings.init(RuntimeEnvironment.getApplication());
        AppSettings.setEyeProtectionOn(false);
        // The eye protection page (as the shelf's long press opens it), and the reader's settings page over it.
        ActivityController<EyeProtectionSettingPage> under = Robolectric.buildActivity(EyeProtectionSettingPage.class).setup().pause();
        ActivityController<ReaderSettingMoreActivity> controller = Robolectric.buildActivity(ReaderSettingMoreActivity.class).setup();
        under.stop();
        ReaderSettingMoreActivity page = controller.get();
        // The user drags the blue filter to 60 % and the brightness to 20 %, then turns protection on.
        drag((SeekBar) page.findViewById(R.id.eye_protection_setting_seekbar_blue_filter), 60);
        drag((SeekBar) page.findViewById(R.id.eye_protection_setting_seekbar_brightness), 20);
        page.eyeProtectCheckBox.performClick();

        int shown = filterColor(page);
        // What is stored is the ReaderSettings conversion of each slider position, not the raw
        // percentage.
        assertEquals(ReaderSettings.getInstance().calcColorTemperature(60), AppSettings.getColorTemperature());
        assertEquals(ReaderSettings.getInstance().calcNightModeLevel(20), AppSettings.getNightModeLevel());
        assertTrue(Color.alpha(shown) > 0);
        assertTrue(Color.red(shown) > 0);
        // Moved while protection is on, a slider changes the filter shown.
        drag((SeekBar) page.findViewById(R.id.eye_protection_setting_seekbar_brightness), 70);
        assertTrue(filterColor(page) != shown);
        shown = filterColor(page);
        // Back on the screen underneath, the filter is there too, with the stored values.
        controller.pause();
        // Restart then resume, as when the covering page closes. The settings page is stopped and
        // destroyed only afterwards, again in system order.
        under.restart().resume();
        controller.stop().destroy();
        assertEquals(shown, filterColor(under.get()));
        // Reset so that later tests start with protection off.
        AppSettings.setEyeProtectionOn(false);
        ReaderSettings.getInstance().release();
        under.pause().stop().destroy();
    }

    /** The colour of the filter, the top view of the screen. */
    private static int filterColor(Activity screen) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The filter is taken to be the decor view's last child, drawn above the content. The cast
        // fails if that child's background is not a ColorDrawable.
        return ((ColorDrawable) decor.getChildAt(decor.getChildCount() - 1).getBackground()).getColor();
    }

    /** A drag as the seek bar reports it: start, the user's progress, stop. */
    private static void drag(SeekBar bar, int progress) {
        // SeekBar has no public getter for its listener, so it is read from the Robolectric
        // shadow.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress reports the change with fromUser false. The explicit call with true below is
        // what a finger drag reports.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }
}
