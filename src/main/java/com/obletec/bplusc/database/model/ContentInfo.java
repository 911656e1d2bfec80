package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * A book as the shelf, the reading history and the cloud bookmark lists show it: ids, name,
 * type, covers, and the reading position ({@link #bookmark}).
 */
public class ContentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A reading position in a book. */
    public static class Bookmark implements Serializable {
        private static final long serialVersionUID = 1L;
        public String bookmarkId;
        public String chapterId;
        public String chapterName;
        public int chapterIndex;
        public int position;
        public int bookType;
        public int isSteal;
        public int playTime;
        public int readPosition;
        /** Time of the bookmark as the server sends it. */
        public String time;
        /** Time of the last change, "yyyy/MM/dd HH:mm:ss". */
        public String updateTime;
    }

    public String contentId;
    public String contentName;
    public String contentType;
    public String author;
    public String authorName;
    public String description;
    public String bigLogo;
    public String bigLogoPath;
    public String bigLogoUrl;
    public String logoUrl;
    public String imageUrl;
    public String backupImageUrl;
    public String coverUrl;
    public String coverPath;
    public String folderId;
    public String path;
    public String sourcePath;
    public String source;
    public String url;
    public int bookType;
    public int downloadState;
    public int isUpdate;
    public int newFlag;
    public int status;
    /**
     * The bookmark is final and created with the object, so it is never null. Callers fill in its
     * fields rather than replacing it. It is serialized together with its owner.
     */
    public final Bookmark bookmark = new Bookmark();

    /**
     * Returns the description field itself, which is null until set.
     */
    public String getDesc() {
        return description;
    }
}
