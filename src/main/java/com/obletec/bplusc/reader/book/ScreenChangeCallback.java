package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.reader.SettingsReceiver;

/**
 * The chapter-list slide of the bottom layout: when it moves, an open tools panel closes; when the
 * finger is lifted, a flip touch that started under it is dropped.
 */
final class ScreenChangeCallback implements SettingsReceiver {
    final BookReader reader;

    ScreenChangeCallback(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onStateChanged(int state) {
        // Any state change closes the panel; the state value itself is not checked.
        if (reader.toolsBar != null) {
            reader.toolsBar.dismissPopupsAndPanel();
        }
    }

    @Override
    public void onTouchReleased() {
        // Null until the flip widget exists; once it exists, the touch that started under the
        // slide is reset.
        if (reader.pageFlipWidget != null) {
            reader.pageFlipWidget.resetTouchState();
        }
    }
}
