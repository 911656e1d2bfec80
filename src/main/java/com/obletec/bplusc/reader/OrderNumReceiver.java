package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The reader was left at chapter ORDER_NUM: when the list shows again it reloads the page of
 * 100 chapters that holds that chapter.
 */
class OrderNumReceiver extends BroadcastReceiver {
    final BookChapterList chapterList;

    OrderNumReceiver(BookChapterList chapterList) {
        this.chapterList = chapterList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int orderNum;
        // The extra may arrive as a number or as text, so it is parsed from its text form.
        Object extra = intent.getExtras() == null ? null : intent.getExtras().get("ORDER_NUM");
        try {
            orderNum = extra == null ? -1 : Integer.parseInt(String.valueOf(extra).trim());
        } catch (NumberFormatException e) {
            orderNum = -1;
        }
        // A missing or unparsable value, or one below 1, leaves the list unchanged.
        if (orderNum < 1) {
            return;
        }
        // With pageSize 100, chapter 250 gives (249)/100+1 = 3, and chapter 100 gives 1. pageSize
        // must be positive.
        int page = (orderNum - 1) / chapterList.pageSize + 1;
        // On the same page nothing reloads, and lastPage is kept.
        if (page != chapterList.currentPage) {
            chapterList.lastPage = chapterList.currentPage;
            chapterList.currentPage = page;
            chapterList.needUpdate = true;
            chapterList.resumeReload = true;
        }
    }
}
