package com.obletec.bplusc.reader;

import android.content.Context;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;

/**
 * What a reader needs before it lays out its first page, when it is opened directly (from a
 * notification or a deep link) and the main screen has not set the app up: the settings store,
 * the app context of the configuration, the network state and the login state.
 */
public class ReaderEnvironment {

    private static ReaderEnvironment instance;

    private final Context context;
    private boolean initialized;

    private ReaderEnvironment(Context context) {
        // Keeps the application context, so the singleton holds no Activity; falls back to the
        // given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is kept; later contexts are ignored.
     */
    public static synchronized ReaderEnvironment getInstance(Context context) {
        if (instance == null) {
            instance = new ReaderEnvironment(context);
        }
        return instance;
    }

    public synchronized void initialize() {
        // Runs at most once per process, so repeated calls are cheap.
        if (initialized) {
            return;
        }
        AppSettings.init(context);
        AppConfig.setContext(context);
        NetworkManager.init();
        LoginModel.init(context);
        // Set last, so if a step throws, the next call runs every step again.
        initialized = true;
    }
}
