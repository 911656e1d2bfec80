package com.obletec.bplusc.util;

import android.content.Context;

/** Holds the application context once the preference store has been opened with it. */
public class ContextUtil {

    private static Context context;

    public static void setContext(Context c) {
        if (c != null) {
            // The application context is kept because it outlives activities. A null argument
            // leaves the old value in place.
            Context app = c.getApplicationContext();
            context = app != null ? app : c;
        }
    }

    public static Context getContext() {
        return context;
    }
}
