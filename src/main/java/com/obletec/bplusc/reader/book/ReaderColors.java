package com.obletec.bplusc.reader.book;

import android.content.Context;

/**
 * Default text and background colours of the reader when none is stored: 0 day text, 1 day
 * background, 2 night text, 3 night background, taken from the first (day) and last (night) theme
 * level of ReaderThemeResources.
 */
final class ReaderColors {
    private ReaderColors() {
    }

    /**
     * Any which other than 0, 1 or 2 falls to the night background.
     */
    static int getDefaultColor(Context context, int which) {
        // bgColorsB is read at this same last index, so it needs at least as many entries as
        // bgColorsA.
        int night = ReaderThemeResources.bgColorsA.length - 1;
        switch (which) {
            case 0:
                return ReaderThemeResources.bgColorsB[0];
            case 1:
                return ReaderThemeResources.bgColorsA[0];
            case 2:
                return ReaderThemeResources.bgColorsB[night];
            default:
                return ReaderThemeResources.bgColorsA[night];
        }
    }
}
