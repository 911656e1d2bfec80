package com.obletec.bplusc.reader.page;

import android.graphics.Bitmap;

/**
 * A page that shows a picture (a book's cover or an image chapter) instead of laid-out text.
 */
public class ImagePage extends ReaderPage {

    private final String path;
    private Bitmap bitmap;
    private boolean hasAnotherPath;

    public ImagePage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Whether the picture has a second file to fall back on. */
    public void setHasAnotherPath(boolean hasAnotherPath) {
        this.hasAnotherPath = hasAnotherPath;
    }

    @Override
    public boolean containsResource(String name) {
        // The match is by suffix, so a bare file name finds the page whose path ends with it.
        return name != null && path != null && path.endsWith(name);
    }

    @Override
    public void release() {
        super.release();
        // The bitmap is recycled here, so nothing may draw it after release.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The field is cleared even when the bitmap was already recycled, so getBitmap then gives
        // null.
        bitmap = null;
    }
}
