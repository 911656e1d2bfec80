package com.obletec.bplusc.app;

/** Called when the user presses Back while a loading dialog is shown. */
public interface OnBackListener {
    /**
     * WaitingBackListener implements this to forward to WaitingDialog.CancelHandler.
     */
    void onBack();
}
