package com.obletec.bplusc.reader.ui.share;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the contacts matching the receiver field under it (what 0), or hides the list when
 * nothing matches or the field has changed meanwhile.
 */
class ShareActivityHandler extends Handler {
    final ShareSMSActivity activity;

    ShareActivityHandler(ShareSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other messages, or a screen whose search layout is not built, are ignored.
        if (msg.what != 0 || activity.searchLayout == null) {
            return;
        }
        String keyword = msg.getData().getString("keyword");
        // Results for a keyword the field no longer holds are dropped, so a slow search cannot
        // overwrite a newer one.
        if (keyword == null || !keyword.equals(activity.receiverNumber)) {
            return;
        }
        ArrayList matches = (ArrayList) msg.obj;
        activity.contactsLoaded = true;
        activity.searchAdapter.keyword = keyword;
        activity.searchAdapter.results = matches;
        activity.searchAdapter.notifyDataSetChanged();
        // A null or empty match list hides the list.
        activity.searchLayout.setVisibility(matches == null || matches.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
