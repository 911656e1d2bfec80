package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

/**
 * "More" under the notes: the next page of notes.
 */
class MoreClickListener implements View.OnClickListener {
    final MySpaceNoteView view;

    MoreClickListener(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // There is no second request while one runs or when offline, and pageIndex only grows when
        // a request goes out.
        if (view.requesting || !view.checkNetwork()) {
            return;
        }
        view.pendingLoad = true;
        view.firstPageMode = false;
        view.pageIndex++;
        view.requestNotes();
    }
}
