package com.obletec.bplusc.reader.book;

/**
 * Where the book being read comes from: fetched chapter by chapter from the portal, a
 * downloaded book file, or a downloaded fascicle on the device.
 */
public enum ContentSource {
    /**
     * The two LOCAL values read files on the device; only ONLINE needs the portal.
     */
    ONLINE, LOCAL_NORMAL, LOCAL_FASCICLE
}
