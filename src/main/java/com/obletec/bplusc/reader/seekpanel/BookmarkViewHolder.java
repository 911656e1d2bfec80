package com.obletec.bplusc.reader.seekpanel;

import android.widget.TextView;

/**
 * The views of one bookmark row: its chapter name and its position (or listening time).
 */
class BookmarkViewHolder {
    final BookmarkAdapter adapter;
    /**
     * Both views start null and are set after the holder is made.
     */
    TextView text;
    TextView addTime;

    BookmarkViewHolder(BookmarkAdapter adapter) {
        this.adapter = adapter;
    }
}
