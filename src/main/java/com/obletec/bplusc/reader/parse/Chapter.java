package com.obletec.bplusc.reader.parse;

/**
 * One table-of-contents entry of a local book. txt and umd chapters are found by their byte
 * offset in the text (chapterOffset); epub chapters by the href of their XHTML file. length is
 * the chapter's text length in the parser's bytes, baseOffset where the parser reads it from.
 */
public class Chapter {

    public String href;

    public String title;

    public String id;

    public long chapterOffset;

    public long length;

    public long baseOffset;

    /**
     * next and prev link the chapters and stay null until set.
     */
    private Chapter next;

    private Chapter prev;

    public Chapter(String title, String href) {
        this.title = title;
        this.href = href;
    }

    /**
     * href stays null for offset chapters, and the other constructor leaves chapterOffset at 0.
     */
    public Chapter(String title, long chapterOffset) {
        this.title = title;
        this.chapterOffset = chapterOffset;
    }

    public Chapter getNext() {
        return next;
    }

    public void setNext(Chapter next) {
        this.next = next;
    }

    public Chapter getPrev() {
        return prev;
    }

    public void setPrev(Chapter prev) {
        this.prev = prev;
    }
}
