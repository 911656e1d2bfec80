package com.obletec.bplusc.bookshelf;

import java.util.Comparator;

/**
 * Paths in order, ignoring case.
 */
class PathComparator implements Comparator
{
    final LocalFileActivity activity;

    PathComparator(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int compare(Object a, Object b)
    {
        // String.valueOf turns null into "null", so a null entry sorts as that word instead of
        // throwing.
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }
}
