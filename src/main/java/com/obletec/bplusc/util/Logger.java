package com.obletec.bplusc.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's log: each level goes to android.util.Log under the caller's tag; {@link #f} also
 * appends the line to the log file of {@link LogFileUtil}.
 */
public class Logger {

    /**
     * Switches off v, d, i and warn only. Errors are always logged.
     */
    public static boolean enabled = true;

    public static void init() {
        enabled = true;
    }

    public static void v(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        // Ignores enabled, so errors reach the log even when logging is off.
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    /** Logs the line and appends it to the tag's log file. */
    public static void f(String tag, String msg) {
        // When logging is off the d line is skipped, but the file is still written.
        d(tag, msg);
        // A null or empty tag writes to "log". A null message is written as "null".
        LogFileUtil.writeLog(tag == null || tag.length() == 0 ? "log" : tag, String.valueOf(msg), false);
    }

    public static String getStackTrace(Throwable t) {
        if (t == null) {
            // Null gives "", so callers can append the result without a check.
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
