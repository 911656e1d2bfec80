package com.obletec.bplusc.httpservice.model;

import java.io.Serializable;

/**
 * A stored welcome page entry (the welcome rows LocalMainActivity saves from the portal's
 * welcome block): its image, the image's file on the device and the page it links to.
 */
public class DownloadTask implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String imageUrl;

    public String filePath;

    public String linkUrl;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getLinkUrl()
    {
        return linkUrl;
    }
}
