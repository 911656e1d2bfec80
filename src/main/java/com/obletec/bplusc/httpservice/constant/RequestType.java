package com.obletec.bplusc.httpservice.constant;

/**
 * Kind of a request: HttpRequestQueue.dispatchRequest routes each kind to its queue (portal
 * request, book download service, image/part queue, listen-book queue, plugin queue).
 */
public enum RequestType
{
    GENERALIZATION_HTTP,
    DOWNLOAD_START,
    /**
     * Url and size come from the first unfinished fascicle (see
     * DownloadMessageCallback.selectUrl).
     */
    DOWNLOAD_START_FASCICLE,
    DOWNLOAD_START_NEWSPAPER,
    /**
     * Size comes from the update progress file.
     */
    DOWNLOAD_UPDATE,
    DOWNLOAD_PAUSE,
    DOWNLOAD_ALL_PAUSE,
    DOWNLOAD_DELETE,
    DOWNLOAD_IMAGE_HTTP,
    DOWNLOAD_PART_CONTENT,
    DOWNLOAD_PART_LISTENBOOK,
    DOWNLOAD_PLUGIN,
    DOWNLOAD_PLUGIN_PAUSE,
    DOWNLOAD_PLUGIN_ALL_PAUSE,
    DOWNLOAD_PLUGIN_DELETE
}
