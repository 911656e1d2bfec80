package com.obletec.bplusc.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.obletec.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's usage statistics over {@link StatReporter}: an event is reported with its id, its
 * values and the user id; a start/end pair (and a page's resume/pause) reports the seconds between
 * them as the event's value.
 */
public class AnalyticsTracker {

    /** Whether the pages report their events. */
    public static boolean enabled = true;
    /** Set by the settings page when the cache is cleared, so the next start re-creates the session. */
    public static boolean recreateFlag = false;

    private static AnalyticsTracker instance;
    private static boolean sdkReady;

    private String userId;
    /**
     * Open start times by key. Every read and write holds this map's own lock.
     */
    private final Map<String, Long> started = new HashMap<String, Long>();

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /** Readies the tracker for the pages; they report only while {@link #enabled}. */
    public static void init() {
        getInstance();
    }

    public void initSdk(Context context) {
        // Runs once per process unless recreateFlag asks for a fresh setup. Both flags are set
        // only after init has run.
        if (sdkReady && !recreateFlag) {
            return;
        }
        String channel = channelOf(context);
        StatReporter.setChannelId(channel);
        StatReporter.setClientVersion(versionOf(context));
        StatReporter.setDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        StatReporter.init();
        sdkReady = true;
        recreateFlag = false;
    }

    private static String channelOf(Context context) {
        String channel = com.obletec.bplusc.settings.AppSettings.getChannelId();
        // With no channel, or an empty one, in the settings, the package name is reported instead.
        return channel == null || channel.length() == 0 ? context.getPackageName() : channel;
    }

    private static String versionOf(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // An unreadable version is reported as an empty string rather than stopping the setup.
            return "";
        }
    }

    public void initSession(Context context) {
        StatReporter.start(context);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void clearUserId() {
        this.userId = null;
    }

    public void trackEvent(Context context, String eventId, Object... values) {
        report(context, eventId, 0L, values);
    }

    public void onKVEventStart(Context context, String eventId, Object... values) {
        start(eventId, values);
    }

    public void onKVEventEnd(Context context, String eventId, Object... values) {
        end(context, eventId, values);
    }

    public void onResume(Activity activity) {
        // The key is the class's simple name, so two open copies of one page share a single timer.
        start("page:" + activity.getClass().getSimpleName());
    }

    public void onPause(Activity activity) {
        end(activity, "page:" + activity.getClass().getSimpleName());
    }

    public void onAppBackground(Context context) {
        report(context, "app_background", 0L);
    }

    /** Drops the events still open at exit. */
    public void onExit() {
        // Takes the same lock as start and end, so no half-written entry survives.
        synchronized (started) {
            started.clear();
        }
    }

    private static String key(String eventId, Object... values) {
        // The first non-map value joins the key: ("read", 42) gives "read|42". This lets one id
        // time several items at once. Starting the same key again overwrites the earlier time.
        return values.length > 0 && !(values[0] instanceof Map) ? eventId + "|" + values[0] : eventId;
    }

    private void start(String eventId, Object... values) {
        synchronized (started) {
            started.put(key(eventId, values), System.currentTimeMillis());
        }
    }

    private void end(Context context, String eventId, Object... values) {
        Long begin;
        synchronized (started) {
            begin = started.remove(key(eventId, values));
        }
        // An end without a start reports 0. Integer division drops the rest: 125900 ms gives 125
        // s.
        long seconds = begin == null ? 0L : (System.currentTimeMillis() - begin) / 1000L;
        report(context, eventId, seconds, values);
    }

    HashMap<String, Object> buildParams(String eventId, Object... values) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("event", eventId);
        if (userId != null) {
            params.put("userId", userId);
        }
        int n = 0;
        for (Object v : values) {
            // Map entries merge under their own keys and take no number. They are put after
            // "event" and "userId", so they can replace those two.
            if (v instanceof Map) {
                for (Object e : ((Map<?, ?>) v).entrySet()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
                    params.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                // Plain values become value, value1, value2 in order; null is sent as "".
                params.put("value" + (n == 0 ? "" : String.valueOf(n)), v == null ? "" : String.valueOf(v));
                n++;
            }
        }
        return params;
    }

    private void report(Context context, String eventId, long value, Object... values) {
        // Without a context nothing is sent. end has already removed its start time by then.
        if (context == null) {
            return;
        }
        StatReporter.report(context, value, buildParams(eventId, values), null);
    }
}
