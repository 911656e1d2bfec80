package com.obletec.bplusc.reader.book.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/**
 * The load-more footer of the chapter list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookListTest {

    static class Recorder implements LoadMoreListener {
        int loads;
        int refreshes;

        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        public void onLoadMore2() {
            loads++;
        }
    }

    private static XListView list(Recorder recorder) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setRefreshListener(recorder);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b"}));
        activity.setContentView(list);
        return list;
    }

    @Test
    public void aTapOnTheFooterLoadsTheNextPageOnce() {
        Recorder recorder = new Recorder();
        XListView list = list(recorder);
        // A footer tap does nothing until load-more is enabled, so the count stays at 0.
        list.footer.performClick();
        assertEquals(0, recorder.loads);

        list.setLoadMoreEnabled(true);
        list.footer.performClick();
        // A second tap while the first load is still running is ignored, so the listener is called
        // only once.
        list.footer.performClick();
        assertEquals(1, recorder.loads);
        assertTrue(list.isLoadingMore);

        // With no hint, finishing frees the footer at once, and the next tap starts another load.
        list.finishLoadMore(null);
        assertFalse(list.isLoadingMore);
        list.footer.performClick();
        assertEquals(2, recorder.loads);
    }

    @Test
    public void aHintAfterLoadingStaysASecondThenTheFooterIsFree() {
        Recorder recorder = new Recorder();
        XListView list = list(recorder);
        list.setLoadMoreEnabled(true);
        list.footer.performClick();

        // With a hint, the footer stays busy and reports waiting for the hint's second.
        list.finishLoadMore("no more");
        assertTrue(list.waitingAutoLoad);
        assertTrue(list.isLoadingMore);
        // Exactly 1000 ms of main-looper time is enough to clear both flags.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(list.waitingAutoLoad);
        assertFalse(list.isLoadingMore);
        list.footer.performClick();
        assertEquals(2, recorder.loads);
    }
}
