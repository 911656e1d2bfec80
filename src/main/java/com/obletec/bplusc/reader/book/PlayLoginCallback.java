package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After the login asked for by the pulled bookmark, the bookmark change is made; a failed login
 * only brings the pull view back in line with the stored bookmarks.
 */
class PlayLoginCallback implements LoginCallback {
    final TtsToggleController controller;

    PlayLoginCallback(TtsToggleController controller) {
        this.controller = controller;
    }

    @Override
    public void resendRequest(boolean login) {
        if (login) {
            // The delete is made in full after the login; its boolean result is dropped here.
            controller.deleteBookmark();
        } else {
            controller.reader.updateBookMarkState();
        }
    }
}
