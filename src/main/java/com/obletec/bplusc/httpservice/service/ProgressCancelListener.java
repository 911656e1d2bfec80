package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.view.DismissListener;

/**
 * When the download progress dialog goes away, the controller forgets it, so that the next
 * showProgressDialog makes a new one.
 */
class ProgressCancelListener implements DismissListener
{
    final DownloadContentController controller;

    ProgressCancelListener(DownloadContentController downloadcontentcontroller)
    {
        controller = downloadcontentcontroller;
    }

    @Override
    public void onDismiss()
    {
        // Cleared however the dialog closed, so a dismissed dialog is never reused.
        controller.progressDialog = null;
    }
}
