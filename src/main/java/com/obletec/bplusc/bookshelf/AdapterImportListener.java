/*
 * Connects the file list's import and remove buttons to the bookshelf: each action asks
 * LocalFileUtil to change the shelf, updates the activity's imported marks only when that call
 * reports success, and then refreshes the buttons.
 */
package com.obletec.bplusc.bookshelf;

import java.io.File;

/**
 * The file list's import and remove buttons: the file goes onto or off the shelf.
 */
class AdapterImportListener implements FileImportHandler
{
    final LocalFileActivity activity;

    AdapterImportListener(LocalFileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean isImported(String path)
    {
        // Answers from the activity's own record of imported paths; the file system is not
        // checked.
        return LocalFileActivity.accessIsImported(activity, path);
    }

    @Override
    public void importFile(File file)
    {
        if (LocalFileUtil.saveToBookshelf(file, activity))
        {
            LocalFileActivity.accessMarkImported(activity, LocalFileUtil.getFilePath(file));
        }
        // Runs even when saving fails, so the buttons match whatever state the attempt left.
        activity.updateButtons();
    }

    @Override
    public void removeFile(File file)
    {
        if (LocalFileUtil.removeFromBookshelf(file, activity))
        {
            activity.unmarkImported(LocalFileUtil.getFilePath(file));
        }
        activity.updateButtons();
    }
}
