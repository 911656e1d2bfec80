package com.obletec.bplusc.httpservice.download.connection;

/**
 * Content type of a request body set with {@link HttpConnection#setBody}.
 */
public enum ContentType
{
    /**
     * When sent, "; charset=UTF-8" is appended to this mime type.
     */
    APPLICATION_XML("application/xml");

    private final String mimeType;

    ContentType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getMimeType()
    {
        return mimeType;
    }
}
