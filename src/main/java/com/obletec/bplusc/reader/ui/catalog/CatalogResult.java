package com.obletec.bplusc.reader.ui.catalog;

import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.util.ArrayList;

/**
 * A parsed chapter catalogue page: the total count and the catalogue entries of the answer.
 */
public class CatalogResult {

    private final int totalCount;
    private final ArrayList<ResponseNode> entries;

    public CatalogResult(int totalCount, ArrayList<ResponseNode> entries) {
        this.totalCount = totalCount;
        // A null list becomes an empty one, so callers can iterate the entries without a null
        // check.
        this.entries = entries == null ? new ArrayList<ResponseNode>() : entries;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The list itself is returned, not a copy, so a change to it changes this result.
     */
    public ArrayList<ResponseNode> getEntries() {
        return entries;
    }
}
