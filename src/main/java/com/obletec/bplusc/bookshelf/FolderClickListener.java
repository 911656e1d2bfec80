package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * "Classify" of a book's detail sheet (the folder choice), or the file type filter of the file
 * browser.
 */
class FolderClickListener implements View.OnClickListener
{
    final BookDetailDialog dialog;
    final LocalFileActivity activity;

    FolderClickListener(BookDetailDialog dialog)
    {
        this.dialog = dialog;
        this.activity = null;
    }

    FolderClickListener(LocalFileActivity activity)
    {
        this.dialog = null;
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Exactly one of dialog and activity is set; the sheet path returns early.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog.showFolderMenu();
            return;
        }
        // A second tap while the popup is open closes it instead of opening another.
        if (activity.loadingHelper != null && activity.loadingHelper.isShowing())
        {
            activity.loadingHelper.dismiss();
            return;
        }
        // Built anew on each open from the current files and folder, so it reflects the latest
        // scan.
        activity.loadingHelper = new FileStylePopupWindow(activity, activity, activity.fileItems,
                activity.currentDir);
        activity.loadingHelper.showAsDropDown(v);
    }
}
