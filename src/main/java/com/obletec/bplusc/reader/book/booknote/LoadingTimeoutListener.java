package com.obletec.bplusc.reader.book.booknote;

import com.obletec.bplusc.view.TimeoutListener;

/**
 * When the loading dialog times out, the screen drops its loading state so the user can save again.
 */
class LoadingTimeoutListener implements TimeoutListener {
    final BookNoteEditActivity activity;

    LoadingTimeoutListener(BookNoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeout() {
        // This clears only the loading state; it does not stop the request itself.
        activity.hideLoading();
    }
}
