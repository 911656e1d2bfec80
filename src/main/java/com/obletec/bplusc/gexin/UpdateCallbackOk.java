package com.obletec.bplusc.gexin;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After the session-error login while reporting an opened message: reports it again.
 */
class UpdateCallbackOk implements LoginCallback {
    final GexinManager owner;

    UpdateCallbackOk(GexinManager owner) {
        this.owner = owner;
    }

    @Override
    public void resendRequest(boolean isLogin) {
        // The same listener is passed again; nothing happens when the login failed or there is no
        // listener.
        if (isLogin && owner.listener != null) {
            owner.setListener(owner.listener);
        }
    }
}
