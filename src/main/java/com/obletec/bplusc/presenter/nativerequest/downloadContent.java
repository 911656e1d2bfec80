package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.httpservice.constant.RequestType;

/**
 * Content download. As a portal request (GENERALIZATION_HTTP) it asks /downloadContent for the
 * download address and order state; with a download type set it is the download task itself,
 * handed to the download queues, and its URL is the "url" parameter.
 */
public class downloadContent extends DownloadRequest
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays a portal request until setmDownloadType switches it to a download task.
     */
    private RequestType mDownloadType = RequestType.GENERALIZATION_HTTP;

    public void setmDownloadType(RequestType type)
    {
        mDownloadType = type;
    }

    @Override
    public RequestType getRequestMsgType()
    {
        return mDownloadType;
    }

    @Override
    public String getRequestURL()
    {
        if (mDownloadType == RequestType.GENERALIZATION_HTTP)
        {
            return super.getRequestURL();
        }
        // Any other type uses the url parameter as given; null when it is missing.
        return getParam("url");
    }

    /** The expected length of the content, from the "contentLength" parameter; 0 if unknown. */
    public int getmDownloadContentLength()
    {
        // A Number is cut to int, e.g. 2.9 gives 2, and a long beyond int range wraps. Text that
        // is not a plain integer gives 0.
        Object value = params.get("contentLength");
        if (value instanceof Number)
        {
            return ((Number) value).intValue();
        }
        try
        {
            return value == null ? 0 : Integer.parseInt(value.toString());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
