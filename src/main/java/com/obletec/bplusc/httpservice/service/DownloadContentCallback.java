package com.obletec.bplusc.httpservice.service;

/**
 * Told the answer of a content delete request (DownloadContentPresenter): the result code and
 * the content id.
 */
public interface DownloadContentCallback
{
    /**
     * state is the server's result code, and contentId names the deleted content.
     */
    void onDownloadResponse(String state, String contentId);
}
