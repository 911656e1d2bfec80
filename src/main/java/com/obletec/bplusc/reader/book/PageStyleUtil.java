package com.obletec.bplusc.reader.book;

/**
 * Checks on the reader's page styles.
 */
public final class PageStyleUtil {
    private PageStyleUtil() {
    }

    /** A theme index is valid when the theme colour tables have an entry for it (0..5, 5 night). */
    public static boolean isValidTheme(int theme) {
        // Bound by the table length, so adding a theme colour widens the valid range.
        return theme >= 0 && theme < ReaderThemeResources.bgColorsA.length;
    }
}
