/*
 * Reacts to broadcasts for the chapter list only while the foreground CMActivity is a BookReader.
 * Any action other than the chapter-list page action sets the static ChapterListViewBook.isClosed
 * to true. The page action sets it to false and refreshes whichever tab currentTab points to.
 * Chapters are reloaded, bookmarks are either shown as loading or re-read and passed to
 * handleResult, and notes either show loading or trigger login() when changed. Every broadcast
 * handled in a BookReader, matched or not, is then reported to ErrorReporter with the current tab.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ServicePartCode;

import java.util.ArrayList;

class ChapterListReceiver extends BroadcastReceiver {

    final  ChapterListViewBook chapterListView;
    
    ChapterListReceiver(ChapterListViewBook chapterListView){
        this.chapterListView = chapterListView;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (CMActivity.getCurrentActivity() != null && CMActivity.getCurrentActivity() instanceof BookReader) {
            final String action = intent.getAction();
            // isClosed is static, so this flag is shared by every ChapterListViewBook; the action
            // compare ignores case.
            ChapterListViewBook.isClosed = !"CHAPTER_LIST_PAGEcom.norvovik.client".equalsIgnoreCase(action);
            Logger.d("", "onReceive() action = " + action);
            if ("CHAPTER_LIST_PAGEcom.norvovik.client".equalsIgnoreCase(action)) {
                Logger.d("", "mTabFlag = " + chapterListView.currentTab);
                switch (chapterListView.currentTab) {
                    case 0:
                        chapterListView.reloadChapter();
                        break;

                    case 1:
                        // When isRecentReadReady() is true only the loading indicator is shown,
                        // and bookmarkData is left as it was.
                        if (BookReader.getInstance() != null && BookReader.getInstance().isRecentReadReady()) {
                            chapterListView.showLoading();
                        } else {
                            ArrayList bookmarks = ((BookReader) chapterListView.context).getBookMarkList();
                            // An empty list is stored as null, so "no bookmarks" is always null
                            // here: size 0 becomes null, null stays null, and a list of 3 is kept
                            // as is before reverseBookmarks and handleResult("0", 68, null).
                            chapterListView.bookmarkData = (bookmarks != null && bookmarks.size() == 0)? null
                                    : bookmarks;
                            chapterListView.reverseBookmarks(chapterListView.bookmarkData);
                            chapterListView.handleResult("0", 68, null);
                        }
                        break;

                    case 2:
                        // Loaded notes only show loading; otherwise a change flag starts login(),
                        // and with neither flag set this tab does nothing.
                        if (BookReader.getInstance() != null && BookReader.getInstance().isBookNotesLoaded()) {
                            chapterListView.showLoading();
                        } else if (BookReader.getInstance() != null && BookReader.getInstance().isBookNotesChanged()) {
                            chapterListView.login();
                        }
                        break;
                }
            }
            // The parentheses make BookChapterList + 9 evaluate before the result is joined to the
            // module prefix.
            final String codeBroadcastReceiver = ServicePartCode.READING_MODULE
                    + (ServicePartCode.BookChapterList + 9);
            final String msgBroadcastReceiver = "ChapterListViewBook mReceiver() entered: mTabFlag ="
                    + chapterListView.currentTab;
            ErrorReporter.getInstance().report(chapterListView.context,
                    new ErrorInfo("Service", codeBroadcastReceiver, null), null,
                    msgBroadcastReceiver);
        } else {
            // Broadcasts that arrive while another activity is in front are only logged, and
            // isClosed keeps its value.
            Logger.d("ChapterListViewBook", "current activity is not bookreader!");
        }
    }

}
