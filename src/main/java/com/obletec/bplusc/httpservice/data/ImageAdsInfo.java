package com.obletec.bplusc.httpservice.data;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.util.StorageUtil;

import java.io.Serializable;

/**
 * A login/welcome page image from the authenticate answer (ImageInfoList/GetLoginPage): the
 * image address, its id, the page it links to and its text. The image is fetched into the image
 * cache (ImageDownloadQueue), whose file is getFilePath.
 */
public class ImageAdsInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String image;

    private String imageId;

    private String imageLink;

    private String description;

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setImageId(String imageId)
    {
        this.imageId = imageId;
    }

    public void setImageLink(String imageLink)
    {
        this.imageLink = imageLink;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getImageUrl()
    {
        return image;
    }

    public String getLinkUrl()
    {
        return imageLink;
    }

    /** The image's file in the image cache, named as ImageDownloadQueue names it. */
    public String getFilePath()
    {
        if (image == null)
        {
            return null;
        }
        // The extension includes the dot: "a/b.png" gives ".png". Whatever follows the last dot
        // counts, a query or path included.
        String extension = image.lastIndexOf('.') >= 0 ? image.substring(image.lastIndexOf('.')) : null;
        // Longer than five characters counts as no extension: ".jpeg" stays, ".jpg?v=2" or
        // ".com/img" is dropped.
        if (extension != null && extension.length() > 5)
        {
            extension = null;
        }
        // Must match ImageDownloadQueue's naming, or the cached file is not found.
        return StorageUtil.getImagePath() + HttpUtils.buildHashKey(image, extension);
    }
}
