package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.page.TextPage;
import com.neusoft.html.ParagraphCallback;
import com.neusoft.html.ParagraphData;

/**
 * Gives the layout the paragraphs after the provider's read offset while a next page fills,
 * up to the end of the current chapter once chapters are known.
 */
class NextPageCallback implements ParagraphCallback {

    final PageDataProvider owner;

    NextPageCallback(PageDataProvider owner) {
        this.owner = owner;
    }

    @Override
    public ParagraphData nextParagraph() {
        if (owner.bookParser == null) {
            return null;
        }
        // Until chapters are parsed, nothing stops the fill. Afterwards base 200 plus length 300
        // stops it at 500.
        if (owner.parsed && owner.currentChapter != null
                && owner.readOffset >= owner.currentChapter.baseOffset + owner.currentChapter.length) {
            return null;
        }
        TextPage page = owner.bookParser.readPage(owner.readOffset, true);
        if (page != null) {
            // The offset moves just past the page read.
            owner.readOffset = page.getStartOffset() + page.getLength();
        }
        return page;
    }
}
