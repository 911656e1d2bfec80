package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.RadioButton;

import com.norvovik.client.R;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The display and font panels hand the tagged action of the pressed control to their listener. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDisplayPanelsTest {

    private Application app;
    private final List<ReaderAction> actions = new ArrayList<ReaderAction>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
    }

    @Test
    public void displayPanelSendsTheCheckedFormatAndTheClickedPageMode() {
        DisplayView view = new DisplayView(app, null);
        // The listener is set after construction, so only the checks and the click below are
        // recorded.
        view.displayListener = new DisplaySettingListener() {
            @Override
            public void onReaderAction(ReaderAction action) {
                actions.add(action);
            }
        };
        ((RadioButton) view.findViewById(R.id.reader_display_setting_format_compact)).setChecked(true);
        ((RadioButton) view.findViewById(R.id.reader_display_setting_format_loose)).setChecked(true);
        view.findViewById(R.id.reader_display_setting_pagemode_simulate).performClick();
        // The list keeps the order of the presses. Checking compact sends bigPictureMode, loose
        // sends morePictureMode, and the simulate page mode sends slow.
        assertEquals("[bigPictureMode, morePictureMode, slow]", actions.toString());
    }

    @Test
    public void fontPanelSendsFontsAndSizeSteps() {
        ReaderFontSettingView view = new ReaderFontSettingView(app, null);
        view.fontListener = new ReaderMenuListener() {
            @Override
            public void onFontChanged(ReaderAction action) {
                actions.add(action);
            }
        };
        ((RadioButton) view.findViewById(R.id.reader_display_setting_font_printed)).setChecked(true);
        view.findViewById(R.id.reader_increase_font).performClick();
        view.findViewById(R.id.reader_decrease_font).performClick();
        // The font choice and both size steps go through the one listener, in the order pressed.
        assertEquals("[FONTPRINTED, INCREASEBUTTON, DECREASEBUTTON]", actions.toString());
    }
}
