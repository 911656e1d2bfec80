package com.obletec.bplusc.bookshelf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * Replies for the advert strip: a downloaded picture ("image_path") is shown, as the activity
 * image or as the book cover; a refused session asks for a new login.
 */
class LocalAdvertiseHandler extends Handler
{
    final LocalAdvertiseView view;

    LocalAdvertiseHandler(LocalAdvertiseView view)
    {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg)
    {
        Bundle data = msg.getData();
        String path = data == null ? null : data.getString("image_path");
        if (path != null)
        {
            Bitmap picture = LocalAdvertiseView.accessLoadAdvPicture(view, path);
            // A picture that cannot be loaded leaves the current one in place.
            if (picture == null)
            {
                return;
            }
            // hasImage picks the activity image; otherwise the picture becomes the book cover.
            if (view.hasImage)
            {
                view.expandActivityImage.setImageBitmap(picture);
            }
            else
            {
                // Held through a SoftReference, so the cover can be freed when memory runs short.
                view.coverCache = new SoftReference(picture);
                view.expandBookCover.setImageBitmap(picture);
            }
        }
        else if (msg.arg1 != 0 && msg.arg1 != -1)
        {
            LocalAdvertiseView.accessReAuthAndRetry(view, msg);
        }
    }
}
