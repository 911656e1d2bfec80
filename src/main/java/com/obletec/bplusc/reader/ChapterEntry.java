package com.obletec.bplusc.reader;

/**
 * One row of a chapter list. The type tells the row's kind: 0 title, 1 latest chapter, 2 volume
 * title, 3 chapter, 4 and 5 "more chapters" blocks.
 */
public class ChapterEntry {

    protected int type;
    protected String name;
    /**
     * The constructor leaves id unset, so getId returns null unless a subclass assigns it.
     */
    protected String id;

    public ChapterEntry(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
