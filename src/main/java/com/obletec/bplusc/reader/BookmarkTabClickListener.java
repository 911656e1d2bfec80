/*
 * Switches the same chapter list panel to its bookmark tab on click, behind the same readiness
 * gate as the note tab, but without loading any data itself. It reports an event and refuses with
 * a toast only when offline with no bookmarkData already held. Otherwise it sets currentTab to 1,
 * starts a login check continued by BookmarkLoginListener, and shows only the bookmark layout. No
 * page counter is reset.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

class BookmarkTabClickListener implements View.OnClickListener {

    final ChapterListViewBook chapterListView;
    
    BookmarkTabClickListener(ChapterListViewBook chapterListView){
        this.chapterListView = chapterListView;
    }
    
    @Override
    public void onClick(View view) {
        // Only a BookReader context whose isChapterListReady() returns false blocks the click; a
        // null or non-BookReader context lets it through.
        if(chapterListView.context == null 
                 || !(chapterListView.context instanceof BookReader) 
                 || ((BookReader)chapterListView.context).isChapterListReady()){
            if(chapterListView.context != null
                     && chapterListView.context instanceof BookReader){
                 chapterListView.reportEvent("book_list_clickMark", "");
            }
            // bookmarkData is whatever the view already holds (ChapterListReceiver fills it from
            // the BookReader), so offline with bookmarks already loaded the tab still opens.
            if (!NetworkManager.getInstance().isNetworkAvailable()
                     && (chapterListView.bookmarkData == null 
                         || chapterListView.bookmarkData.size() == 0)) {
                Toast.makeText(chapterListView.context, AppConfig.getServerResponseMessage("-2"),  Toast.LENGTH_SHORT).show();
            } else {
                // Tab index 1 marks bookmarks; it is set before the login check starts.
                chapterListView.currentTab = 1;
                LoginHelper.checkLogin(chapterListView.context, new BookmarkLoginListener(BookmarkTabClickListener.this));
                chapterListView.setTheme2(chapterListView.themeIndex);
                // With theme 5 the night baseline goes under the note and chapter tabs, the two
                // not selected.
                if(chapterListView.themeIndex == 5) {
                    chapterListView.booknoteBaseline.setBackgroundDrawable(chapterListView.getResources()
                             .getDrawable(R.drawable.title_bar_line_night));
                    chapterListView.chapterListBaseline.setBackgroundDrawable(chapterListView.getResources()
                             .getDrawable(R.drawable.title_bar_line_night));
                } else {
                    chapterListView.booknoteBaseline.setBackgroundDrawable(chapterListView.getResources()
                             .getDrawable(R.drawable.title_bar_line));
                    chapterListView.chapterListBaseline.setBackgroundDrawable(chapterListView.getResources()
                             .getDrawable(R.drawable.title_bar_line));
                }
                chapterListView.chapterListLayout.setVisibility(View.GONE);
                chapterListView.chapterPageView.setVisibility(View.GONE);
                // The note paging bar and the note empty view are hidden along with the chapter
                // pager, since the bookmark panel is shown without either pager.
                chapterListView.bookNotesPageBottom.setVisibility(View.GONE);
                chapterListView.hideBookNoteEmpty();
                chapterListView.booknoteLayout.setVisibility(View.GONE);
                chapterListView.bookmarkLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
