package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Cancel of the low-balance prompt.
 */
class SeekBarListener implements View.OnClickListener
{
    final LocalBookShelfFascicleList activity;
    final ReaderDialog dialog;

    SeekBarListener(LocalBookShelfFascicleList activity, ReaderDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Cancel only closes the prompt; unlike PayClickListener, it opens no recharge page.
        dialog.dismiss();
    }
}
