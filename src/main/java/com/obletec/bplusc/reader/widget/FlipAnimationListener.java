package com.obletec.bplusc.reader.widget;

/**
 * The listener the reader hands to its book-opening animation layer.
 */
public interface FlipAnimationListener {
}
