// Stand-in for iFlytek TTS (com.iflytek.cloud.util.ResourceUtil): builds the resource path value
// that the synthesizer's "tts_res_path" parameter takes.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, res, path
    }

    /** "<type>|<path>", e.g. "path|/sdcard/TTS/Resource.irf". */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type.name() + "|" + path;
    }
}
