package com.obletec.bplusc.help;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.AboutPresenter;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

/**
 * "Check for updates": sends the checkUpdate request with the version this client is (the one the
 * page shows) and a wait dialog; UiHandler takes the answer.
 */
class CheckUpdateListener implements View.OnClickListener {
    final HelpAbout owner;

    CheckUpdateListener(HelpAbout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Checked before the wait dialog opens, so being offline never leaves a dialog up.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(owner, R.string.network_error_hint, Toast.LENGTH_LONG).show();
            return;
        }
        owner.showProgress();
        // A new presenter on every tap; the answer comes back through uiHandler.
        owner.presenter = new AboutPresenter(owner, owner.uiHandler);
        Bundle bundle = new Bundle();
        // The current version is sent; UiHandler compares the offered one against the same value.
        bundle.putString("appVersion", AppConfig.getAppVersion());
        owner.presenter.sendRequest(bundle);
    }
}
