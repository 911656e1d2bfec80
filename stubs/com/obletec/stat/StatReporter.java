// Stand-in for the statistics SDK (com.obletec.stat, also imported as com.obletec.analytics):
// records the settings and values it is given in memory and answers the callback; it sends
// nothing anywhere.
package com.obletec.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obletec.stat.callback.StatCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatReporter {

    /** One reported value with its parameters. */
    public static final class Record {
        public final long value;
        public final Map<String, Object> params;
        public final long time;

        Record(long value, Map<String, Object> params, long time) {
            this.value = value;
            this.params = params;
            this.time = time;
        }
    }

    private static String channelId;
    private static String clientVersion;
    private static String deviceInfo;
    private static String token;
    private static boolean initialized;
    private static boolean started;
    private static final List<Record> records = new ArrayList<Record>();

    private StatReporter() {
    }

    public static synchronized void setChannelId(String id) {
        channelId = id;
    }

    public static synchronized void setClientVersion(String version) {
        clientVersion = version;
    }

    public static synchronized void setDeviceInfo(String info) {
        deviceInfo = info;
    }

    public static synchronized void setToken(String t) {
        token = t;
    }

    public static synchronized void init() {
        initialized = true;
    }

    public static synchronized void start(Context context) {
        started = true;
    }

    /**
     * Records the value with a copy of its parameters (plus the channel, version, device and
     * token set before) and answers the callback on the main thread with 0.
     */
    public static void report(Context context, long value, Map params, final StatCallback callback) {
        Map<String, Object> copy = new HashMap<String, Object>();
        if (params != null) {
            for (Object key : params.keySet()) {
                copy.put(String.valueOf(key), params.get(key));
            }
        }
        synchronized (StatReporter.class) {
            copy.put("channelId", channelId);
            copy.put("clientVersion", clientVersion);
            copy.put("deviceInfo", deviceInfo);
            copy.put("token", token);
            records.add(new Record(value, copy, System.currentTimeMillis()));
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(0);
                }
            });
        }
    }

    /** The values recorded so far, oldest first. */
    public static synchronized List<Record> getRecords() {
        return new ArrayList<Record>(records);
    }
}
