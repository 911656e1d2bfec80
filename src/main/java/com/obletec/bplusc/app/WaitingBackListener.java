package com.obletec.bplusc.app;

/** Back on a {@link WaitingDialog}: calls its cancel handler. */
class WaitingBackListener implements OnBackListener {
    final WaitingDialog.CancelHandler owner;

    WaitingBackListener(WaitingDialog.CancelHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onBack() {
        // Every Back press calls onCancel; nothing here closes the dialog.
        owner.onCancel();
    }
}
