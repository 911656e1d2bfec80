package com.obletec.bplusc.reader.book;

/**
 * Listener of the subscription manager; the manager reports nothing through it.
 */
final class SubscribeCallback implements SubscribeListener {
    final BookReader reader;

    /**
     * Only keeps the reader, since SubscribeListener declares no methods.
     */
    SubscribeCallback(BookReader reader) {
        this.reader = reader;
    }
}
