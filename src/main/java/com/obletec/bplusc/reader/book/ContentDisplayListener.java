package com.obletec.bplusc.reader.book;

/**
 * The local reader's listener on its content display view.
 */
public interface ContentDisplayListener {
}
