package com.obletec.bplusc.bookshelf.preset;

import android.view.View;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * "Download" of a trial book's dialog: the full book is downloaded.
 */
class DownloadPresetClickListener implements View.OnClickListener
{
    final PresetDownloadDialog dialog;
    /**
     * The book to fetch is fixed when the listener is made, not read at click time.
     */
    final DownloadData data;

    DownloadPresetClickListener(PresetDownloadDialog dialog, DownloadData data)
    {
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public void onClick(View v)
    {
        // The download starts before the dialog is dismissed.
        dialog.startDownload(data);
        dialog.dismiss();
    }
}
