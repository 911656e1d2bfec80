/*
 * Runnable that, when run, shows the reader's not-enough-space download string as a toast through
 * AppConfig, using the reader as context.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

/**
 * Shows the not-enough-space message.
 * 
 */
class BookReaderSpaceToast implements Runnable {
    final BookReader reader;

    BookReaderSpaceToast(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        AppConfig.showToast(reader.getString(R.string.download_notenough_space), reader);
    }
}
