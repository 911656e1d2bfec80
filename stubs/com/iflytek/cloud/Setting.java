// Stand-in for iFlytek TTS (com.iflytek.cloud.*): global SDK settings.
package com.iflytek.cloud;

public class Setting {

    private static boolean locationEnable = true;

    public static synchronized void setLocationEnable(boolean enable) {
        locationEnable = enable;
    }

    public static synchronized boolean getLocationEnable() {
        return locationEnable;
    }
}
