package com.obletec.bplusc.database.model;

import com.obletec.bplusc.httpservice.constant.RequestType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the download/shelf table (a book, a chapter, a fascicle set or a plugin being
 * downloaded), handed between the download service, the queues and the shelf. Serializable to
 * travel in Bundles, Cloneable so that a queue works on its own copy.
 */
public class DownloadData implements Serializable, Cloneable {

    /**
     * Instances travel in Bundles. Changing this value makes copies serialized with the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String authorName;
    public String bigCover;
    public String bigLogo;
    public String bookDesc;
    public String bookName;
    public String bookmarkId;
    public String cachePath;
    public String cartoonProgress;
    public String catalogId;
    public String categoryType;
    public String chapterContentId;
    public String chapterHref;
    public String chapterId;
    public String chapterName;
    public String chapterNum;
    public int chargeMode;
    public String chargeModeType;
    public String contentId;
    public String contentName;
    public String contentType;
    public String couponInfo;
    public String coverPathCache;
    public String coverUrl;
    public String description;
    public String detail;
    public String displayCount;
    public String displayName;
    public String downloadName;
    public String extension;
    public String extraData;
    public String extraInfo;
    /** The item's local file (book, chapter, plugin package). */
    public String filePath;
    public String firstChapterId;
    public String flag;
    public String folderId;
    public String format;
    public String formattedProgress;
    public String gzFlag;
    public String imageUrl;
    public String initial;
    public String localCoverPath;
    public String metaInfo;
    public String name;
    public String origin;
    public String payType;
    public String pluginId;
    public String presetPath;
    public String presetValue;
    public String productId;
    public String progress;
    public String propertyId;
    public String purchaseProductId;
    public int readProgress;
    public String recordId;
    public String recordKey;
    public String recordType;
    public String showName;
    public String sizeText;
    public String smallLogo;
    public String sourcePath;
    public String sourceTag;
    public String spId;
    public String speed;
    public String storagePath;
    public String summary;
    public String tag;
    public String taskCount;
    public String textProgress;
    /**
     * This is a long here, while BookRecord and BookRecord2 hold timeStamp as a String.
     */
    public long timeStamp;
    public String title;
    public String totalSize;
    public String tradeId;
    public String transactionId;
    public String url;
    public String version;
    public int bookType;
    public int chapterCount;
    public int dbId;
    public int downloadId;
    /** Bytes downloaded so far (the whole file once finished). */
    public int downloadedSize;
    /** Not 0 once the portal has ordered the download: the queue then asks for its licence. */
    public int downloadProcess;
    public int downloadSource;
    public String fasciculeStatus;
    public int id;
    public boolean isFascicle;
    public int lastChapterOrder;
    public int notifyId;
    public int offset;
    public int playTime;
    public int pluginType;
    public int position;
    public int readFlag;
    public int readPosition;
    public int sourceType;
    /** DownloadState ordinal (the type column of the download table). */
    public int status;
    public int syncStatus;
    public long completeTime;
    public long createTime;
    public long downloadTime;
    public long duration;
    public long durationSeconds;
    public long endTime;
    public long finishTime;
    public long startTime;
    public long time;
    public long updateTime;
    public boolean authorized;
    public boolean autoDownload;
    public boolean batchDownload;
    public boolean downloadStarted;
    public boolean hasError;
    public boolean hideProgress;
    public boolean idle;
    public boolean isBatch;
    public boolean isBatchRefresh;
    public boolean isBatchSummary;
    public boolean isDownloading;
    public String isFinish;
    public boolean isFirst;
    public boolean isMagazine;
    public boolean isMultiBooks;
    public boolean isOrdered;
    public boolean isProgressStart;
    public boolean isReservable;
    public boolean isReserved;
    public String isSerial;
    public boolean noSpace;
    /**
     * This is the only boolean that defaults to true. Every other boolean starts false.
     */
    public boolean noticeEnabled = true;
    public boolean notifyRefresh;
    public boolean partialDownload;
    public boolean paused;
    public boolean refreshNotification;
    public boolean resumable;
    public boolean resumePending;
    public boolean showNotification;
    public boolean showProgress;
    public boolean useContentName;
    /** The cover is in the image cache; the cover bytes of a local book. */
    public boolean cached;
    /**
     * Shared, not copied, by clone.
     */
    public byte[] coverData;
    /** Shelf badges: update (1), stolen (1), present ("1"); reading progress text and percent. */
    public int updateFlag;
    public int stealFlag;
    public String presentFlag;
    public String progressDesc;
    public String readPercent;
    public boolean isOfflineDownload;
    /** End the app once this download (the last one) is done. */
    public boolean stopAppWhenDone;
    public boolean isLocal;
    public boolean isPlaceholder;
    public boolean shouldNotify;
    public String bookInfo;
    public String chapterInfo;

    /** The fascicles (volumes) of a fascicle download. */
    public List<DownloadFascicle> fascicles = new ArrayList<DownloadFascicle>();
    /** Chapter ids still to fetch. */
    public List<String> pendingChapters;
    public RequestType requestType;

    /**
     * This is a shallow copy. Strings, numbers, coverData and requestType are shared with the
     * original. Only the two lists are new, so a queue can add or remove items without touching
     * the other copy.
     */
    @Override
    public DownloadData clone() throws CloneNotSupportedException {
        try {
            DownloadData copy = (DownloadData) super.clone();
            // The new list holds the same DownloadFascicle objects, so a change to one fascicle
            // shows in both copies. A null list stays null.
            copy.fascicles = fascicles == null ? null : new ArrayList<DownloadFascicle>(fascicles);
            copy.pendingChapters = pendingChapters == null ? null : new ArrayList<String>(pendingChapters);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
