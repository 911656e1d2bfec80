package com.obletec.bplusc.layout;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.web.CMUtils;

/** The applications entry: once logged in, the screen recommending the app opens. */
class ApplicationLoginCallback extends LoginCallback2 {
    final UnloginMyPageView owner;

    ApplicationLoginCallback(UnloginMyPageView owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Runs only once the login has succeeded; the owner view's context starts the screen.
        CMUtils.startRecommendApplication(owner.getContext());
    }
}
