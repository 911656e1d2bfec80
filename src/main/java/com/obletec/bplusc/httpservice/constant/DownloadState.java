package com.obletec.bplusc.httpservice.constant;

/**
 * State of a download. The ordinal is what the download table stores in its "type" column and
 * what DownloadData.status holds: 0 waiting, 1 paused, 2 downloading, 3 finished, 4 failed,
 * 6 storage full (the values the SQL selections and DownloadProgressReceiver test).
 */
public enum DownloadState
{
    /**
     * Ordinals are stored, so the constants must keep their order; new states go at the end.
     */
    DOWNLOAD_WAIT,
    DOWNLOAD_PAUSE,
    DOWNLOAD_STARTING,
    DOWNLOAD_FINISH,
    DOWNLOAD_FAIL,
    /** Unused; holds ordinal 5 so that storage full keeps the stored value 6. */
    DOWNLOAD_RESERVED,
    DOWNLOAD_ERROR_SDCARD_FULL
}
