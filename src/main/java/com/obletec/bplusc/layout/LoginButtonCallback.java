package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback2;

/** The login button of the logged-out page: once logged in, the page is refreshed. */
class LoginButtonCallback extends LoginCallback2 {
    final UnloginMyPageView owner;

    LoginButtonCallback(UnloginMyPageView owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Runs only once the login has succeeded.
        owner.refresh();
    }
}
