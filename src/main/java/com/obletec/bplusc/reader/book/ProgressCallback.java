package com.obletec.bplusc.reader.book;

/**
 * The local reader's handler of the progress panel (ReaderProgressView.setProgressCallback).
 */
public interface ProgressCallback extends ReaderProgressListener {
}
