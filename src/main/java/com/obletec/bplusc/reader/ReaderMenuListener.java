package com.obletec.bplusc.reader;

/**
 * Told which font or font size button the font panel's user pressed.
 */
public interface ReaderMenuListener {

    /**
     * The action names the font or size button that was pressed.
     */
    void onFontChanged(ReaderAction action);
}
