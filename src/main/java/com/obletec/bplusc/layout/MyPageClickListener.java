/*
 * Handles taps on the items of the popup menu that UnloginMyPageView builds, reading each item's
 * tag as an integer and branching on it. Each handled branch first dismisses the owner's
 * popupView. One pair of tags starts a login with the owner's shareAppListener, and one tag
 * toggles night mode. Another sends an AboutPresenter request whose reply goes to owner.handler.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.AboutPresenter;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.norvovik.client.R;

class MyPageClickListener implements OnClickListener {
    
    final UnloginMyPageView owner;

    MyPageClickListener( UnloginMyPageView owner ) {
        this.owner = owner;
    }
    
    public void onClick(View view) {
        // The tag must be set and its text must parse as a decimal integer, or this line throws
        // before any branch runs; unlisted values fall to default and leave the popup open.
        switch (Integer.parseInt(view.getTag().toString())) {
        case 32:
        case 33:
            owner.popupView.dismiss();
            LoginHelper.login(owner.mParent, LoginHelper.getLoginOption(), owner.shareAppListener);
            break;
        case 46:

            // The mode is read before it changes so the branch flips it: false applies the night
            // reader settings and stores true, and true does the reverse.
            final boolean isChecked = AppSettings.isNightMode();
            owner.popupView.dismiss();

            if (!isChecked) {
                ReaderSettings.getInstance().applyNightMode();
                AppSettings.setNightMode(true);
            } else {
                ReaderSettings.getInstance().applyDayMode();
                AppSettings.setNightMode(false);
            }
            break;
        case 85:
            owner.popupView.dismiss();
            // With no network a long toast replaces the request, so no progress dialog is shown.
            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                Toast.makeText(owner.mParent, owner.mParent.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
            } else {
                owner.showProgressDialog();
                // The presenter is kept on the owner; its reply reaches MyPageHandler, which
                // closes the progress dialog opened on the line above.
                owner.presenter = new AboutPresenter(owner.mParent, owner.handler);
                owner.presenter.sendRequest((Bundle) null);
            }
            break;
        default:
            break;
        }
    }
}
