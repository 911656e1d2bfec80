package com.obletec.bplusc.presenter.nativerequest;

/** Asks the download addresses of the fascicles of one content ("contentId"). */
public class batchDownloadFascicle extends DownloadRequest
{
    /**
     * Adds nothing to DownloadRequest; its parameters come straight from the Bundle.
     */
    private static final long serialVersionUID = 1L;
}
