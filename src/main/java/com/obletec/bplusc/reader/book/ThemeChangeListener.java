package com.obletec.bplusc.reader.book;

/**
 * Listener type of the reader's theme field; it has no calls.
 */
interface ThemeChangeListener {
}
