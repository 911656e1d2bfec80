package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.widget.ReaderWidgetListener;

/**
 * Brightness panel: the slider position becomes the window brightness.
 */
class ReaderWidgetHandler implements ReaderWidgetListener {

    final LocalBookReader reader;

    ReaderWidgetHandler(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onScrollChanged(int value, int unused) {
        // The second value is ignored, and only the slider position sets the brightness.
        reader.setBrightness(value);
    }
}
