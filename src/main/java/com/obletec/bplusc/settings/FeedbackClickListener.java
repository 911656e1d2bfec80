package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.CommentIssue;

/**
 * The feedback row: opens the feedback page.
 */
class FeedbackClickListener implements View.OnClickListener {
    final SettingCustomer owner;

    FeedbackClickListener(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Each tap starts the feedback page as a new activity.
        owner.startActivity(new Intent(owner, CommentIssue.class));
    }
}
