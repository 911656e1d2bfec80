package com.obletec.bplusc.httpservice.service;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the answers of the catalog (what 13) and chapter (what 14) requests the download
 * service sends, and stores the descriptions they carry into the download rows.
 */
class PresenterResponseHandler extends Handler
{
    final DownloadContentService service;

    PresenterResponseHandler(DownloadContentService downloadcontentservice)
    {
        service = downloadcontentservice;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The presenters post the response document under "doc".
        Object doc = msg.getData() == null ? null : msg.getData().getSerializable("doc");
        // A nonzero arg1 marks a failed request; failed answers and those without a document
        // change no download row.
        if (msg.arg1 != 0 || doc == null)
        {
            return;
        }
        switch (msg.what)
        {
            case 13:
                service.handleContentInfoResponse(doc);
                break;
            case 14:
                service.handleChapterInfoResponse(doc);
                break;
            // Answers of any other kind are ignored.
            default:
                break;
        }
    }
}
