package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.view.View;

/**
 * The "more settings" row of the display settings panel opens ReaderSettingMoreActivity.
 */
class MoreLayoutClickListener implements View.OnClickListener {
    final ReaderDisplaySettingView view;

    MoreLayoutClickListener(ReaderDisplaySettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // view.context must be an Activity; a plain Context needs FLAG_ACTIVITY_NEW_TASK to start
        // an activity.
        view.context.startActivity(new Intent(view.context, ReaderSettingMoreActivity.class));
    }
}
