package com.obletec.bplusc.bookshelf.folder;

/**
 * After layout, the folder list's scroll view starts at its top.
 */
class ScrollViewAdjustTask implements Runnable
{
    final FolderListDialog dialog;

    ScrollViewAdjustTask(FolderListDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        // The dialog's scroll view must exist by the time this runs.
        dialog.scrollView.scrollTo(0, 0);
    }
}
