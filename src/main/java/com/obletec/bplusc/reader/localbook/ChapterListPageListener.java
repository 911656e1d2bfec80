package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.SettingsReceiver;

/**
 * The chapter-list slide of the reader's main view: when it moves, an open tools panel closes;
 * when the finger is lifted, a flip touch that started under it is dropped.
 */
class ChapterListPageListener implements SettingsReceiver {

    final LocalBookReader reader;

    ChapterListPageListener(LocalBookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onStateChanged(int state) {
        // Any state change closes a showing panel, so no panel stays over the sliding page.
        if (reader.toolsBar != null && reader.toolsBar.hasPanelShowing()) {
            reader.toolsBar.dismissPopupsAndPanel();
        }
    }

    @Override
    public void onTouchReleased() {
        if (reader.pageContent != null) {
            // Clears the flip touch begun under the list, so the release does not turn a page.
            reader.pageContent.resetTouchState();
        }
    }
}
