package com.obletec.bplusc.reader.book;

import android.content.Context;

/**
 * Loads the fonts installed on the SD card into the FontManager before the reader's views are
 * built.
 */
final class ReaderFonts {
    static final String FONT_PATH = "/sdcard/com.norvovik.client/Fonts/";

    private ReaderFonts() {
    }

    /**
     * The context is not used; fonts are read only from FONT_PATH.
     */
    static void init(Context context) {
        FontManager.getInstance().loadFonts(FONT_PATH);
    }
}
