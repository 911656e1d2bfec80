package com.obletec.bplusc.database.model;

import java.io.Serializable;

/** One book of the shelf as the cloud backup uploads it. */
public class BookRecord implements Serializable {

    /**
     * Changing this value makes records serialized with the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String contentId;
    public String contentName;
    public String chapterId;
    public String folderId;
    public String folderName;
    public String folderLastTime;
    public String fascicleIds;
    public String timeStamp;
    public int position;
    public int isFascicle;
    public int onlineOrDownload;
    public int bookType;
}
