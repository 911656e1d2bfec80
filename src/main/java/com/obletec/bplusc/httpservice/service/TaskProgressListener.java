package com.obletec.bplusc.httpservice.service;

import com.obletec.bplusc.task.listener.ProgressListener;

/**
 * The download service's task listener.
 */
class TaskProgressListener implements ProgressListener
{
    /**
     * The download service this listener was made for.
     */
    final DownloadContentService service;

    TaskProgressListener(DownloadContentService downloadcontentservice)
    {
        service = downloadcontentservice;
    }
}
