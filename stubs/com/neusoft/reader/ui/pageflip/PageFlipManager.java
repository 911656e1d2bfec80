// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// the three page buffers (previous, current, next) of the screen size, shared by the flip view and
// the app. The last one made is getInstance(). After a flip the buffers rotate, so the page that
// was flipped to becomes the current one.
package com.neusoft.reader.ui.pageflip;

public class PageFlipManager {

    private static PageFlipManager instance;

    private PageFlipPage prePage;
    private PageFlipPage curPage;
    private PageFlipPage nextPage;
    private int width;
    private int height;
    private boolean released;

    public PageFlipManager(int width, int height) {
        this.width = width;
        this.height = height;
        prePage = new PageFlipPage(width, height);
        curPage = new PageFlipPage(width, height);
        nextPage = new PageFlipPage(width, height);
        instance = this;
    }

    public static PageFlipManager getInstance() {
        return instance;
    }

    public synchronized PageFlipPage getPage(PageFlipType type) {
        switch (type) {
            case PRE_PAGE:
                return prePage;
            case NEXT_PAGE:
                return nextPage;
            default:
                return curPage;
        }
    }

    /** New buffers of the new size (their pages must be drawn again). */
    public synchronized void setPageSize(int width, int height) {
        if (released || (width == this.width && height == this.height) || width <= 0 || height <= 0) {
            return;
        }
        this.width = width;
        this.height = height;
        prePage.resize(width, height);
        curPage.resize(width, height);
        nextPage.resize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Forgets the pages drawn into the buffers, so that each is drawn again. */
    public synchronized void reset() {
        prePage.setContent(null);
        curPage.setContent(null);
        nextPage.setContent(null);
    }

    /** After a flip to the next (or previous) page that buffer becomes the current one. */
    synchronized void turn(boolean toNext) {
        if (toNext) {
            PageFlipPage oldPre = prePage;
            prePage = curPage;
            curPage = nextPage;
            nextPage = oldPre;
        } else {
            PageFlipPage oldNext = nextPage;
            nextPage = curPage;
            curPage = prePage;
            prePage = oldNext;
        }
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public synchronized void release() {
        released = true;
        prePage.recycle();
        curPage.recycle();
        nextPage.recycle();
        if (instance == this) {
            instance = null;
        }
    }
}
