package com.obletec.bplusc.reader.localbook;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.reader.parse.Chapter;

/**
 * A tap on a chapter row marks it and tells the block's listener.
 */
class BlockItemClickListener implements AdapterView.OnItemClickListener {

    final LocalBookChapterListBlock owner;

    BlockItemClickListener(LocalBookChapterListBlock owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no chapter list, or a position outside it, the tap does nothing.
        if (owner.chapters == null || position < 0 || position >= owner.chapters.size()) {
            return;
        }
        Chapter chapter = (Chapter) owner.chapters.get(position);
        // The row is marked first, then reported. With no listener, only the mark changes.
        owner.setSelectedChapter(chapter);
        if (owner.listener != null) {
            owner.listener.onChapterSelected(chapter);
        }
    }
}
