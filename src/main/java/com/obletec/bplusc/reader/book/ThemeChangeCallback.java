package com.obletec.bplusc.reader.book;

/**
 * Theme listener of the reader; nothing reports through it.
 */
final class ThemeChangeCallback implements ThemeChangeListener {
    final BookReader reader;

    /**
     * Only keeps the reader, since ThemeChangeListener declares no methods.
     */
    ThemeChangeCallback(BookReader reader) {
        this.reader = reader;
    }
}
