package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.page.TextPage;
import com.obletec.bplusc.reader.parse.Chapter;
import com.neusoft.html.ParagraphCallback;
import com.neusoft.html.ParagraphData;

/**
 * Gives the layout the paragraphs after the provider's read offset while the page after a given
 * page of a chapter fills, up to that chapter's end.
 */
class ChapterPageCallback implements ParagraphCallback {

    final PageDataProvider owner;

    final Chapter chapter;

    ChapterPageCallback(PageDataProvider owner, Chapter chapter) {
        this.owner = owner;
        this.chapter = chapter;
    }

    @Override
    public ParagraphData nextParagraph() {
        if (owner.bookParser == null) {
            return null;
        }
        // Chapter ends count only once chapters are parsed. Base 1000 with length 500 stops at
        // offset 1500.
        if (owner.parsed && chapter != null && owner.readOffset >= chapter.baseOffset + chapter.length) {
            return null;
        }
        TextPage page = owner.bookParser.readPage(owner.readOffset, true);
        if (page != null) {
            // The offset moves just past the page read, so the next call continues from there.
            owner.readOffset = page.getStartOffset() + page.getLength();
        }
        // A null page ends the fill and leaves the offset unchanged.
        return page;
    }
}
