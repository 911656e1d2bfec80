package com.obletec.bplusc.reader.widget;

/**
 * Told by a list's seek panel which page to show: the page the seek bar was dragged to, or the
 * previous / next page of its buttons.
 */
public interface PageChangeListener {

    void gotoPage(int toPage, int itemIndex);

    void gotoPrevChapter();

    void gotoNextChapter();
}
