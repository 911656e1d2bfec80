package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/** The answer to adding a bookmark: the id of the bookmark (the new one, or the one in the way). */
public class AddUserBookMarkRsp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String bookmarkId;

    public AddUserBookMarkRsp(String bookmarkId)
    {
        this.bookmarkId = bookmarkId;
    }

    public String getBookmarkId()
    {
        return bookmarkId;
    }

    public void release()
    {
        // After this call, getBookmarkId returns null.
        bookmarkId = null;
    }
}
