// Stand-in for iFlytek TTS (com.iflytek.cloud.*): the SDK's set-up with its "key=value,..."
// parameters (appid, server_url, ...). Nothing is contacted.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechUtility(String paramString) {
        if (paramString != null) {
            for (String pair : paramString.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    public static synchronized SpeechUtility createUtility(Context context, String paramString) {
        utility = new SpeechUtility(paramString);
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public String getParameter(String key) {
        return params.get(key);
    }
}
