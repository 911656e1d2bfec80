package com.obletec.bplusc.reader.book;

import android.view.View;
import android.content.Intent;

/**
 * End-of-book dialog: goes to the home screen and leaves the reader in the background.
 */
final class DesktopClickListener implements View.OnClickListener {
    final BookReader reader;

    DesktopClickListener(BookReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.finishDialog.dismiss();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // The reader is not finished, so it stays on its task's back stack behind the home screen.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reader.startActivity(home);
    }
}
