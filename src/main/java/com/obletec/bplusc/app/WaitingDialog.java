package com.obletec.bplusc.app;

import android.content.Context;

/** A loading dialog whose Back key is handed to a {@link CancelHandler}. */
public class WaitingDialog extends LoadingDialog {

    /** Told when the user leaves the dialog with Back. */
    public interface CancelHandler {
        void onCancel();
    }

    public WaitingDialog(Context context) {
        super(context);
    }

    public void setCancelHandler(CancelHandler handler) {
        // A null handler passes null through instead of a listener that would call onCancel on
        // null.
        setBackHandler(handler == null ? null : new WaitingBackListener(handler));
    }
}
