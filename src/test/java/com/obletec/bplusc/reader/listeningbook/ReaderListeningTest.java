package com.obletec.bplusc.reader.listeningbook;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

/** The read-aloud sleep timer and the listening time texts. */
@RunWith(RobolectricTestRunner.class)
public class ReaderListeningTest {

    private int timeUps;

    @Test
    public void sleepTimerEndsReadingWhenItsTimeIsUpUnlessCancelled() {
        SleepTimer timer = new SleepTimer();
        timer.setCallback(new ListeningBookCallback() {
            @Override
            public void onTimeUp() {
                timeUps++;
            }
        });
        // 10 minutes in milliseconds. After 9 minutes it has not fired.
        timer.start(10 * 60 * 1000);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals(0, timeUps);
        // Choosing another timer replaces the running count-down.
        timer.start(30 * 60 * 1000);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, timeUps);
        // 31 minutes have passed since the first start, well past its 10, yet only one call
        // arrives: the 30-minute restart dropped the first count-down.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(1, timeUps);

        timer.start(1000);
        // Cancelled before its second is up, the timer never calls back.
        timer.cancel();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, timeUps);
    }

    @Test
    public void listeningPositionsAreClockTimes() {
        // 65 s shows as 01:05, and 3661 s shows with hours as 1:01:01. format takes milliseconds,
        // so 600000 ms is 10:00.
        assertEquals("01:05", TimeFormatter.formatDuration(null, 65));
        assertEquals("1:01:01", TimeFormatter.formatTime(null, 3661));
        assertEquals("10:00", TimeFormatter.format(600000));
    }
}
