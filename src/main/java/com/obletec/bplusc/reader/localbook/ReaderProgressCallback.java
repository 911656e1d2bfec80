package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.ProgressCallback;

/**
 * The progress panel's chapter buttons and progress bar move the reader.
 */
class ReaderProgressCallback implements ProgressCallback {

    final LocalBookReader reader;

    ReaderProgressCallback(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void gotoPrevChapter() {
        reader.turnToPrevChapter();
    }

    @Override
    public void gotoNextChapter() {
        reader.turnToNextChapter();
    }

    @Override
    public void gotoProgress(int percent) {
        // The percent goes to the reader unchanged.
        reader.jumpToPageAnimated(percent);
    }
}
