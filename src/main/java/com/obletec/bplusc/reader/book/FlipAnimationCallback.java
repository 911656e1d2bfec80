package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.widget.FlipAnimationListener;

/**
 * Listener of the book-opening animation layer; the layer reports nothing through it.
 */
final class FlipAnimationCallback implements FlipAnimationListener {
    /**
     * Holds the reader only; this class adds no behaviour.
     */
    final BookReader reader;

    FlipAnimationCallback(BookReader reader) {
        this.reader = reader;
    }
}
