package com.obletec.bplusc.bookshelf;

/**
 * The row view of one shelf list row (three cells).
 */
class RowViewHolder
{
    final BookShelfListViewAdapter adapter;

    /**
     * The constructor does not set this; it stays null until the adapter assigns it.
     */
    BookListItemLayout rowLayout;

    RowViewHolder(BookShelfListViewAdapter adapter)
    {
        this.adapter = adapter;
    }
}
