package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * The catalogue button of the toolbar (tag CHAPTERANDBOOKMARK) is passed to the reader like the
 * bottom-bar buttons, and as a toggle, where the online reader's listener opens the catalogue.
 */
class CatalogClickListener implements View.OnClickListener {
    final ReaderToolsBar bar;

    CatalogClickListener(ReaderToolsBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        if (bar.visibilityListener != null && v.getTag() instanceof ReaderAction) {
            bar.visibilityListener.onButtonClick((ReaderAction) v.getTag());
            // Both calls go out on each click; the selected state is passed as it is and is not
            // flipped here.
            bar.visibilityListener.onButtonToggle((ReaderAction) v.getTag(), v.isSelected());
        }
    }
}
