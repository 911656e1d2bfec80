package com.obletec.bplusc.recentlyread;

import com.obletec.bplusc.reader.ui.mainscreen.LoadingCallback;

/**
 * Cancelling the loading hint drops the history request; the local history stays shown.
 */
class LoadingHintCallbackImpl implements LoadingCallback
{
    final RecentlyReadMoreView view;

    LoadingHintCallbackImpl(RecentlyReadMoreView view)
    {
        this.view = view;
    }

    @Override
    public void cancel()
    {
        if (view.presenter != null)
        {
            view.presenter.cancel();
            // Cleared so a later cancel does not cancel it again.
            view.presenter = null;
        }
        view.hideAllHints();
        // Null leaves only the local history on screen, as no server list is coming.
        view.updateList(null);
    }
}
