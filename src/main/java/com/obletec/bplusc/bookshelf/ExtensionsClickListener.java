package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * The office entry of the filter popup: scanned files of any office extension are listed.
 */
class ExtensionsClickListener implements View.OnClickListener
{
    final FileStylePopupWindow popupWindow;
    final String[] extensions;

    ExtensionsClickListener(FileStylePopupWindow popupWindow, String[] extensions)
    {
        this.popupWindow = popupWindow;
        this.extensions = extensions;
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
            for (String extension : extensions)
            {
                if (extension.equalsIgnoreCase(item.getExtension()))
                {
                    popupWindow.filterList.add(item);
                    // The first match ends the inner loop, so a file is added once even if
                    // extensions repeat.
                    break;
                }
            }
        }
        popupWindow.activity.setFileItems(popupWindow.filterList);
        popupWindow.activity.updateScanCount(popupWindow.filterList.size());
        // The office label replaces the single-extension label.
        popupWindow.activity.showOfficeLabel();
        popupWindow.activity.updateButtons();
        popupWindow.dismiss();
    }
}
