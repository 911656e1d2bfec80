package com.obletec.bplusc.recentlyread;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ShelfItemData;

/**
 * A row of the reading history opens its book where it was left: a local file in the local
 * reader, a portal book in the book reader.
 */
class ItemClickListener implements AdapterView.OnItemClickListener
{
    final RecentlyReadMoreView view;

    ItemClickListener(RecentlyReadMoreView view)
    {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        Object o = parent.getItemAtPosition(position);
        if (!(o instanceof ShelfItemData))
        {
            return;
        }
        ShelfItemData item = (ShelfItemData) o;
        Intent intent;
        // Only rows with no content id and a supported local file extension open in the local
        // reader; all others go to the book reader.
        if (StringUtils.isEmpty(item.contentId) && !StringUtils.isEmpty(item.path)
                && LocalFileUtil.isSupportedExtension(LocalFileUtil.getExtension(item.path)))
        {
            intent = new Intent(view.getContext(), LocalBookReader.class);
            intent.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
            intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, item.path);
        }
        else
        {
            intent = new Intent(view.getContext(), BookReader.class);
            intent.putExtra("CONTENT_ID_TAG", item.contentId);
            intent.putExtra("BOOKNAME_TAG", item.contentName);
            intent.putExtra("AUTHOR_NAME_TAG", item.authorName);
            // The key reads contentId|chapterId and the chapter id is what follows the first '|';
            // a key without '|' gives indexOf -1, so the whole key is used.
            intent.putExtra("CHAPTER_ID_TAG", item.key.substring(item.key.indexOf('|') + 1));
            // The book reader takes the position in the chapter under this name.
            intent.putExtra("CHAPTER_NUM_TAG", StringUtils.toInt(item.position));
        }
        view.getContext().startActivity(intent);
    }
}
