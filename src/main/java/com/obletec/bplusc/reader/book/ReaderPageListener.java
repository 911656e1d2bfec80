package com.obletec.bplusc.reader.book;

/**
 * Told by UserDefinedFormatView when a spacing slider is let go: type 0 line spacing, 1 paragraph
 * spacing, 2 top/bottom margin, 3 left/right margin, with the spacing it now stands for.
 */
public interface ReaderPageListener {
    /**
     * space is the value the slider now stands for, not its raw position.
     */
    void onSpaceChanged(int type, float space);
}
