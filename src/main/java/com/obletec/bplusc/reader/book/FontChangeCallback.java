package com.obletec.bplusc.reader.book;

/**
 * Font listener of the reader; nothing reports through it.
 */
final class FontChangeCallback implements FontChangeListener {
    final BookReader reader;

    /**
     * Holds the reader only; the listener interface has no calls to implement.
     */
    FontChangeCallback(BookReader reader) {
        this.reader = reader;
    }
}
