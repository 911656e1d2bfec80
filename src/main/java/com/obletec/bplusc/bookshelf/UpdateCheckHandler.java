/*
 * Handles the update-check response on the main thread and hides the shelf's progress dialog on
 * every recognised code. Codes -1 and 7071 are treated as session errors: if dismissing existing
 * dialogs reports nothing, a new ErrorDialogManager handles the error. Code -2 shows the server
 * message for that code, and 7016 shows a "no update" toast. Code 0 parses the response into
 * updateUrl and opens the upgrade dialog when a URL is present: type 1 if the update is forced,
 * type 3 otherwise. Any other code leaves the progress dialog as it is.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.model.Register_ClientInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

class UpdateCheckHandler extends Handler
{
    LocalBookshelfView shelf;

    UpdateCheckHandler(LocalBookshelfView shelf)
    {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // arg1 is turned into its decimal string, so the branches below compare text. For example,
        // arg1 7016 becomes "7016".
        String wo_result_code = String.valueOf(msg.arg1);
        if (wo_result_code != null)
        {
            if (wo_result_code.equalsIgnoreCase("-1")
                    || wo_result_code.equalsIgnoreCase("7071"))
            {
                shelf.hideProgress();
                // A new error dialog is shown only when the manager reports it did not dismiss
                // anything.
                if (!ErrorDialogManager
                        .dismissDialogsIfNeeded(shelf.context))
                {
                    ErrorDialogManager errorDialogManager = new ErrorDialogManager(
                            shelf.context);
                    errorDialogManager.handleSessionError(true,
                            wo_result_code, new SessionErrorCallback(this));
                }
            }
            else if (wo_result_code.equals("-2"))
            {
                shelf.hideProgress();
                Toast.makeText(shelf.context,
                        AppConfig.getServerResponseMessage(wo_result_code),
                        Toast.LENGTH_SHORT).show();
            }
            else if (wo_result_code.equalsIgnoreCase("7016"))
            {
                shelf.hideProgress();
                Toast.makeText(
                        shelf.context,
                        shelf.context.getResources().getString(
                                R.string.help_abort_not_have_update),
                        Toast.LENGTH_SHORT).show();
            }
            else if (wo_result_code.equalsIgnoreCase("0"))
            // success.
            {
                ResponseData wo_data = (ResponseData) msg.obj;
                // A success code with no response object only hides the progress.
                if (wo_data == null)
                {
                    shelf.hideProgress();
                }
                else
                {
                    Register_ClientInfo wo_info = HttpUtils
                            .parseCheckUpdateResponse(wo_data);
                    // updateUrl is stored on the shelf before the dialog opens, because
                    // showUpgradeDialog reads it from there.
                    shelf.updateUrl = wo_info.getUpdateUrl();
                    if (shelf.updateUrl == null)
                    {
                        shelf.hideProgress();
                    }
                    else
                    {
                        shelf.hideProgress();
                        if (wo_info.isForceUpdate())
                        {
                            shelf.showUpgradeDialog(1);
                        }
                        else
                        {
                            shelf.showUpgradeDialog(3);
                        }

                    }
                }
            }
        }
    }
}
