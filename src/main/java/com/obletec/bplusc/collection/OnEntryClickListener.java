package com.obletec.bplusc.collection;

/**
 * Told when a book of the collection list is tapped.
 */
interface OnEntryClickListener
{
    /**
     * entry is the tapped book as held by the list.
     */
    void onEntryClick(BookEntry entry);
}
