package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvovik.client.R;
import com.obletec.bplusc.settings.AppSettings;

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
        assertEquals(180000, AppSettings.getScreenOffTimeout());
        assertEquals(180000, Settings.System.getInt(page.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        AppSettings.setPageFlipMode(3);
        controller.pause().resume();
        assertTrue(page.translateRadio.isChecked());
        assertTrue(((RadioButton) page.findViewById(R.id.reader_setting_bright3_btn)).isChecked());
        controller.pause().stop().destroy();
    }
}
