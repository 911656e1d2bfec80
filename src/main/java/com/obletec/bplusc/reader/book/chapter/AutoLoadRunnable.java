package com.obletec.bplusc.reader.book.chapter;

/**
 * Runs a moment after finishLoadMore showed a hint: ends the load and folds the footer away.
 */
class AutoLoadRunnable implements Runnable {
    final XListView listView;

    AutoLoadRunnable(XListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        // Both flags are cleared before resetFooter, so the footer redraws as idle and a new load
        // can start.
        listView.waitingAutoLoad = false;
        listView.isLoadingMore = false;
        listView.resetFooter();
    }
}
