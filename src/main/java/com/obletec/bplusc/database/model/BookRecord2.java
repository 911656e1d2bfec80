package com.obletec.bplusc.database.model;

import java.io.Serializable;

/** One book of the cloud shelf as the sync answer gives it, and its local match. */
public class BookRecord2 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * String fields start null and int fields start at 0. chapterCount is the only field with a
     * default.
     */
    public String contentId;
    public String contentName;
    public String contentType;
    public String chapterId;
    public String chapterName;
    public String chargeMode;
    public String bigLogo;
    public String smallLogo;
    public String author;
    public String authorName;
    public String description;
    public String detail;
    public String couponInfo;
    public String bookmarkId;
    public String bookmarkType;
    public String readSchedule;
    public String readProgress;
    public String recordId;
    public String recordKey;
    public String tag;
    /** No sync answer names it; DownloadHelper.toDownloadData reads it as a number. */
    public String chapterCount = "0";
    public String suffixName;
    public String fascicleId;
    public String filePath;
    public String folderId;
    public String folderName;
    public String folderLastTime;
    public String isUpdate;
    public String latestChapterId;
    public String latestChapterName;
    public String speaker;
    public String speakerId;
    public String timeStamp;
    public String updateTime;
    public String extraData;
    public int id;
    public int position;
    public int isFascicle;
    public int onlineOrDownload;
    public int downloadState;
    /**
     * This is a boolean here, but DownloadData keeps isSerial as a String, so copying between them
     * needs a conversion.
     */
    public boolean isSerial;
}
