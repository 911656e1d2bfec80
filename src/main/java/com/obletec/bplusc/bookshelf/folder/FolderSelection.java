package com.obletec.bplusc.bookshelf.folder;

import com.obletec.bplusc.bookshelf.ShelfItem;
import com.obletec.bplusc.database.model.FolderInfo;

import java.util.List;

/**
 * A folder cell of the shelf grid (type 1) with the book cells filed in it.
 */
public class FolderSelection extends ShelfItem
{
    public FolderInfo folderInfo;

    public List books;

    public FolderSelection()
    {
        // Type 1 marks a folder cell among shelf items; books may be null.
        type = 1;
    }
}
