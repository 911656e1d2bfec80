package com.obletec.bplusc.recentlyread;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Cancel of the delete prompt.
 */
class ReserveCancelListener implements View.OnClickListener
{
    final RecentlyReadMoreView view;
    final ReaderDialog dialog;

    ReserveCancelListener(RecentlyReadMoreView view, ReaderDialog dialog)
    {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Only closes the prompt; the selected row and the stored history stay.
        dialog.dismiss();
    }
}
