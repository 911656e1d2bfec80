package com.obletec.bplusc.reader.widget;

/**
 * Told when a reader panel's slider moved (the brightness value, or the position of the bar).
 */
public interface ReaderWidgetListener {

    /**
     * The indicator bar's listeners always pass 0 for extra.
     */
    void onScrollChanged(int value, int extra);
}
