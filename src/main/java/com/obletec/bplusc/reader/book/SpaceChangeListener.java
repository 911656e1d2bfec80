package com.obletec.bplusc.reader.book;

/**
 * The local reader's handler of spacing changes: the spacing sliders' listener.
 */
public interface SpaceChangeListener extends ReaderPageListener {
}
