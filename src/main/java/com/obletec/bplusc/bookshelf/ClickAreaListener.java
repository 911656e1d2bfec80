package com.obletec.bplusc.bookshelf;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;

/**
 * The download button of a fascicle row: ordering needs a login first.
 */
class ClickAreaListener implements View.OnClickListener
{
    final FascicleBlock block;

    ClickAreaListener(FascicleBlock block)
    {
        this.block = block;
    }

    @Override
    public void onClick(View v)
    {
        // With a valid session the download starts at once.
        if (LoginModel.hasValidSession())
        {
            block.startFascicleDownload();
        }
        else
        {
            // Without one, the download does not start here; block.loginListener decides what
            // follows the login.
            LoginHelper.login(null, block.loginListener);
        }
    }
}
