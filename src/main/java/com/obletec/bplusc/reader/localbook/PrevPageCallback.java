package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.page.TextPage;
import com.neusoft.html.ParagraphCallback;
import com.neusoft.html.ParagraphData;

/**
 * Gives the layout the paragraphs before the provider's read offset while a previous page fills
 * backward, down to the start of the current chapter.
 */
class PrevPageCallback implements ParagraphCallback {

    final PageDataProvider owner;

    PrevPageCallback(PageDataProvider owner) {
        this.owner = owner;
    }

    @Override
    public ParagraphData nextParagraph() {
        // Stops at the chapter start: an offset at or below baseOffset gives null. With no current
        // chapter it gives nothing.
        if (owner.bookParser == null || owner.currentChapter == null
                || owner.readOffset <= owner.currentChapter.baseOffset) {
            return null;
        }
        TextPage page = owner.bookParser.readPage(owner.readOffset, false);
        if (page != null) {
            // Reading backward, the offset moves to the start of the page read.
            owner.readOffset = page.getStartOffset();
        }
        return page;
    }
}
