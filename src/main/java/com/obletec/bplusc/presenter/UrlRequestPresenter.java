package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.httpservice.constant.RequestType;

/** Fetches one resource URL of a page (by the image download queue) into the local cache. */
public class UrlRequestPresenter extends DownloadContentPresenter
{
    public final String url;

    public UrlRequestPresenter(Context context, Handler handler, String url)
    {
        super(context, handler, RequestType.DOWNLOAD_IMAGE_HTTP);
        // Final, so the requested URL stays fixed for the presenter's lifetime.
        this.url = url;
    }
}
