/*
 * Answers the reader's toolbar buttons and speech playback events. The font size, progress and
 * brightness buttons each create their view on the reader once. They refresh it only when no
 * panel, or a different one, is showing, and then pass it to toolsBar.showPanel with the action as
 * the panel mode. The toggle buttons close panels, open the chapter list or the more popup, or
 * pass a per-action callback to LoginHelper.checkLogin after a network check. onPlayStateChanged
 * decides whether finished playback opens the progress panel or the speech menu.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderThemeHelper;
import com.obletec.bplusc.settings.AppSettings;
import com.norvovik.client.R;

class BookReaderViewListener implements ReaderThemeHelper
{
    final BookReader reader;
    
    BookReaderViewListener(BookReader bookReader) {
        this.reader = bookReader;
    }
    
    @Override
    public void onButtonClick(ReaderAction action)
    {
        switch (action)
        {
            case TTSBUTTON:
                // Speech playback is handed to prepareTts(true).
                this.reader.prepareTts(true);
                break;
            case FONTSIZE:
            {
                // The settings view is built on first use only; layout type, brightness,
                // chapterIndex2 and themeIndex are applied just then, and bookmarkListener
                // receives its changes.
                if (this.reader.displaySettingView == null)
                {
                    this.reader.displaySettingView = new ReaderDisplaySettingView(this.reader.context);
                    this.reader.displaySettingView.applySettings(AppSettings.getLayoutType(), this.reader.brightnessValue, this.reader.chapterIndex2, this.reader.themeIndex);
                    this.reader.displaySettingView.setListener(this.reader.bookmarkListener);
                }
                // If the font panel is already open, fontSize is not reread and the buttons are
                // not adjusted; showPanel is still called with the same mode.
                if ((!this.reader.toolsBar.hasPanelShowing()) || (this.reader.toolsBar.getCurrentPanelMode() != action))
                {
                    this.reader.fontSize = FontManager.getInstance().getFontSize();
                    this.reader.adjustFontSizeButtons();
                }
                this.reader.toolsBar.showPanel(this.reader.displaySettingView, action);
                break;
            }
            case PROGRESSBUTTON:
            {
                if (this.reader.progressView == null)
                {
                    this.reader.progressView = new ReaderProgressView(this.reader.context);
                    // The progress view is sized once from the screen width in pixels and the
                    // density, and reports changes to pageChangeListener.
                    this.reader.progressView.onSizeChanged(this.reader.displayMetrics.widthPixels, this.reader.displayMetrics.density);
                    this.reader.progressView.setProgressCallback(this.reader.pageChangeListener);
                }
                // isNightMode is cleared on every progress click, whether or not the panel was
                // already open.
                this.reader.isNightMode = false;
                if ((!this.reader.toolsBar.hasPanelShowing()) || (this.reader.toolsBar.getCurrentPanelMode() != action))
                {
                    // On a fresh open, the view is set to currentPage, lastButton and
                    // locVoiceDialog are dropped, and onVisibilityChanged(false) is sent to the
                    // view.
                    this.reader.progressView.updateState(this.reader.currentPage, true, false);
                    this.reader.lastButton = null;
                    this.reader.locVoiceDialog = null;
                    this.reader.progressView.onVisibilityChanged(false);
                }
                this.reader.toolsBar.showPanel(this.reader.progressView, action);
                break;
            }
            case DAYMODEBUTTON:
            {
                // The setting is read once, so the screen and the stored setting both flip to the
                // same opposite value. relayoutPages runs last so the pages are rebuilt after both
                // have changed.
                boolean isNightMode = AppSettings.isNightMode();
                this.reader.toolsBar.dismissPopupsAndPanel();
                this.reader.setNightMode2(!isNightMode);
                AppSettings.setNightMode(!isNightMode);
                this.reader.relayoutPages();
                break;
            }
            case BRIGHTBUTTON:
            {
                if (this.reader.lightSettingView == null)
                {
                    // The light view is built with the reader itself as context, and its changes
                    // go to lightListener.
                    this.reader.lightSettingView = new ReaderLightSettingView(this.reader);
                    this.reader.lightSettingView.setListener(this.reader.lightListener);
                }
                if ((!this.reader.toolsBar.hasPanelShowing()) || (this.reader.toolsBar.getCurrentPanelMode() != action))
                {
                    this.reader.lightSettingView.refresh();
                }
                this.reader.toolsBar.showPanel(this.reader.lightSettingView, action);
                break;
            }
        }
    }
    
    @Override
    public void onButtonToggle(ReaderAction action, boolean active)
    {
        switch (action)
        {
            case BOOKMARKBUTTON:
                // The active flag is ignored. The bookmark flow closes any panel, then goes
                // through login with loginCallbackD when online.
                if (this.reader.toolsBar.hasPanelShowing())
                {
                    this.reader.toolsBar.dismissPopupsAndPanel();
                }
                if (NetworkManager.getInstance().isNetworkAvailable())
                {
                    LoginHelper.checkLogin(this.reader, this.reader.loginCallbackD);
                }
                else
                {
                    Toast.makeText(this.reader.context, this.reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                break;
            case CHAPTERANDBOOKMARK:
                // The chapter list view is made visible before panels close; this case expects
                // chapterListView to be non-null.
                this.reader.chapterListView.setVisibility(View.VISIBLE);
                if (this.reader.toolsBar.hasPanelShowing())
                {
                    this.reader.toolsBar.dismissPopupsAndPanel();
                }
                this.reader.readerBottomBar.showChapterList();
                break;
            case SHAREBUTTON:
                this.reader.showOrderDialog();
                break;
            case MOREBUTTON:
                // moreView is created once, but its button visibilities and listener are set again
                // on every open.
                if (this.reader.moreView == null)
                {
                    this.reader.moreView = new MoreView(this.reader);
                }
                {
                    this.reader.moreView.setButtonVisibility(ReaderAction.DETAILBUTTON, View.VISIBLE);
                    // The present button shows only when chargeMode equals "1", ignoring case;
                    // null or any other value hides it.
                    if ("1".equalsIgnoreCase(this.reader.chargeMode))
                    {
                        this.reader.moreView.setButtonVisibility(ReaderAction.PRESENTBUTTON, View.VISIBLE);
                    }
                    else
                    {
                        this.reader.moreView.setButtonVisibility(ReaderAction.PRESENTBUTTON, View.GONE);
                    }
                    
                    // Download shows only when chapterOffsetIndex is non-null and not "0". For
                    // example, "12" makes it visible, while "0" or null hides it.
                    if (this.reader.chapterOffsetIndex != null)
                    {
                        if ("0".equals(this.reader.chapterOffsetIndex))
                        {
                            this.reader.moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.GONE);
                        }
                        else
                        {
                            this.reader.moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.VISIBLE);
                        }
                    }
                    else
                    {
                        this.reader.moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.GONE);
                    }
                    this.reader.moreView.setListener(this.reader.pageFlipListener);
                    // The popup is shown with the action as its mode, and pageFlipListener handles
                    // its buttons.
                    this.reader.toolsBar.showPopupMenu(this.reader.moreView, action);
                }
                break;
            case ADDTOBOOKSHELF:
                if (NetworkManager.getInstance().isNetworkAvailable())
                {
                    // Adding to the bookshelf goes through login with loginCallbackH when online.
                    LoginHelper.checkLogin(this.reader, this.reader.loginCallbackH);
                }
                else
                {
                    Toast.makeText(this.reader.context, this.reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                break;
            case LEAVEREADERPAGE:
                if (this.reader.toolsBar.hasPanelShowing())
                {
                    this.reader.toolsBar.dismissPopupsAndPanel();
                }
                // Leaving closes any open panel first, then hands off to handleReadFinish.
                this.reader.handleReadFinish();
                break;
        }
    }
    
    @Override
    public void onPlayStateChanged(boolean isPlaying, int hasNext)
    {
        // Playback counts as finished only when hasNext is 1 and isPlaying is false; hasNext 0 or
        // a playing state never reaches the code below.
        boolean isFinish = (hasNext == 1) && ! isPlaying;
        
        if (isFinish)
        {
            // With a pending load and a synthesizer, a "tts_play_state" of "2" or "0" is taken as
            // an unexpected stop. In that case the speech menu is shown with showTtsMenu(false)
            // and the progress panel is not opened.
            if (this.reader.hasPendingLoad && this.reader.speechSynthesizer != null)
            {
                String status = this.reader.speechSynthesizer.getParameter("tts_play_state");
                
                boolean isUnExpectStop = status.equals("2") || status.equals("0");
                
                if (isUnExpectStop)
                {
                    isFinish = false;
                    
                    this.reader.showTtsMenu(false);
                }
            }
            
            if (isFinish)
            {
                // Otherwise, a finished playback opens the progress panel.
                this.reader.showProgressPanel(ReaderAction.PROGRESSBUTTON);
            }
        }
    }
    
    @Override
    public void onStateChanged(boolean isExpand)
    {

    }
}
