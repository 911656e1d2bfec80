package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

/**
 * Writes listening positions and timer counts as clock times: "mm:ss", or "h:mm:ss" from one hour.
 */
public class TimeFormatter {

    /** A time in milliseconds. */
    public static String format(long millis) {
        // Rounds down to whole seconds: 1999 ms shows as 00:01.
        return formatSeconds(millis / 1000);
    }

    /** A duration in seconds. */
    public static String formatDuration(Context context, long seconds) {
        return formatSeconds(seconds);
    }

    /** A duration in seconds. */
    public static String formatTime(Context context, long seconds) {
        return formatSeconds(seconds);
    }

    private static String formatSeconds(long seconds) {
        // Negative counts show as 00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            // 3725 s is 1 h 2 min 5 s, shown as "1:02:05", and 125 s gives "02:05". Locale.US
            // keeps the digits ASCII.
            return String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", m, s);
    }
}
