/*
 * Switches the reader's chapter list panel to its book-note tab when the tab is clicked, working
 * entirely on state held by the shared ChapterListViewBook. The click is ignored while a
 * BookReader host says its chapter list is not ready. Otherwise it records an event, pulls the
 * current notes from the BookReader singleton and binds them to a lazily created adapter. It then
 * starts a login check continued by BookNoteLoginListener and flips layout visibilities so only
 * the note list and its paging bar show. With no network and no notes it only hides the loading
 * indicator and shows a toast.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.booknote.BookNoteAdapter;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

class BookNoteTabClickListener implements View.OnClickListener {
    final ChapterListViewBook chapterListView;
    
    BookNoteTabClickListener(ChapterListViewBook chapterListView){
        this.chapterListView = chapterListView;
    }

    @Override
    public void onClick(View view) {
        // Clicks pass when context is null or is not a BookReader, so only a BookReader whose
        // isChapterListReady() returns false blocks the tab.
        if(chapterListView.context == null 
                 || !(chapterListView.context instanceof BookReader) 
                 || ((BookReader)chapterListView.context).isChapterListReady()){
            if(chapterListView.context != null 
                     && chapterListView.context instanceof BookReader){
                 chapterListView.reportEvent("book_list_clickNote", "");
            }
            // Notes come from BookReader.getInstance() rather than from context, and are fetched
            // again on every click, so the adapter below always gets the latest list.
            chapterListView.bookNoteData = BookReader.getInstance().getBookNotes();
            // Being offline alone does not block the tab: it still opens offline when notes are
            // already present, and only offline plus a null or empty list stops here.
            if (!NetworkManager.getInstance().isNetworkAvailable()
                     && (chapterListView.bookNoteData == null 
                     || chapterListView.bookNoteData.size() == 0)) {// 无网也无数据
                chapterListView.hideLoading();
                Toast.makeText(chapterListView.context,
                         AppConfig.getServerResponseMessage("-2"),  Toast.LENGTH_SHORT).show();
            } else {
                // The adapter is built once and then reused, with later clicks swapping the data
                // in through setNotes; both paths set needsRefresh to 1 before notifying.
                if (chapterListView.bookNoteAdapter  == null) {
                   chapterListView.needsRefresh = 1;
                   chapterListView.bookNoteAdapter  = new BookNoteAdapter(chapterListView.context,
                             chapterListView.bookNoteData);
                   chapterListView.bookNoteAdapter.setTextColor(chapterListView.contentColor);
                   chapterListView.booknoteList.setAdapter(chapterListView.bookNoteAdapter );
                   chapterListView.bookNoteAdapter .notifyDataSetChanged();
                } else {
                   chapterListView.needsRefresh = 1;
                   chapterListView.bookNoteAdapter .setNotes(chapterListView.bookNoteData);
                   chapterListView.bookNoteAdapter .notifyDataSetChanged();
                }
                // Tab 2 is the note tab (the sibling listeners use 0 for chapters and 1 for
                // bookmarks), and note paging restarts at page 1 on every visit;
                // ChapterPageChangeListener reads both fields to decide what to page.
                chapterListView.currentTab = 2;
                chapterListView.booknotePage = 1;
                // The login check starts only after the tab and page are recorded, and its
                // follow-up is handed to BookNoteLoginListener, which receives this listener
                // rather than the view.
                LoginHelper.checkLogin(chapterListView.context, new BookNoteLoginListener(BookNoteTabClickListener.this));
                chapterListView.setTheme2(chapterListView.themeIndex);
                // Theme index 5 selects the night baseline for the two tabs not selected,
                // bookmarks and chapter list; the note tab's own baseline is not touched here.
                if(chapterListView.themeIndex == 5) {
                    chapterListView.bookmarkBaseline.setBackgroundDrawable(chapterListView.getResources()
                             .getDrawable(R.drawable.title_bar_line_night));
                    chapterListView.chapterListBaseline.setBackgroundDrawable(chapterListView.getResources()
                             .getDrawable(R.drawable.title_bar_line_night));
                } else {
                    chapterListView.bookmarkBaseline.setBackgroundDrawable(chapterListView.getResources()
                             .getDrawable(R.drawable.title_bar_line));
                    chapterListView.chapterListBaseline.setBackgroundDrawable(chapterListView.getResources()
                             .getDrawable(R.drawable.title_bar_line));
                }
                // The chapter list, its pager, the bookmark panel and its empty view are hidden
                // before the note list and its paging bar are shown.
                chapterListView.chapterListLayout.setVisibility(View.GONE);
                chapterListView.chapterPageView.setVisibility(View.GONE);
                chapterListView.bookNotesPageBottom.setVisibility(View.VISIBLE);
                chapterListView.hideBookmarkEmpty();
                chapterListView.bookmarkLayout.setVisibility(View.GONE);
                chapterListView.booknoteLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
