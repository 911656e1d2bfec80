/*
 * Returns the chapter list panel to its chapter tab on click, behind the same readiness gate as
 * the other tabs. It sets currentTab to 0, restyles the other two tab baselines for theme 5 or the
 * day look, and hides the bookmark and note panels with their empty views and note pager.
 * updatePageVisibility then decides the chapter pager. Chapters reload only when context is a
 * BookReader, and unlike the other tabs no event is reported.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.book.BookReader;
import com.norvovik.client.R;

class ChapterTabClickListener implements View.OnClickListener {
    final ChapterListViewBook chapterListView;
    
    ChapterTabClickListener(ChapterListViewBook chapterListView){
        this.chapterListView = chapterListView;
    }
    
    @Override
    public void onClick(View view) {
        if(chapterListView.context == null 
                 || !(chapterListView.context instanceof BookReader) 
                 || ((BookReader)chapterListView.context).isChapterListReady()){
            chapterListView.currentTab = 0;
            chapterListView.setTheme2(chapterListView.themeIndex);
            if(chapterListView.themeIndex == 5) {
                chapterListView.bookmarkBaseline.setBackgroundDrawable(chapterListView.getResources()
                         .getDrawable(R.drawable.title_bar_line_night));
                chapterListView.booknoteBaseline.setBackgroundDrawable(chapterListView.getResources()
                         .getDrawable(R.drawable.title_bar_line_night));
            } else {
                chapterListView.bookmarkBaseline.setBackgroundDrawable(chapterListView.getResources()
                         .getDrawable(R.drawable.title_bar_line));
                chapterListView.booknoteBaseline.setBackgroundDrawable(chapterListView.getResources()
                         .getDrawable(R.drawable.title_bar_line));
            }
            // chapterPageView is not set directly here; updatePageVisibility runs after the other
            // panels are hidden.
            chapterListView.chapterListLayout.setVisibility(View.VISIBLE);
            chapterListView.bookNotesPageBottom.setVisibility(View.GONE);
            chapterListView.bookmarkLayout.setVisibility(View.GONE);
            chapterListView.booknoteLayout.setVisibility(View.GONE);
            chapterListView.hideBookmarkEmpty();
            chapterListView.hideBookNoteEmpty();
            chapterListView.updatePageVisibility();
            if(chapterListView.context != null && chapterListView.context instanceof BookReader){
                 chapterListView.reloadChapter();
            }
        }
    }
}
