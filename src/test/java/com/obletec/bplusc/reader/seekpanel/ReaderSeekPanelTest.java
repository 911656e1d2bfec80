/*
 * Tests the reader's seek control panel by driving its seek bar and buttons directly and
 * recording, in order, every call the panel makes on its page-change listener. Each test starts
 * from a fresh panel set to 10 total pages. The helpers control whether a network is active and
 * replay a full touch sequence on the seek bar, so the tests cover dragging online, a touch
 * without movement, refusal while offline, and the two step buttons.
 */
package com.obletec.bplusc.reader.seekpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvovik.client.R;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The chapter lists' seek panel: dragging picks a page, the buttons step pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSeekPanelTest {

    private Application app;
    /**
     * Each listener call is appended as a short string, so one toString comparison checks both
     * which calls were made and their order.
     */
    private final List<String> calls = new ArrayList<String>();
    private SeekControlPanel panel;

    /**
     * Stands in for the reader, and records the target page, the item index and each chapter step
     * exactly as the panel reports them.
     */
    private final PageChangeListener listener = new PageChangeListener() {
        @Override
        public void gotoPage(int toPage, int itemIndex) {
            calls.add("page " + toPage + " from " + itemIndex);
        }

        @Override
        public void gotoPrevChapter() {
            calls.add("prev");
        }

        @Override
        public void gotoNextChapter() {
            calls.add("next");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Settings are initialised before the panel is built, so anything the constructor reads
        // from AppSettings is already available.
        AppSettings.init(app);
        panel = new SeekControlPanel(app, listener);
        // With 10 pages the current page is shown as "n/10", which is the text the online test
        // checks.
        panel.setTotalPages(10);
    }

    /**
     * Sets the active network to a connected Wi-Fi network, or to null so the system reports no
     * network at all.
     */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Replays start, progress change and stop in the order a real drag delivers them; the true
     * flag marks the change as coming from the user, not from code.
     */
    private void drag(int progress) {
        SeekBar bar = (SeekBar) panel.findViewById(R.id.seek_control_panel_seekbar);
        SeekBar.OnSeekBarChangeListener l = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void draggingOnlineGoesToThePageUnderTheThumb() {
        network(true);
        // Progress 55 is expected to pick page 6 of 10, and the listener receives 1 as the item
        // index.
        drag(55);
        assertEquals("[page 6 from 1]", calls.toString());
        assertEquals("6/10", ((TextView) panel.findViewById(R.id.seek_control_panel_curr_page)).getText().toString());
    }

    @Test
    public void touchingTheThumbWithoutMovingStaysOnTheCurrentPage() {
        network(true);
        drag(55);
        // After the panel is told the reader is on page 3, a touch with no progress change must
        // request page 3, with 3 as the item index.
        panel.updatePage(1, 10, 3);
        SeekBar bar = (SeekBar) panel.findViewById(R.id.seek_control_panel_seekbar);
        SeekBar.OnSeekBarChangeListener l = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onStopTrackingTouch(bar);
        assertEquals("[page 6 from 1, page 3 from 3]", calls.toString());
    }

    @Test
    public void draggingOfflineInOfflineModeIsRefusedAndSnapsBack() {
        network(false);
        panel.setOfflineMode(true);
        SeekBar bar = (SeekBar) panel.findViewById(R.id.seek_control_panel_seekbar);
        // Records the progress before the drag, so the test can show that the bar returns to it
        // afterwards.
        int before = bar.getProgress();
        drag(80);
        assertTrue(calls.isEmpty());
        assertEquals(before, bar.getProgress());
    }

    @Test
    public void buttonsStepToThePreviousAndNextPage() {
        ((Button) panel.findViewById(R.id.seek_control_panel_prev_chapter)).performClick();
        ((Button) panel.findViewById(R.id.seek_control_panel_next_chapter)).performClick();
        // Each button reaches its chapter callback once, in the order it was clicked.
        assertEquals("[prev, next]", calls.toString());
    }
}
