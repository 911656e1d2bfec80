package com.obletec.bplusc.bookshelf.preset;

import android.content.Context;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;

import java.io.File;
import java.util.List;

/**
 * Removes a preset (trial) book from the shelf: its copied book file, its cover and its rows.
 * Its asset stays recorded as imported, so it does not come back at the next start.
 */
public class PresetBookManager
{
    public static void delete(Context context, String contentId)
    {
        // A null id deletes nothing.
        if (contentId == null)
        {
            return;
        }
        // Every row of this content may name its own files, so each row's files go before any row
        // is removed.
        List<DownloadData> rows = BookDatabase.getInstance().query("content_id = ?", new String[] { contentId }, "_id");
        for (DownloadData row : rows)
        {
            if (row == null)
            {
                continue;
            }
            deleteFile(row.filePath);
            deleteFile(row.localCoverPath);
        }
        // The rows are deleted after the files, because the paths are read from them.
        BookDatabase.getInstance().deleteByContentId(contentId);
    }

    private static void deleteFile(String path)
    {
        if (path != null)
        {
            File file = new File(path);
            // Only regular files are deleted; a missing path or a directory is skipped, and a
            // failed delete is ignored.
            if (file.isFile())
            {
                file.delete();
            }
        }
    }
}
