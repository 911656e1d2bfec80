package com.obletec.bplusc.recentlyread;

import android.view.View;

import com.obletec.bplusc.bookshelf.LocalBookShelfUtil;
import com.obletec.bplusc.bookshelf.LocalFileUtil;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.database.model.DownloadData;

/**
 * A tap on the last read book opens it where it was left: a local file in the local reader,
 * a portal book from its download or online.
 */
class BlockClickListener implements View.OnClickListener
{
    final RecentlyReadBlock block;

    BlockClickListener(RecentlyReadBlock block)
    {
        this.block = block;
    }

    @Override
    public void onClick(View v)
    {
        Object tag = v.getTag();
        // Only views tagged with a ContentInfo react.
        if (!(tag instanceof ContentInfo))
        {
            return;
        }
        ContentInfo info = (ContentInfo) tag;
        DownloadData data = block.buildDialogInfo(info).data;
        // The stored path and bookmark position replace the dialog's, so the book opens where it
        // was left.
        data.filePath = info.path;
        data.position = info.bookmark.position;
        LocalBookShelfUtil opener = new LocalBookShelfUtil(block.activity);
        // Decided by content type: supported local file types go to the local reader, everything
        // else to openBook.
        if (LocalFileUtil.isSupportedExtension(data.contentType))
        {
            opener.startLocalReader(data);
        }
        else
        {
            opener.openBook(data);
        }
    }
}
