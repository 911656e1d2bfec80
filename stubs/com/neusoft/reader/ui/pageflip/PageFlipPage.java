// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// one page buffer: the bitmap a page is drawn into and the page object drawn there.
package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;

public class PageFlipPage {

    private Bitmap bitmap;
    private Object content;
    private boolean textPage = true;

    PageFlipPage(int width, int height) {
        resize(width, height);
    }

    final void resize(int width, int height) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        content = null;
    }

    final void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        content = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The page last drawn into the bitmap, or null when the bitmap holds no page. */
    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public boolean isTextPage() {
        return textPage;
    }

    public void setTextPage(boolean textPage) {
        this.textPage = textPage;
    }
}
