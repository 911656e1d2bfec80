package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ReaderExitHint;

/**
 * "Finish reading" on the end-of-book dialog: the exit hint follows (rate, comment, follow the
 * book's updates or quit) unless the user chose not to see it again, and then the order count is
 * reported and the reader closes.
 */
final class FinishReadingClickListener implements View.OnClickListener {
    final BookReader reader;

    FinishReadingClickListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.finishDialog.dismiss();
        // Mode 0 is MODE_PRIVATE. The flag defaults to false, so the hint is shown until the flag
        // is set.
        if (reader.getSharedPreferences("readonline_hint", 0).getBoolean("not_show_again", false)) {
            reader.broadcastOrderNum();
        } else {
            // In this branch the reader stays open under the hint page.
            reader.startActivity(new Intent(reader, ReaderExitHint.class).putExtra("CONTENT_ID_TAG", BookReader.contentId));
        }
    }
}
