package com.obletec.bplusc.reader.book;

/**
 * Listener type of the reader's font field; it has no calls.
 */
interface FontChangeListener {
}
