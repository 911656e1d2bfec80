/*
 * Tests, under Robolectric, the load-more footer and the pull-to-refresh header of XListView. Each
 * test builds a fresh list inside a set-up activity, with a two-row adapter and a Recorder that
 * counts the listener callbacks. The footer tests click the footer and call finishLoadMore, then
 * check the load count and the isLoadingMore and waitingAutoLoad flags. The header test replays
 * finger drags through onTouchEvent and steps the main looper clock, calling computeScroll after
 * each step.
 */
package com.obletec.bplusc.reader.book.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;


/**
 * The load-more footer of the chapter list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookListTest {

    /**
     * Counts the list's refresh and load-more callbacks so a test can check how many requests a
     * gesture set off.
     */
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

    /**
     * The list gets the recorder as its listener and a two-row adapter, and is made the activity's
     * content view so that it is attached to a window.
     */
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
        // Load-more is off until setLoadMoreEnabled(true), so this click must not reach
        // onLoadMore2.
        list.footer.performClick();
        assertEquals(0, recorder.loads);

        list.setLoadMoreEnabled(true);
        list.footer.performClick();
        // A second click while a load is in flight is ignored: the count stays at 1 and
        // isLoadingMore stays true.
        list.footer.performClick();
        assertEquals(1, recorder.loads);
        assertTrue(list.isLoadingMore);

        // With no hint, finishLoadMore frees the footer at once, so the next click counts as load
        // 2.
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

        // With a hint text, the footer stays busy: waitingAutoLoad and isLoadingMore both remain
        // true until a delayed step runs.
        list.finishLoadMore("no more");
        assertTrue(list.waitingAutoLoad);
        assertTrue(list.isLoadingMore);
        // Advancing the main looper by 1000 ms runs that delayed step; afterwards both flags are
        // false and a click loads again.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(list.waitingAutoLoad);
        assertFalse(list.isLoadingMore);
        list.footer.performClick();
        assertEquals(2, recorder.loads);
    }

    /** A finger put down at y, moved in steps to toY and lifted; the list's animation runs its frames. */
    private static void drag(XListView list, float y, float toY) {
        // Every event shares the down time t: i = 0 is DOWN, 1 to 10 are MOVE, and 11 is UP. From
        // 100 to 300 the points are 120, 140, and so on up to 300, and UP repeats 300 because
        // min(i, 10) caps the step.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y + (toY - y) * Math.min(i, 10) / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Forty 20 ms steps (800 ms), with computeScroll called by hand after each one, drive the
        // list's scroll animation frame by frame.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPullAfterAPullRefreshClosesTheHeader() {
        XListView list = list(new Recorder());
        list.setPullRefreshEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The header is read as the list's first child, after the looper has run once pull-refresh
        // is enabled.
        XListViewHeader header = (XListViewHeader) list.getChildAt(0);
        // Pulled past its trigger height and let go, the header stays open at that height.
        drag(list, 100, 300);
        assertEquals(list.headerTriggerHeight, header.getVisibleHeight());
        // A short push up on the next touch lets it close.
        drag(list, 300, 280);
        // The push up is only 20 px, yet the header must close fully.
        assertEquals(0, header.getVisibleHeight());
    }
}
