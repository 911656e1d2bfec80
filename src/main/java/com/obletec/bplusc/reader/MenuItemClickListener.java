package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.AppSettings;

/**
 * The chapter list's menu (menus 63/64/92): refresh (0) and day/night (46).
 */
class MenuItemClickListener implements View.OnClickListener {
    final BookChapterList chapterList;

    MenuItemClickListener(BookChapterList chapterList) {
        this.chapterList = chapterList;
    }

    @Override
    public void onClick(View v) {
        // The menu closes first, whatever was tapped.
        if (chapterList.popupMenu != null) {
            chapterList.popupMenu.dismiss();
        }
        // Untagged views are ignored. A tag must be a decimal integer, or parseInt throws.
        if (v.getTag() == null) {
            return;
        }
        switch (Integer.parseInt(v.getTag().toString())) {
            case 0:
                chapterList.reloadChapterList();
                break;
            case 46:
                // This is a toggle: the reader colours and the stored flag change together, so
                // isNightMode matches what is shown.
                if (!AppSettings.isNightMode()) {
                    ReaderSettings.getInstance().applyNightMode();
                    AppSettings.setNightMode(true);
                } else {
                    ReaderSettings.getInstance().applyDayMode();
                    AppSettings.setNightMode(false);
                }
                // The layout may not exist yet; when it does, its rows redraw in the new colours.
                if (chapterList.chapterListLayout != null) {
                    chapterList.chapterListLayout.notifyAdapter();
                }
                break;
            default:
                break;
        }
    }
}
