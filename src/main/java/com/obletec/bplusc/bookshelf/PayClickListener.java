package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Top up now" of the low-balance prompt.
 */
class PayClickListener implements View.OnClickListener
{
    final LocalBookShelfFascicleList activity;
    final ReaderDialog dialog;

    PayClickListener(LocalBookShelfFascicleList activity, ReaderDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The prompt closes first, so it is not left open behind the recharge page.
        dialog.dismiss();
        activity.openRechargePage();
    }
}
