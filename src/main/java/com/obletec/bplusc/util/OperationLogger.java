package com.obletec.bplusc.util;

import android.content.Context;

/** The client's operation log: each record goes to the log and to {@code files/operation_log.txt}. */
public class OperationLogger {

    private static final String TAG = "OperationLogger";
    static final String LOG_FILE = "operation_log.txt";
    /**
     * Created on first use. getInstance is synchronized so two threads cannot each create a
     * logger.
     */
    private static OperationLogger instance;

    public static synchronized OperationLogger getInstance() {
        if (instance == null) {
            instance = new OperationLogger();
        }
        return instance;
    }

    public void record(Context context, OperationRecord record, Object extra, String description) {
        String line = ErrorReporter.getInstance().format(record, extra, description);
        Logger.info(TAG, line);
        // The same formatted line goes to the log and to the file, so both hold identical text.
        ErrorReporter.append(context, LOG_FILE, line);
    }
}
