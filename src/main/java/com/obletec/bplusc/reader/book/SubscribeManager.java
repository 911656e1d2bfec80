package com.obletec.bplusc.reader.book;

/**
 * Holds the listener the reader registers for chapter subscriptions.
 */
final class SubscribeManager {
    final BookReader reader;
    SubscribeListener listener;

    SubscribeManager(BookReader reader) {
        this.reader = reader;
    }

    /**
     * Replaces any earlier listener; null is stored as given.
     */
    void setSubscribeListener(SubscribeListener listener) {
        this.listener = listener;
    }
}
