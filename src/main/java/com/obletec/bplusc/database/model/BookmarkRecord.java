package com.obletec.bplusc.database.model;

import java.io.Serializable;

/** The reading position stored for a shelf book. */
public class BookmarkRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field, the progress values included, is text and starts null.
     */
    public String contentId;
    public String bookmarkId;
    public String chapterNum;
    public String chapterContentId;
    public String cartoonProgress;
    public String textProgress;
    public String formattedProgress;
}
