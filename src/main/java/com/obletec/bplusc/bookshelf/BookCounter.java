package com.obletec.bplusc.bookshelf;

import android.content.Context;

/**
 * Counts the books on the shelf, to tell whether the manage and refresh entries apply.
 */
class BookCounter
{
    private Context context;

    BookCounter(Context context)
    {
        this.context = context;
    }

    int getCount()
    {
        // After release the count is always 0.
        if (context == null)
        {
            return 0;
        }
        int count = 0;
        for (Object item : BookshelfDbManager.getInstance(context).getShelfItems(null))
        {
            // Only top-level books count, because folder cells and the empty slot are not
            // BookshelfItem and books filed in folders are not returned as cells.
            if (item instanceof BookshelfItem)
            {
                count++;
            }
        }
        return count;
    }

    void release()
    {
        context = null;
    }
}
