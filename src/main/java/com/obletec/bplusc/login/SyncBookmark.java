package com.obletec.bplusc.login;

import java.io.Serializable;

/** One local bookmark sent to the portal when the bookmarks are synchronised after a login. */
public class SyncBookmark implements Serializable
{
    /**
     * A fixed id keeps serialized bookmarks readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String contentId;

    public String chapterId;

    public int position;
}
