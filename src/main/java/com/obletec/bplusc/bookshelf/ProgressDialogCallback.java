package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.CancelableTask;

/**
 * Cancelling the "checking for update" dialog drops the update request.
 */
class ProgressDialogCallback implements CancelableTask
{
    final LocalBookshelfView shelf;

    ProgressDialogCallback(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void cancel()
    {
        if (shelf.updatePresenter != null)
        {
            shelf.updatePresenter.release();
            // Nulled after release, so SessionErrorCallback's retry sees null and skips.
            shelf.updatePresenter = null;
        }
    }
}
