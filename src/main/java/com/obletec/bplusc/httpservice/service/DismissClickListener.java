package com.obletec.bplusc.httpservice.service;

import android.view.View;

/**
 * The OK button of the exit dialog closes it.
 */
class DismissClickListener implements View.OnClickListener
{
    final DownloadContentController controller;

    DismissClickListener(DownloadContentController downloadcontentcontroller)
    {
        controller = downloadcontentcontroller;
    }

    @Override
    public void onClick(View v)
    {
        // The field is null when no dialog was made; the click then does nothing.
        if (controller.dialog != null)
        {
            controller.dialog.dismiss();
        }
    }
}
