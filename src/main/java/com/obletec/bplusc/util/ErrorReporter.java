package com.obletec.bplusc.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The client's error log: each report (error code, where, the user it happened to, the message
 * or stack trace) goes to the log and is appended to {@code files/error_log.txt}.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    static final String LOG_FILE = "error_log.txt";
    private static ErrorReporter instance;

    private String userId;
    private String userNumber;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public void clearUser() {
        userId = null;
        userNumber = null;
    }

    /**
     * format runs unlocked; only the file append is serialized.
     */
    public void report(Context context, ErrorInfo info, Object extra, Object cause) {
        String line = format(info, extra, cause);
        Logger.error(TAG, line);
        append(context, LOG_FILE, line);
    }

    String format(Object info, Object extra, Object cause) {
        StringBuilder sb = new StringBuilder();
        // A new formatter on each call, because SimpleDateFormat cannot be shared between threads.
        // Locale.US keeps the digits ASCII.
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        sb.append('|').append(info);
        // With no user set, this field reads "null/null".
        sb.append("|user=").append(userId).append('/').append(userNumber);
        if (extra != null) {
            sb.append('|').append(extra);
        }
        // A Throwable adds its whole stack trace, so one report can span many lines in the file.
        if (cause instanceof Throwable) {
            sb.append('|').append(Logger.getStackTrace((Throwable) cause));
        } else if (cause != null) {
            sb.append('|').append(cause);
        }
        return sb.toString();
    }

    /**
     * static synchronized: writers in this process append one at a time, and their lines never
     * interleave.
     */
    static synchronized void append(Context context, String fileName, String line) {
        // Without a context, the report reaches only the system log.
        if (context == null) {
            return;
        }
        FileWriter fw = null;
        try {
            // Opened in append mode. Nothing here trims the file, so it keeps growing.
            fw = new FileWriter(new File(context.getFilesDir(), fileName), true);
            fw.write(line);
            fw.write('\n');
        } catch (IOException e) {
            // A failed write is only logged; the report is not written again.
            Logger.error(TAG, "cannot write " + fileName + ": " + e);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
