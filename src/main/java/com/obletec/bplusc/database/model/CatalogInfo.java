package com.obletec.bplusc.database.model;

import java.io.Serializable;

/** A catalog (channel section) of the authenticate answer. */
public class CatalogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String catalogId;
    public String catalogName;
    public String catalogUrl;
    public String channelId;
    public String image;
    /**
     * The int fields start at 0 until set. The String fields start null.
     */
    public int orderId;
    public int catalogType;
    public int isRecommend;
    public int hasChildCatalog;
}
