package com.obletec.bplusc.reader.book.chapter;

import android.view.View;

import com.obletec.bplusc.settings.AppSettings;

/**
 * Menu-key menu of the chapter list: action 0 reloads the first page, action 46 switches between
 * day and night mode. The menu closes either way.
 */
class ChapterMenuClickListener implements View.OnClickListener {
    final ChapterListActivity activity;

    ChapterMenuClickListener(ChapterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.menuView != null) {
            activity.menuView.dismiss();
        }
        Object tag = v.getTag();
        int action = tag instanceof Integer ? ((Integer) tag).intValue() : -1;
        switch (action) {
        case 0:
            if (activity.loader != null && !activity.loader.isLoading()) {
                activity.pageIndex = 0;
                activity.loader.loadChapterList(false, 0, activity.pageSize);
            }
            break;
        case 46:
            AppSettings.setNightMode(!AppSettings.isNightMode());
            if (activity.chapterListView != null) {
                activity.chapterListView.notifyDataChanged();
            }
            break;
        default:
            break;
        }
    }
}
