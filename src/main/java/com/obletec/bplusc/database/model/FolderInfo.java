package com.obletec.bplusc.database.model;

import java.io.Serializable;

/** A shelf folder: its id, name and times (ms). */
public class FolderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    /**
     * Both times are milliseconds and 0 until set.
     */
    public long createTime;
    public long updateTime;
}
