package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.LightChangeListener;

/**
 * Brightness panel listener of the reader; the panel reports nothing through it.
 */
final class LightChangeCallback implements LightChangeListener {
    final BookReader reader;

    LightChangeCallback(BookReader reader) {
        this.reader = reader;
    }
}
