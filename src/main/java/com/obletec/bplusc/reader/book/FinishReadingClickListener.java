package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * "Finish reading" on the end-of-book dialog: reports the order count and closes the reader.
 */
final class FinishReadingClickListener implements View.OnClickListener {
    final BookReader reader;

    FinishReadingClickListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.finishDialog.dismiss();
        reader.broadcastOrderNum();
    }
}
