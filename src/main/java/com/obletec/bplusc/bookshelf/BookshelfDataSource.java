package com.obletec.bplusc.bookshelf;

import java.util.List;

/**
 * Supplies the cells of a shelf view.
 */
public interface BookshelfDataSource
{
    List loadItems();
}
