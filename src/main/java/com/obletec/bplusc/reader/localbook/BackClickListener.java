package com.obletec.bplusc.reader.localbook;

import android.view.View;

/**
 * The chapter list's back button: slides back to the reading page.
 */
class BackClickListener implements View.OnClickListener {

    final LocalBookChapterList owner;

    BackClickListener(LocalBookChapterList owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Only a LocalBookReader context reacts. Any other context ignores the click.
        if (owner.mContext instanceof LocalBookReader) {
            ((LocalBookReader) owner.mContext).scrollLayout.snapToEnd();
        }
    }
}
