package com.obletec.bplusc.bookshelf;

import java.io.File;
import java.util.Comparator;

/**
 * A folder's entries in name order, ignoring case.
 */
class FileComparator implements Comparator
{
    final LocalFileActivity activity;

    FileComparator(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int compare(Object a, Object b)
    {
        // Entries must be File objects; names that differ only in case compare as equal.
        return ((File) a).getName().compareToIgnoreCase(((File) b).getName());
    }
}
