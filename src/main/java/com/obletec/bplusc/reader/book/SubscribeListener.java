package com.obletec.bplusc.reader.book;

/**
 * Listener the reader hands to its SubscribeManager; it has no calls.
 */
interface SubscribeListener {
}
