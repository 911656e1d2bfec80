package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A chapter download moved on: the ticked chapters whose download finished are marked downloaded,
 * the list shows the marks again and the "select all" label follows.
 */
class ClientDownloadReceiver extends BroadcastReceiver {
    final BookChapterList chapterList;

    ClientDownloadReceiver(BookChapterList chapterList) {
        this.chapterList = chapterList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Before the list layout exists, a broadcast changes nothing.
        if (chapterList.chapterListLayout != null) {
            if (chapterList.downloadSelector != null) {
                // Marks are refreshed only while a download selection exists. The adapter redraw
                // and the label update follow, so they show the new marks.
                chapterList.refreshDownloadState(chapterList.contentId);
            }
            chapterList.chapterListLayout.notifyAdapter();
            chapterList.updateSelectAllTextColor();
        }
    }
}
