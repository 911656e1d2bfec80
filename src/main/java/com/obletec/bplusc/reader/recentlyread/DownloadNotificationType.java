package com.obletec.bplusc.reader.recentlyread;

/**
 * The kinds of download notification. Each kind's ordinal is its notification id, so a kind keeps
 * one notification that later posts replace.
 */
public enum DownloadNotificationType {
    NOTIFICATION_DOWNLOAD,
    /**
     * New kinds go at the end, since reordering would change their notification ids.
     */
    NOTIFICATION_DOWNLOAD_PLUGIN
}
