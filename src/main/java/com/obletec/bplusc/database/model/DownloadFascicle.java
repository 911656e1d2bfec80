package com.obletec.bplusc.database.model;

import java.io.Serializable;

/** One fascicle (volume) of a book download: its ids, file, sizes and state. */
public class DownloadFascicle implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String fascicleId;
    public String firstFascicleId;
    public String contentId;
    public String chapterId;
    public String chapterName;
    public String contentName;
    public String filePath;
    public String localPath;
    public String fileSize;
    public String totalSize;
    public String url;
    public String transactionId;
    public String payType;
    public String speed;
    public int downloadedSize;
    public int status;
    public int id;
    public boolean paused;
    /** Where the fascicle came from ("preset" for the bundled books) and its source type. */
    public String origin;
    public int sourceType;

    @Override
    public DownloadFascicle clone() {
        try {
            return (DownloadFascicle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
