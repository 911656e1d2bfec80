package com.obletec.bplusc.bookshelf.preset;

import android.view.View;

/**
 * OK of the "download the full book" prompt.
 */
class DownloadFullBookClickListener implements View.OnClickListener
{
    final PresetFullBookDialog dialog;

    DownloadFullBookClickListener(PresetFullBookDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The download starts while the prompt is still showing, and the prompt closes afterwards.
        dialog.downloadPresetBook();
        dialog.dismiss();
    }
}
