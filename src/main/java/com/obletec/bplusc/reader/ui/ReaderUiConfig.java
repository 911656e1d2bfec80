package com.obletec.bplusc.reader.ui;

import android.content.Context;

/**
 * The reader screens' shared UI set-up: the themed colour and drawable lookup is bound to the
 * application context.
 */
public class ReaderUiConfig {

    /**
     * Call this before any reader screen looks up themed colours or drawables.
     */
    public static void init(Context context) {
        ColorUtil.init(context);
    }
}
