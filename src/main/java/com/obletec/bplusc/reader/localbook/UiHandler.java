package com.obletec.bplusc.reader.localbook;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the UI thread what OpenThread hands back once the parser is made: the book load.
 */
class UiHandler extends Handler {

    final PageDataProvider owner;

    UiHandler(PageDataProvider owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // a provider released meanwhile has dropped this handler
        if (owner.uiHandler != this) {
            return;
        }
        // Any message starts the parse, and its what and data are not read.
        owner.startParsing();
    }
}
