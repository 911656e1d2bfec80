package com.obletec.bplusc.settings;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.web.TheThirdPartLoginWebPage;

/**
 * The private settings row: opens the personal web page as the private settings page, after a login when there is no session.
 */
class PrivateClickListener implements View.OnClickListener {
    final SettingCustomer owner;

    PrivateClickListener(SettingCustomer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The session is checked at click time. Without one, SyncCallback opens this same page
        // after a successful login, so keep both sets of extras alike.
        if (LoginModel.hasValidSession()) {
            Intent intent = new Intent(owner, TheThirdPartLoginWebPage.class);
            intent.putExtra("URL", owner.personalUrl);
            intent.putExtra("private_tag", true);
            owner.startActivity(intent);
        } else {
            LoginHelper.login(owner, LoginHelper.getLoginOption(), owner.syncCallback);
        }
    }
}
