package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.parse.Chapter;

/**
 * Told which chapter was picked in a LocalBookChapterListBlock.
 */
interface ChapterSelectListener {

    /**
     * Called after the row is marked, with a chapter from the block's list.
     */
    void onChapterSelected(Chapter chapter);
}
