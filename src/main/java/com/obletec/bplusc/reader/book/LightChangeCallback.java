package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.widget.ReaderWidgetListener;

/**
 * Brightness panel: the slider position becomes the window brightness.
 */
final class LightChangeCallback implements ReaderWidgetListener {
    final BookReader reader;

    LightChangeCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onScrollChanged(int value, int unused) {
        // Only the first value sets the brightness; the widget's second value is ignored.
        reader.setBrightness(value);
    }
}
