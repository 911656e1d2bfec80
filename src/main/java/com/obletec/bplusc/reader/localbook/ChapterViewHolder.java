package com.obletec.bplusc.reader.localbook;

import android.widget.TextView;

/**
 * The views of one chapter row of a LocalBookChapterListBlock.
 */
class ChapterViewHolder {

    /**
     * The block whose list this row belongs to.
     */
    final LocalBookChapterListBlock block;

    TextView titleView;

    TextView timeView;

    ChapterViewHolder(LocalBookChapterListBlock block) {
        this.block = block;
    }
}
