package com.obletec.bplusc.reader.book;

/**
 * The local reader's handler of spacing changes.
 */
public interface SpaceChangeListener {
}
