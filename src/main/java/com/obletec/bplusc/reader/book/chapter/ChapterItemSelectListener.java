package com.obletec.bplusc.reader.book.chapter;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.ChapterEntry;

/**
 * A tap on a chapter row (or the latest-chapter row) opens that chapter.
 */
class ChapterItemSelectListener implements AdapterView.OnItemClickListener {
    final ChapterListLayoutCommon layout;

    ChapterItemSelectListener(ChapterListLayoutCommon layout) {
        this.layout = layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ChapterEntry)) {
            return;
        }
        ChapterEntry entry = (ChapterEntry) item;
        if (entry.getType() == 1 || entry.getType() == 3) {
            layout.chapterId = entry.getId();
            layout.openChapter(layout.pageTitle, entry.getName());
        }
    }
}
