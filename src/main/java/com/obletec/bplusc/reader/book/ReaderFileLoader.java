package com.obletec.bplusc.reader.book;

/**
 * Loads the book files of a reader; when a file turns out to be broken it posts FileErrorRunnable,
 * which tells the user and closes the reader.
 */
class ReaderFileLoader {
    /**
     * The reader whose book files are loaded and which is closed on error.
     */
    final BookReader reader;

    ReaderFileLoader(BookReader reader) {
        this.reader = reader;
    }
}
