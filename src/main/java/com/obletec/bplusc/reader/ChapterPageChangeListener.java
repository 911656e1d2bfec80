/*
 * Turns pager events from the chapter list view into page changes for whichever tab is active. Tab
 * 0 pages chapters through chapterPage and loadChapterContent, tab 2 pages notes through
 * booknotePage and login(), and tab 1 is ignored. Every entry first checks the network and shows a
 * toast when offline unless the content is offline-readable. Previous and next step one page,
 * clamp to 1 and totalPages, and return without loading at the edge. Both then report an entry
 * message to ErrorReporter.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ServicePartCode;
import com.norvovik.client.R;

class ChapterPageChangeListener implements PageChangeListener {

    final ChapterListViewBook chapterListView;
    
    ChapterPageChangeListener(ChapterListViewBook chapterListView){
        this.chapterListView = chapterListView;
    }
    
    @Override
    public void gotoPage(int toPage, int itemIndex) {
        // Offline is allowed only when isOnline is false and contentType is "1": isOnline false
        // with type "1" passes, while isOnline true with any type is blocked.
        if (!NetworkManager.getInstance().isNetworkAvailable()
                 && (chapterListView.isOnline || !"1".equalsIgnoreCase(chapterListView.contentType))) {
            Toast.makeText(chapterListView.context, chapterListView.context.getString(R.string.network_error_hint),
                     Toast.LENGTH_SHORT).show();
            return;
        }
        if(chapterListView.currentTab == 0){
            // Jumping to the current page is a no-op; otherwise the indicator is updated, then
            // pageToLoad keeps the old page and chapterPage takes the target before
            // loadChapterContent runs.
            if (chapterListView.chapterPage != toPage) {
                chapterListView.updatePageIndicator();
                chapterListView.pageToLoad = chapterListView.chapterPage;
                chapterListView.chapterPage = toPage;
                chapterListView.loadChapterContent();
            }
        }else if(chapterListView.currentTab == 2){
            if (chapterListView.booknotePage != toPage) {
                chapterListView.updatePageIndicator();
                
                // For notes the old page goes into chapterPageCount rather than pageToLoad, and
                // the page is fetched again through login().
                chapterListView.chapterPageCount = chapterListView.booknotePage;
                chapterListView.booknotePage = toPage;
                chapterListView.login();
            }
        }
    }

    @Override
    public void gotoPrevChapter() {
        Logger.info("ChapterListViewBook",
                 "BookChapterList.gotoPrevChapter() entered, isOnLine=" + chapterListView.isOnline);
        if (!NetworkManager.getInstance().isNetworkAvailable()
                 && (chapterListView.isOnline || !"1".equalsIgnoreCase(chapterListView.contentType))) {
            Toast.makeText(chapterListView.context, chapterListView.context.getString(R.string.network_error_hint),
                     Toast.LENGTH_SHORT).show();
        } else if(chapterListView.currentTab == 0){
            // Example: chapterPage 1 gives pageToLoad 1 and chapterPage 0, which is clamped back
            // to 1 before returning, so at the first page nothing loads and no report is sent.
            chapterListView.pageToLoad = chapterListView.chapterPage;
            chapterListView.chapterPage--;
            if (chapterListView.chapterPage < 1) {
                chapterListView.chapterPage = 1;
                return;
            }
            // The pager is moved to the new page before its content is requested.
            chapterListView.chapterPageView.updatePage(chapterListView.loadMode, 200,
                     chapterListView.chapterPage);
            chapterListView.loadChapterContent();
            // A null chapterListRsp right after the load only adds an error report; the page
            // change stays in place.
            if (chapterListView.chapterListRsp == null) {
                final String codeVisibilityChanged = ServicePartCode.READING_MODULE
                        + (ServicePartCode.BookChapterList + 3);
                final String msgVisibilityChanged = "ChapterListViewBook gotoPrevChapter entered: gotoPrevChapter() mChapterListRsp is null";
                ErrorReporter.getInstance().report(chapterListView.context, new ErrorInfo("Service",
                         codeVisibilityChanged, null), null, msgVisibilityChanged);
            }
        } else if(chapterListView.currentTab == 2){
            // Notes use the same step-and-clamp pattern, with chapterPageCount keeping the old
            // page.
            chapterListView.chapterPageCount = chapterListView.booknotePage;
            chapterListView.booknotePage--;
            if (chapterListView.booknotePage < 1) {
                chapterListView.booknotePage = 1;
                return;
            }
            chapterListView.chapterPageView.updatePage(chapterListView.loadMode, 200,
                     chapterListView.booknotePage);
            chapterListView.login();
        }
        // Reached after the offline toast, after a successful step, and on tab 1, but not after an
        // edge return; the message logs loadMode and booknotePage even on the chapter tab.
        final String codeGotoPrevChapter = ServicePartCode.READING_MODULE
                + (ServicePartCode.BookChapterList + 12);
        final String msgGotoPrevChapter = "ChapterListViewBook entered: gotoPrevChapter() start = "
                + chapterListView.loadMode + " mNoteListCurrPageIndex = "
                + chapterListView.booknotePage;
        ErrorReporter.getInstance().report(chapterListView.context,
                 new ErrorInfo("Service", codeGotoPrevChapter, null),null,msgGotoPrevChapter);
    }

    @Override
    public void gotoNextChapter() {
        if (!NetworkManager.getInstance().isNetworkAvailable()
                 && (chapterListView.isOnline || !"1".equalsIgnoreCase(chapterListView.contentType))) {
            Toast.makeText(chapterListView.context, chapterListView.context.getString(R.string.network_error_hint),
                     Toast.LENGTH_SHORT).show();
        } else if(chapterListView.currentTab == 0){
            // A page below 1 is first lifted to 1, so from 0 the next page is 2: chapterPage 0
            // becomes 1, pageToLoad 1, chapterPage 2.
            if (chapterListView.chapterPage < 1) {
                chapterListView.chapterPage = 1;
            }
            chapterListView.pageToLoad = chapterListView.chapterPage;
            chapterListView.chapterPage++;
            // Example: with totalPages 5 and chapterPage 5 the step gives 6, which is clamped to 5
            // and returns without loading; with totalPages 0 the page drops to 0.
            if (chapterListView.chapterPage > chapterListView.totalPages) {
                chapterListView.chapterPage = chapterListView.totalPages;
                return;
            }
            chapterListView.chapterPageView.updatePage(chapterListView.loadMode, 200,
                     chapterListView.chapterPage);
            chapterListView.loadChapterContent();
            if (chapterListView.chapterListRsp == null) {
                final String codeVisibilityChanged = ServicePartCode.READING_MODULE
                        + (ServicePartCode.BookChapterList + 4);
                final String msgVisibilityChanged = "ChapterListViewBook entered: gotoNextChapter() mChapterListRsp is null";
                ErrorReporter.getInstance().report(chapterListView.context, new ErrorInfo("Service",
                         codeVisibilityChanged, null),null, msgVisibilityChanged);
            }
        } else if(chapterListView.currentTab == 2){
            if (chapterListView.booknotePage < 1) {
                chapterListView.booknotePage = 1;
            }
            
            chapterListView.chapterPageCount = chapterListView.booknotePage;
            chapterListView.booknotePage++;
            // Note paging is bounded by the same totalPages field as chapter paging.
            if (chapterListView.booknotePage > chapterListView.totalPages) {
                chapterListView.booknotePage = chapterListView.totalPages;
                return;
            }
            chapterListView.chapterPageView.updatePage(chapterListView.loadMode, 200,
                     chapterListView.booknotePage);
            chapterListView.login();
        }
        // As with previous, an edge return skips this report, while the offline path still reaches
        // it.
        final String codeGotoNextChapter = ServicePartCode.READING_MODULE
                + (ServicePartCode.BookChapterList + 13);
        final String msgGotoNextChapter = "ChapterListViewBook entered: gotoNextChapter() start = "
                + chapterListView.loadMode + " mNoteListCurrPageIndex = "
                + chapterListView.booknotePage;
        ErrorReporter.getInstance().report(chapterListView.context,
                 new ErrorInfo("Service", codeGotoNextChapter, null),null,msgGotoNextChapter);
    }

}
