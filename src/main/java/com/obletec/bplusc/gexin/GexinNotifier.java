package com.obletec.bplusc.gexin;

import android.content.Context;

import com.obletec.bplusc.util.Logger;

/**
 * Keeps the latest push registration state (state, result code) reported by the push code.
 */
public class GexinNotifier {
    static int lastState = -1;
    static int lastCode = -1;

    public static void show(Context context, int state, int code) {
        lastState = state;
        lastCode = code;
        Logger.debug("GexinNotifier", "push state " + state + " code " + code);
    }
}
