package com.obletec.bplusc.gexin;

import java.io.Serializable;

/**
 * One pushed message: shown on the bookshelf banner and the newspaper view, opened in a web page.
 * Kept in ReadRecordStore.
 */
public class GexinItem implements Serializable {
    /**
     * Fixed so that an item passed as the "GexinItemData" extra can still be read back after
     * fields change.
     */
    private static final long serialVersionUID = 1L;

    public String msgId;
    /** "" divider, "1" big logo, "2" small logo */
    public String type;
    public String title;
    public String subtitle;
    public String summary;
    public String contentId;
    public String recommendType;
    public String imageUrl;
    public String fallbackImageUrl;
    public String uesUrl;
    public String displayType;
    /** "1" once read */
    public String isRead = "0";
    /** time received, ms */
    public long date;
}
