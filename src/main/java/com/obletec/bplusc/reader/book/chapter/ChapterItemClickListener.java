package com.obletec.bplusc.reader.book.chapter;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ChapterEntry;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.book.BookReader;

/**
 * A tap on a chapter row opens that chapter; a tap on a "more" row loads the next page. From the
 * chapter list screen the reader is started; inside the reader (ChapterListLayout) the list is
 * closed and the reader jumps to the chapter.
 */
class ChapterItemClickListener implements View.OnClickListener {
    final BookChapterListPage page;
    final ChapterListLayout layout;

    /**
     * Exactly one of page and layout is set. The constructor used decides which path a tap takes.
     */
    ChapterItemClickListener(BookChapterListPage page) {
        this.page = page;
        this.layout = null;
    }

    ChapterItemClickListener(ChapterListLayout layout) {
        this.page = null;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Rows without a ChapterItemHolder tag, or without an entry, ignore the tap.
        if (!(v.getTag() instanceof ChapterItemHolder)) {
            return;
        }
        ChapterEntry entry = ((ChapterItemHolder) v.getTag()).entry;
        if (entry == null) {
            return;
        }
        switch (entry.getType()) {
        // Types 1 and 3 are chapter rows; 4 and 5 are "more" rows.
        case 1:
        case 3:
            if (page != null) {
                Intent intent = new Intent(page.context, BookReader.class);
                intent.putExtra("CONTENT_ID_TAG", page.contentId);
                intent.putExtra("CHAPTER_ID_TAG", entry.getId());
                intent.putExtra("BOOKNAME_TAG", page.bookName);
                intent.putExtra("BIG_LOGO_TAG", page.bigLogoUrl);
                intent.putExtra("AUTHOR_NAME_TAG", page.authorName);
                page.context.startActivity(intent);
            } else if (layout.context instanceof ReaderCallback) {
                // The chapter id, not its name, is stored in selectedChapterName.
                layout.selectedChapterName = entry.getId();
                // The intent is not started here. The reader refreshes and is handed the intent to
                // open the chapter.
                Intent intent = new Intent();
                intent.putExtra("CONTENT_ID_TAG", layout.contentId);
                intent.putExtra("CHAPTER_ID_TAG", entry.getId());
                intent.putExtra("BOOKNAME_TAG", layout.bookName);
                intent.putExtra("BIG_LOGO_TAG", layout.bigLogo);
                intent.putExtra("AUTHOR_NAME_TAG", layout.authorName);
                ((ReaderCallback) layout.context).onReaderRefresh();
                ((ReaderCallback) layout.context).setPendingIntent(intent);
            }
            break;
        case 4:
        case 5:
            // More chapters are loaded by whichever list owns this listener.
            if (page != null) {
                page.onLoadMore2();
            } else {
                layout.onLoadMore2();
            }
            break;
        default:
            break;
        }
    }
}
