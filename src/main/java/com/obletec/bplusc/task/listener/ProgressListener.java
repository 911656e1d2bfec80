package com.obletec.bplusc.task.listener;

/**
 * Listener of the download service's background tasks (DownloadContentService.taskCallback).
 */
public interface ProgressListener
{
}
