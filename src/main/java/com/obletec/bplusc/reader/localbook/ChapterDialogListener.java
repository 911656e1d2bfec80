package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.app.OnBackListener;

/**
 * Back pressed while the chapter list loads: stops the parse and closes the dialog.
 */
class ChapterDialogListener implements OnBackListener {

    final LocalBookChapterList owner;

    ChapterDialogListener(LocalBookChapterList owner) {
        this.owner = owner;
    }

    @Override
    public void onBack() {
        // The parse is cancelled before the dialog is dismissed.
        owner.cancelParser();
        owner.dismissLoadingDialog();
    }
}
