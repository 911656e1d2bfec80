package com.obletec.bplusc.util;

import android.os.Build;

/** Whether pull-to-refresh wraps the web page in its own container (Android 4.4 and later). */
public class PullRefreshConfig {

    /**
     * False until init runs, so a read before init gets no container even on KitKat.
     */
    public static boolean useWebContainer = false;

    public static void init() {
        useWebContainer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
