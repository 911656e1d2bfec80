package com.obletec.bplusc.bookshelf;

import java.io.File;
import java.text.DecimalFormat;

/**
 * One row of the local file browser: a folder or a readable file.
 */
class FileItem
{
    private final File file;

    FileItem(File file)
    {
        this.file = file;
    }

    String getPath()
    {
        return LocalFileUtil.getFilePath(file);
    }

    String getName()
    {
        return file.getName();
    }

    String getExtension()
    {
        return LocalFileUtil.getFileExtension(file);
    }

    /** The type shown on a file row: its extension in capitals. */
    String getType()
    {
        return getExtension().toUpperCase();
    }

    boolean isFolder()
    {
        return file.isDirectory();
    }

    /** The number of folders and readable files in a folder. */
    int getChildCount()
    {
        // listFiles gives null for something that is not a folder, or one that cannot be read; the
        // count is then 0.
        File[] children = file.listFiles();
        int count = 0;
        if (children != null)
        {
            for (File child : children)
            {
                // Unsupported files are left out, so the count can be below the folder's number of
                // entries.
                if (child.isDirectory() || LocalFileUtil.isSupportedFile(child))
                {
                    count++;
                }
            }
        }
        return count;
    }

    /** The file size as "123B", "12.3KB" or "1.2MB". */
    String getSize()
    {
        long length = file.length();
        DecimalFormat format = new DecimalFormat("0.0");
        if (length < 1024)
        {
            // Under 1024 bytes the size is whole bytes, with no decimal.
            return length + "B";
        }
        if (length < 1024 * 1024)
        {
            // Example: 12595 bytes / 1024 = 12.299..., shown as "12.3KB".
            return format.format(length / 1024.0) + "KB";
        }
        // There is no larger unit, so 2 GB shows as "2048.0MB".
        return format.format(length / (1024.0 * 1024.0)) + "MB";
    }
}
