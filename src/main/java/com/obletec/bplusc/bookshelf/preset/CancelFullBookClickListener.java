package com.obletec.bplusc.bookshelf.preset;

import android.view.View;

/**
 * Cancel of the "download the full book" prompt.
 */
class CancelFullBookClickListener implements View.OnClickListener
{
    final PresetFullBookDialog dialog;

    CancelFullBookClickListener(PresetFullBookDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Only closes the prompt; no download starts.
        dialog.dismiss();
    }
}
