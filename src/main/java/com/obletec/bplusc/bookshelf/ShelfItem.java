package com.obletec.bplusc.bookshelf;

/**
 * One cell of the shelf grid. type: 0 book, 1 folder, 2 member entry, 3 empty slot (bookstore
 * shortcut), 4 inactive cell.
 */
public class ShelfItem
{
    public int type;

    public boolean selected;

    /**
     * A new cell starts enabled, visible and unselected; type defaults to 0, a book.
     */
    public boolean enabled = true;

    public boolean visible = true;
}
