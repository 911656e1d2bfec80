package com.obletec.bplusc.layout;

import android.content.Intent;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.ui.CommentIssue;

/** The feedback entry: once logged in, the feedback screen opens. */
class FeedbackLoginCallback extends LoginCallback2 {
    final UnloginMyPageView owner;

    FeedbackLoginCallback(UnloginMyPageView owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // Runs only once the login has succeeded; the owner view's context starts the screen.
        owner.getContext().startActivity(new Intent(owner.getContext(), CommentIssue.class));
    }
}
