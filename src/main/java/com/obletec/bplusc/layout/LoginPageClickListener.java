package com.obletec.bplusc.layout;

import android.content.Intent;
import android.view.View;

import com.norvovik.client.R;

/** Buttons of the login screen: log in, register, reset the password. */
class LoginPageClickListener implements View.OnClickListener {
    final LoginActivity owner;

    LoginPageClickListener(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons; the view id picks the action, and other ids are
        // ignored.
        int id = v.getId();
        if (id == R.id.login_button) {
            owner.login();
        } else if (id == R.id.login_register) {
            owner.startActivity(new Intent(owner, WLanRegister.class));
        } else if (id == R.id.login_reset_password) {
            owner.startActivity(new Intent(owner, SMSCodeRetrievePassword.class));
        }
    }
}
