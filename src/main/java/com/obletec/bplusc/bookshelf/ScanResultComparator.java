package com.obletec.bplusc.bookshelf;

import java.util.Comparator;

/**
 * Scan results in file name order, ignoring case.
 */
class ScanResultComparator implements Comparator
{
    final LocalFileActivity activity;

    ScanResultComparator(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int compare(Object a, Object b)
    {
        // Both arguments must be FileItem with a non-null name, or the cast or the call throws.
        return ((FileItem) a).getName().compareToIgnoreCase(((FileItem) b).getName());
    }
}
