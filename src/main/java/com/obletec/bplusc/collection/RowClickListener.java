package com.obletec.bplusc.collection;

/**
 * A tapped book opens in the reader, with its record as now stored.
 */
class RowClickListener implements OnEntryClickListener
{
    final CollectionListActivity activity;

    RowClickListener(CollectionListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onEntryClick(BookEntry entry)
    {
        // The stored record is preferred; when none is found, the tapped entry opens as shown.
        BookEntry stored = activity.findBookById(entry);
        activity.openBookReader(stored != null ? stored : entry);
    }
}
