package com.obletec.bplusc.view;

import com.obletec.bplusc.app.OnBackListener;

/** Back on the loading dialog: it goes away. */
class DialogListener implements OnBackListener
{
    final LoadingDialog owner;

    DialogListener(LoadingDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onBack()
    {
        // Always dismisses, unlike DialogBackListener, which keeps the dialog over the book
        // reader.
        owner.dismiss2();
    }
}
