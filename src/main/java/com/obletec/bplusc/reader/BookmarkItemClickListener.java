package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.util.StringUtils;

import java.util.Map;

/**
 * A bookmark row: the reader goes back to the page and opens the bookmark's chapter at its position.
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterListViewBook chapterListView;

    BookmarkItemClickListener(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Map) || !(chapterListView.context instanceof ReaderCallback)) {
            return;
        }
        Map bookmark = (Map) item;
        Intent intent = new Intent();
        // The content id comes from the list view, not from the bookmark map.
        intent.putExtra("CONTENT_ID_TAG", chapterListView.contentId);
        // chapterID and chapterName must be strings or absent. Any other stored type throws
        // ClassCastException here.
        intent.putExtra("CHAPTER_ID_TAG", (String) bookmark.get("chapterID"));
        intent.putExtra("tempChapterID", (String) bookmark.get("chapterID"));
        intent.putExtra("tempChaterName", (String) bookmark.get("chapterName"));
        // String.valueOf takes a numeric or a string location alike. A missing one becomes the
        // text "null".
        intent.putExtra("CHAPTER_NUM_TAG", StringUtils.parseInt(String.valueOf(bookmark.get("location")), 0));
        ReaderCallback reader = (ReaderCallback) chapterListView.context;
        reader.onReaderRefresh();
        reader.setPendingIntent(intent);
    }
}
