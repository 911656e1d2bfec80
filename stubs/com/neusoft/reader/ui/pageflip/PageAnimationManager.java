// Stand-in for the Neusoft reading engine's page-flip package (com.neusoft.reader.ui.pageflip):
// the flip animation now running; setAnimationFinished ends it at once.
package com.neusoft.reader.ui.pageflip;

public class PageAnimationManager {

    private static PageAnimationManager instance;

    private PageFlipWidget widget;

    public static synchronized PageAnimationManager getInstance() {
        if (instance == null) {
            instance = new PageAnimationManager();
        }
        return instance;
    }

    synchronized void attach(PageFlipWidget w) {
        widget = w;
    }

    synchronized void detach(PageFlipWidget w) {
        if (widget == w) {
            widget = null;
        }
    }

    /**
     * Ends the running animation without turning the page and shows the current page again.
     * @param toNext the direction the ended flip went (kept for the widget's state)
     */
    public void setAnimationFinished(boolean toNext) {
        PageFlipWidget w;
        synchronized (this) {
            w = widget;
        }
        if (w != null) {
            w.finishAnimation();
        }
    }
}
