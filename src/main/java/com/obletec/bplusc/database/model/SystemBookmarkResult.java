package com.obletec.bplusc.database.model;

/** The system bookmarks of the authenticate answer: a {@link BookmarkList}. */
public class SystemBookmarkResult extends BookmarkList {
    /**
     * Adds no fields or methods to BookmarkList.
     */
    private static final long serialVersionUID = 1L;
}
