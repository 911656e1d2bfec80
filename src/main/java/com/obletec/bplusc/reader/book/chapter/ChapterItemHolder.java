package com.obletec.bplusc.reader.book.chapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.reader.ChapterEntry;

/**
 * Views of one chapter-list row, kept as the row's tag, with the entry it shows.
 */
class ChapterItemHolder {
    final int type;
    TextView text;
    TextView updateTime;
    ImageView newIcon;
    ImageView image;
    ImageView icon;
    View line;
    ChapterEntry entry;

    /**
     * type is fixed for the holder's life.
     */
    ChapterItemHolder(int type) {
        this.type = type;
    }

    /**
     * ChapterItemClickListener reads the entry back, so rebind it whenever a row is reused.
     */
    void bind(ChapterEntry entry) {
        this.entry = entry;
    }
}
