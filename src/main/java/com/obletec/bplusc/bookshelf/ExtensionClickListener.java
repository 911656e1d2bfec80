package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * A file type of the filter popup: only scanned files of that extension are listed.
 */
class ExtensionClickListener implements View.OnClickListener
{
    final FileStylePopupWindow popupWindow;
    final String extension;

    ExtensionClickListener(FileStylePopupWindow popupWindow, String extension)
    {
        this.popupWindow = popupWindow;
        this.extension = extension;
    }

    @Override
    public void onClick(View v)
    {
        // The list is rebuilt from all scanned files each time, so filters never stack.
        popupWindow.filterList.clear();
        for (Object o : popupWindow.files)
        {
            // Every element of files must be a FileItem, or the cast throws.
            FileItem item = (FileItem) o;
            // Case is ignored, so "PDF" and "pdf" files both match.
            if (extension.equalsIgnoreCase(item.getExtension()))
            {
                popupWindow.filterList.add(item);
            }
        }
        popupWindow.activity.setFileItems(popupWindow.filterList);
        popupWindow.activity.updateScanCount(popupWindow.filterList.size());
        // The folder label shows the chosen extension in capitals.
        popupWindow.activity.setFolderLabel(extension.toUpperCase());
        popupWindow.activity.updateButtons();
        popupWindow.dismiss();
    }
}
