package com.obletec.bplusc.util;

import android.content.Context;
import android.provider.Settings;

import com.obletec.bplusc.settings.AppSettings;

import java.util.UUID;

/** Creates the device id the client sends, once, and keeps it in the preference store. */
public class DeviceUtil {

    public static void initDeviceId(Context context) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // With no ANDROID_ID, or no context, a random UUID is used instead: 32 hex digits without
        // dashes.
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // Every call overwrites the stored id, and a random fallback gives a new one each time.
        AppSettings.setDeviceId(id);
        AppSettings.commit();
    }
}
