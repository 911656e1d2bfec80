/*
 * Sends an unbind request and reports failures. startUnbind checks the network and creates an
 * UnbindPresenter that posts its result to resultHandler. That UnbindResultHandler calls back into
 * showUnbindError on failure, and releasePresenter cancels and drops any pending request.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.UnbindPresenter;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

public class UnbindController {

    UnbindPresenter unbindPresenter;
    Context context;

    public UnbindController(final Context context){
        this.context = context;
    }

    /**
     * Created with the controller, bound to the looper of the thread that constructs it.
     */
    Handler resultHandler = new UnbindResultHandler(this);

    public void startUnbind(){
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }else {
            // Each call creates a new presenter; an earlier one is not cancelled here.
            unbindPresenter = new UnbindPresenter(context, resultHandler);
            unbindPresenter.sendRequest((Bundle) null);
        }
    }

    public void releasePresenter(){
        if (unbindPresenter != null) {
            unbindPresenter.cancel();
            unbindPresenter = null;
        }
    }

    /**
     * Uses the server's text for the code when AppConfig has one. Otherwise it builds the network
     * error hint with the code between two fixed strings, e.g. hint + fix2 + "1234" + fix3.
     */
    final void showUnbindError(String statusCode) {

        String msg2show = AppConfig.getServerResponseMessage(statusCode);
        if (msg2show != null) {
            Toast.makeText(context, msg2show, Toast.LENGTH_SHORT).show();
        } else {
            msg2show = context.getResources().getString(R.string.network_error_hint) +
                       context.getResources().getString(R.string.bookabstract_purchase_fix2) +
                       statusCode +
                       context.getResources().getString(R.string.bookabstract_purchase_fix3);

            Toast.makeText(context, msg2show, Toast.LENGTH_SHORT).show();
        }
    }
}
