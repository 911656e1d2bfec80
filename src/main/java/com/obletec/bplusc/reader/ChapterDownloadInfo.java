package com.obletec.bplusc.reader;

/**
 * One chapter picked for download from a chapter list: the chapter, its book and where and how it
 * is to be downloaded.
 */
public class ChapterDownloadInfo {

    /**
     * ChapterDownloadSelector tells entries apart by this id alone. Two entries with equal ids, or
     * both null, count as one chapter.
     */
    public String chapterId;
    public String chapterName;
    public String chapterSize;
    public String fileSize;
    public int chapterIndex;
    public String contentId;
    /**
     * getContentName falls back to bookName only when this is null. An empty name is returned as
     * it is.
     */
    public String contentName;
    public String bookName;
    public String authorName;
    public String bigLogo;
    public boolean oldLogo;
    public String bookType;
    public String bookStatus;
    public String chargeMode;
    public String savePath;
    public String downloadUrl;
    public int type;
    public int downloadType;
    /**
     * Starts at 0, which is DownloadStatus.STATUS_NONE, so a new entry reads as not queued.
     */
    public int status;
    public boolean selected;

    /**
     * The fields are public as well. Every setter only assigns, so writing a field directly has
     * the same effect.
     */
    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public void setChapterSize(String chapterSize) { this.chapterSize = chapterSize; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    /** The book's name: the name the download record is listed under. */
    public String getContentName() { return contentName != null ? contentName : bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public String getBigLogo() { return bigLogo; }
    public void setBigLogo(String bigLogo) { this.bigLogo = bigLogo; }
    public void setOldLogo(boolean oldLogo) { this.oldLogo = oldLogo; }
    public void setBookType(String bookType) { this.bookType = bookType; }
    public void setBookStatus(String bookStatus) { this.bookStatus = bookStatus; }
    public String getChargeMode() { return chargeMode; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public void setType(int type) { this.type = type; }
    public void setDownloadType(int downloadType) { this.downloadType = downloadType; }
    public void setStatus(int status) { this.status = status; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
