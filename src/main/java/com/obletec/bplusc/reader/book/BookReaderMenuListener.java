/*
 * Carries out the note, share and copy actions of the reader's text menu. Before any action runs,
 * the current text is stored in reader.bookAuthor: from the page renderer when one exists,
 * otherwise from the content view's selection. The share and copy paths then read that stored
 * text. Note while offline, share, and a successful copy all call setNightMode(false) on the
 * reader, which is the same call onCancel makes while isLoading is set.
 */
package com.obletec.bplusc.reader.book;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.norvovik.client.R;

class BookReaderMenuListener implements ReaderMenuListener
{
    final BookReader reader;
    
    BookReaderMenuListener(BookReader bookReader) {
        this.reader = bookReader;
    }
    
    @Override
    public void onAction(ReaderMenuAction action)
    {
        PageRenderer pageRenderer = this.reader.contentDisplayView.getPageRenderer();
        if (pageRenderer != null)
        {
            this.reader.bookAuthor = pageRenderer.getText();
        }
        else
        {
            this.reader.bookAuthor = this.reader.contentDisplayView.getSelectText();
        }
        switch (action)
        {
            case NOTE:
                // When the network is available, the note flow goes through LoginHelper.checkLogin
                // with exitCallback, and nothing else is done here. When offline, the user gets
                // the error toast and setNightMode(false).
                if (!NetworkManager.getInstance().isNetworkAvailable())
                {
                    Toast.makeText(this.reader, this.reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                    this.reader.setNightMode(false);
                }
                else
                {
                    LoginHelper.checkLogin(this.reader, this.reader.exitCallback);
                }
                break;
            case SHARE:
                // The reset runs before the text check, so it happens even when there is nothing
                // to share.
                this.reader.setNightMode(false);
                if (this.reader.bookAuthor != null)
                {
                    // A new dialog is built only when none exists or the last one is no longer
                    // showing, so repeated taps never stack dialogs. The arguments are the text as
                    // quote, bookName2 as book name, bigLogoUrl as author, shareType "7" and
                    // sourceType "1". Passing "7" hides the dialog's fourth row and selects the
                    // quote-trimming branch in shareBySms.
                    if ((this.reader.bookmarkManager == null) || ! this.reader.bookmarkManager.isShowing())
                    {
                        this.reader.bookmarkManager = new ShareDialog(this.reader,
                                this.reader.bookAuthor,
                                BookReader.bookName2,
                                this.reader.bigLogoUrl,
                                "7",
                                BookReader.contentId,
                                BookReader.chapterId,
                                null,
                                null,
                                null,
                                null,
                                "1",
                                null,
                                null);
                        
                        
                        this.reader.bookmarkManager.setShareUrl(this.reader.authorName);
                        this.reader.bookmarkManager.show();
                    }
                }
                else
                {
                    // With no text, the share guide hint is shown instead of a dialog.
                    Toast.makeText(this.reader, R.string.bookreader_share_guide, Toast.LENGTH_SHORT).show();
                }
                break;
            case COPY:
            {
                ClipboardManager clipboard;
                
                try
                {
                    // The system clipboard service is cast to android.content.ClipboardManager. If
                    // that class is missing or the lookup fails, clipboard becomes null and the
                    // copy below falls back to android.text.ClipboardManager.
                    clipboard = (ClipboardManager) this.reader.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                catch (NoClassDefFoundError e)
                {
                    clipboard = null;
                    e.printStackTrace();
                }
                catch (Exception ex)
                {
                    clipboard = null;
                    ex.printStackTrace();
                }
                
                try
                {
                    if (clipboard != null)
                    {
                        clipboard.setText(this.reader.bookAuthor);
                    }
                    else
                    {
                        // 如果获取失败，使用android.text.ClipboardManager
                        android.text.ClipboardManager orignalClipboard = (android.text.ClipboardManager) this.reader.getSystemService(Context.CLIPBOARD_SERVICE);
                        orignalClipboard.setText(this.reader.bookAuthor);
                    }
                    
                    // The success toast and reset run only after setText returned. Any failure is
                    // printed and swallowed, and reader state stays as it was.
                    Toast.makeText(this.reader, this.reader.getString(R.string.text_copy_success), Toast.LENGTH_LONG).show();
                    this.reader.setNightMode(false);
                }
                catch (NoClassDefFoundError e)
                {
                    e.printStackTrace();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }
    
    @Override
    public void onCancel()
    {
        // Cancelling the menu resets the reader only while isLoading is set.
        if (this.reader.isLoading)
            this.reader.setNightMode(false);
    }
}
