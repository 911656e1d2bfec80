package com.obletec.bplusc.reader.book;

/**
 * The local reader's listener on its read-aloud text helper (ReaderBookmarkHelper).
 */
public interface ReaderBookmarkListener {
}
