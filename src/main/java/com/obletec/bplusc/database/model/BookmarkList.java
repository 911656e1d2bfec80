package com.obletec.bplusc.database.model;

import java.util.ArrayList;

/** A list of {@link ContentInfo} (shelf books or bookmarks) with the server's total count. */
public class BookmarkList extends ArrayList<ContentInfo> {

    private static final long serialVersionUID = 1L;

    public int totalRecordCount;
    public String userId;

    /**
     * This is the same as add. It leaves totalRecordCount unchanged, so that count can differ from
     * size().
     */
    public void addContentInfo(ContentInfo info) {
        add(info);
    }
}
