package com.obletec.bplusc.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The collection list: three books a row.
 */
class CollectionAdapter extends BaseAdapter
{
    private final Context context;
    private final List entries;
    private final OnEntryClickListener listener;

    CollectionAdapter(Context context, List entries, OnEntryClickListener listener)
    {
        this.context = context;
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        // Rows round up: 7 books give (7 + 2) / 3 = 3 rows, the last holding one book.
        return (entries.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position)
    {
        // A row's item is its first book.
        return entries.get(position * 3);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a recycled row of the same class is reused; anything else gets a new row.
        CollectionListItemLayout row = convertView instanceof CollectionListItemLayout
                ? (CollectionListItemLayout) convertView : new CollectionListItemLayout(context, listener);
        int first = position * 3;
        // The last row may hold fewer than three books; e.g. with 7 books, row 2 starts at 6 and
        // holds 1.
        int count = Math.min(3, entries.size() - first);
        for (int i = 0; i < count; i++)
        {
            row.bindRow(i, (BookEntry) entries.get(first + i));
        }
        // Cells from count on are hidden, so a reused row shows no stale books.
        row.hideRowsFrom(count);
        return row;
    }
}
