package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * Previous / next chapter buttons of the progress panel (the tag tells which).
 */
class ButtonClickListener implements View.OnClickListener {
    final ReaderProgressView view;

    ButtonClickListener(ReaderProgressView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.progressCallback == null) {
            return;
        }
        // Tags are compared by identity, so they must be the ReaderAction constants themselves;
        // any other tag does nothing.
        if (v.getTag() == ReaderAction.PREBUTTON) {
            view.progressCallback.gotoPrevChapter();
        } else if (v.getTag() == ReaderAction.NEXTBUTTON) {
            view.progressCallback.gotoNextChapter();
        }
    }
}
