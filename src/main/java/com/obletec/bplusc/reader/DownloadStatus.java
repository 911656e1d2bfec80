package com.obletec.bplusc.reader;

/**
 * The download state of a chapter picked in a chapter list.
 */
public class DownloadStatus {

    /** Not queued yet. */
    public static final int STATUS_NONE = 0;
}
