package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * Back button of the settings page: it simply finishes the activity.
 */
class BackClickListener implements View.OnClickListener {
    final ReaderSettingMoreActivity activity;

    BackClickListener(ReaderSettingMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
