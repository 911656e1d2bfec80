package com.obletec.bplusc.httpservice.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.ContextUtil;
import com.obletec.bplusc.util.Logger;

/**
 * Connectivity state: whether a network is up, which kind (Wi-Fi, mobile, mobile through a WAP
 * proxy) and its name. While started it follows the system's connectivity broadcasts.
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";
    public static final String WIFI = "WIFI";
    public static final String MOBILE = "MOBILE";
    public static final String NONE = "NONE";

    private static NetworkManager instance;

    private Context context;
    private NetworkType currentType = NetworkType.NONE;
    private boolean started;
    private final BroadcastReceiver receiver = new ConnectivityChangeReceiver(this);

    public static synchronized NetworkManager getInstance() {
        // Lazy and synchronized, so all callers share one instance.
        if (instance == null) {
            instance = new NetworkManager();
        }
        // The context is picked up on a later call once ContextUtil has one; the application
        // context keeps no activity alive.
        if (instance.context == null && ContextUtil.getContext() != null) {
            instance.context = ContextUtil.getContext().getApplicationContext();
        }
        return instance;
    }

    public static void init() {
        getInstance().refresh();
    }

    private NetworkInfo activeInfo(Context ctx) {
        Context c = ctx != null ? ctx : context;
        // Without any context there is no network info, which reads as no network.
        if (c == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** A network is connected. */
    public boolean isNetworkAvailable() {
        NetworkInfo info = activeInfo(null);
        return info != null && info.isConnected();
    }

    /** The kind of the current network (a mobile one through a WAP proxy or not); NONE when none is up. */
    public NetworkType getProxyType() {
        NetworkInfo info = activeInfo(null);
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Ethernet counts as Wi-Fi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.WIFI;
        }
        // A mobile network counts as WAP when the system property http.proxyHost holds a non-empty
        // host.
        String proxy = System.getProperty("http.proxyHost");
        return proxy != null && proxy.length() > 0 ? NetworkType.MOBILE_WAP : NetworkType.MOBILE_NET;
    }

    /** Name of the current network: "WIFI", "MOBILE" or "NONE". */
    public static String getNetState() {
        switch (getInstance().getProxyType()) {
        case WIFI:
            return WIFI;
        case MOBILE_NET:
        case MOBILE_WAP:
            return MOBILE;
        default:
            return NONE;
        }
    }

    /** True when the system restricts this app's background data. */
    public boolean isRestricted(Context ctx) {
        Context c = ctx != null ? ctx : context;
        // getRestrictBackgroundStatus exists from API 24; older systems and a missing context
        // answer false.
        if (c == null || Build.VERSION.SDK_INT < 24) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** A user is signed in (a user id is stored). */
    public boolean isLoggedIn() {
        String userId = AppSettings.getUserId();
        return userId != null && userId.length() > 0;
    }

    /** Downloads may be paused on a lost network while the manager follows connectivity. */
    public boolean canPauseDownload() {
        return started;
    }

    void refresh() {
        NetworkType type = getProxyType();
        // Logs only on a change; currentType holds the last kind seen.
        if (type != currentType) {
            Logger.debug(TAG, "network " + currentType + " -> " + type);
            currentType = type;
        }
    }

    public synchronized void start() {
        // Registering needs a context; a second start registers nothing more.
        if (started || context == null) {
            return;
        }
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        started = true;
        // Read at once rather than waiting for a broadcast.
        refresh();
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "receiver was not registered");
        }
        started = false;
    }

    public void shutdown() {
        stop();
        // Back to NONE, the value before any start.
        currentType = NetworkType.NONE;
    }

    /** The network error is worth telling: the activity that asks is still on screen. */
    public boolean showErrorIfNeeded(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
