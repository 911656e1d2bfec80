package com.obletec.bplusc.reader;

/**
 * The reader's listener handed to the read-aloud panel (TTSMoreView.setReaderListener).
 */
public interface ReaderListener {
}
