package com.obletec.bplusc.reader.book;

/**
 * Where a laid-out page starts: its character offset in the chapter, its offset in the laid-out
 * document, and how many characters it holds. The reader keeps one per page in its page cache,
 * keyed "chapterId_pageIndex", to lay the same page out again.
 */
public class PagePosition {
    /**
     * All three are fixed at construction; a page laid out again needs a new PagePosition.
     */
    private final int charOffset;
    private final int pageOffset;
    private final int count;

    public PagePosition(int charOffset, int pageOffset, int count) {
        this.charOffset = charOffset;
        this.pageOffset = pageOffset;
        this.count = count;
    }

    public int getCharOffset() {
        return charOffset;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public int getCount() {
        return count;
    }
}
