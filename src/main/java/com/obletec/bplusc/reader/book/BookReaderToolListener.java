/*
 * Handles taps on the reader's tool buttons. It closes the tools bar's popups and panel, then acts
 * on the action. Detail opens the book detail through chapterListView. Download, score, present
 * and ticket each check the network and pass a different reader callback to
 * LoginHelper.checkLogin, so the work after login lives in those callbacks. When offline they show
 * the network error toast instead.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderButtonListener;
import com.norvovik.client.R;

class BookReaderToolListener implements ReaderButtonListener
{
    final BookReader reader;
    
    BookReaderToolListener(BookReader bookReader) {
        this.reader = bookReader;
    }
    
    @Override
    public void onToolClick(ReaderAction action)
    {
        // The panel is always hidden first, so the hasPanelShowing check under DOWNLOAD is then
        // always false.
        this.reader.toolsBar.dismissPopupsAndPanel();
        switch (action)
        {
            case DOWNLOAD:
                if (this.reader.toolsBar.hasPanelShowing())
                {
                    this.reader.toolsBar.dismissPopupsAndPanel();
                }
                // Download goes through login with loadCallback.
                if (NetworkManager.getInstance().isNetworkAvailable())
                {
                    LoginHelper.checkLogin(this.reader, this.reader.loadCallback);
                }
                else
                {
                    Toast.makeText(this.reader.context, this.reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                break;
            case DETAILBUTTON:
                // When chapterListView is null, the detail action does nothing.
                if (this.reader.chapterListView != null)
                {
                    this.reader.chapterListView.showBookDetail();
                }
                break;
            case SCOREBUTTON:
                if (NetworkManager.getInstance().isNetworkAvailable())
                {
                    // Score uses loginCallbackC, present uses loginCallbackE and ticket uses
                    // authCallback; the offline toasts use reader.context.
                    LoginHelper.checkLogin(this.reader, this.reader.loginCallbackC);
                }
                else
                {
                    Toast.makeText(this.reader.context, this.reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                break;
            case PRESENTBUTTON:
                if (NetworkManager.getInstance().isNetworkAvailable())
                {
                    LoginHelper.checkLogin(this.reader, this.reader.loginCallbackE);
                }
                else
                {
                    Toast.makeText(this.reader.context, this.reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                break;
            case TICKETBUTTON:
                if (NetworkManager.getInstance().isNetworkAvailable())
                {
                    LoginHelper.checkLogin(this.reader, this.reader.authCallback);
                }
                else
                {
                    Toast.makeText(this.reader.context, this.reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
