package com.obletec.bplusc.bookshelf.preset;

import android.view.View;

/**
 * The second button of a trial book's dialog closes it.
 */
class DismissClickListener implements View.OnClickListener
{
    final PresetDownloadDialog dialog;

    DismissClickListener(PresetDownloadDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Only closes the dialog; nothing is downloaded.
        dialog.dismiss();
    }
}
