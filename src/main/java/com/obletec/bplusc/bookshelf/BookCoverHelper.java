/*
 * Finds which local file holds a book's cover and builds the cover image to show, falling back to
 * a default picture chosen by file format. getBookCoverPath turns the record's coverUrl, or else
 * its localCoverPath, into a file path that exists by probing fixed image directories.
 * getCoverDrawable and getDefaultCoverBitmap pair such a path with a default resource picked from
 * the file type and hand both to ColorUtil. Nothing is cached between calls, so each call checks
 * the file system again.
 */
package com.obletec.bplusc.bookshelf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

public class BookCoverHelper
{
    /**
     * Public sdcard directory, probed first for downloaded covers; the internal and backup
     * directories below are the fallbacks. In each one the file name comes from
     * StorageUtil.getImageFileName on the URL.
     */
    public static String imageDir = "/sdcard/BookReaderClient/Images/";
    private static String internalImageDir = "/data/data/com.norvovik.client/BookReaderClient/Images/";
    private static String backupImageDir = "/data/data/com.norvovik.client/bak_image/";

    /**
     * Returns a path only if that file exists at the time of the call, otherwise null. A non-empty
     * coverUrl takes priority even when none of its files exist; localCoverPath is used only when
     * coverUrl is empty.
     */
    public static String getBookCoverPath(DownloadData data)
    {
        String coverPath = null;
        if (!StringUtils.isEmpty(data.coverUrl))
        {
            if (data.coverUrl.startsWith("http://"))
            {
                coverPath = imageDir + StorageUtil.getImageFileName(data.coverUrl);
                String cachePath = internalImageDir + StorageUtil.getImageFileName(data.coverUrl);
                String backupPath = backupImageDir + StorageUtil.getImageFileName(data.coverUrl);
                // Probe order is sdcard, then internal cache, then backup. For example, when only
                // the backup copy exists, the first two checks fail and the backup path is
                // returned.
                if (!FileUtil.exists(coverPath))
                {
                    if (FileUtil.exists(cachePath))
                    {
                        coverPath = cachePath;
                    }
                    else if (FileUtil.exists(backupPath))
                    {
                        coverPath = backupPath;
                    }
                    else
                    {
                        coverPath = null;
                    }
                }
            }
            else
            {
                if (FileUtil.exists(data.coverUrl))
                {
                    coverPath = data.coverUrl;
                }
            }
        }
        else
        {
            if (!StringUtils.isEmpty(data.localCoverPath))
            {
                // For a URL stored in localCoverPath, the internal cache is tried before the
                // sdcard copy, which is the reverse of the coverUrl branch. The backup directory
                // is not checked here, and with neither file present coverPath stays null.
                if (data.localCoverPath.startsWith("http://"))
                {
                    String coverPath1 = imageDir + StorageUtil.getImageFileName(data.localCoverPath);
                    String cachePath = internalImageDir + StorageUtil.getImageFileName(data.localCoverPath);

                    if (FileUtil.exists(cachePath))
                    {
                        coverPath = cachePath;
                    }
                    else if (FileUtil.exists(coverPath1))
                    {
                        coverPath = coverPath1;
                    }
                }
                else
                {
                    if (FileUtil.exists(data.localCoverPath))
                    {
                        coverPath = data.localCoverPath;
                    }
                }
            }
        }
        return coverPath;
    }

    /**
     * 设置默认封面
     */
    public static Drawable getDefaultCoverDrawable(String fileType)
    {
        // Picks the default picture by file type, compared without regard to case, so "TXT" and
        // "txt" give the same picture. The office branches test officeExtensions in pairs: indices
        // 0 and 1 share one picture, 2 and 3 another, and 4 and 5 a third, so that array needs at
        // least six entries. A null or unmatched type reaches the last branch.
        Drawable drawable = null;
        if ("txt".equalsIgnoreCase(fileType))
        {
            drawable = ColorUtil.getDrawable(R.drawable.bookshelf_defaultbook_txt);
        }
        else if ("epub".equalsIgnoreCase(fileType))
        {
            drawable = ColorUtil.getDrawable(R.drawable.bookshelf_defaultbook_epub);
        }
        else if ("umd".equalsIgnoreCase(fileType))
        {
            drawable = ColorUtil.getDrawable(R.drawable.bookshelf_defaultbook_umd);
        }
        else if (LocalFileUtil.officeExtensions[0].equalsIgnoreCase(fileType)
                || LocalFileUtil.officeExtensions[1].equalsIgnoreCase(fileType))
        {
            drawable = ColorUtil.getDrawable(R.drawable.bookshelf_defaultbook_word);
        }
        else if (LocalFileUtil.officeExtensions[2].equalsIgnoreCase(fileType)
                || LocalFileUtil.officeExtensions[3].equalsIgnoreCase(fileType))
        {
            drawable = ColorUtil.getDrawable(R.drawable.bookshelf_defaultbook_ppt);
        }
        else if (LocalFileUtil.officeExtensions[4].equalsIgnoreCase(fileType)
                || LocalFileUtil.officeExtensions[5].equalsIgnoreCase(fileType))
        {
            drawable = ColorUtil.getDrawable(R.drawable.bookshelf_defaultbook_excel);
        }
        else
        {
            drawable = ColorUtil.loadDrawable("");
        }

        return drawable;
    }

    /**
     * 设置封面
     */
    public static Drawable getCoverDrawable(String fileType, String localCoverPath)
    {
        // Uses the same type mapping as getDefaultCoverDrawable, but passes the path together with
        // the default resource to ColorUtil.getCoverDrawable. An empty path goes straight to the
        // default picture.
        Drawable drawable = null;
        if (StringUtils.isEmpty(localCoverPath))
        {
            drawable = getDefaultCoverDrawable(fileType);
        }
        else
        {
            if ("txt".equalsIgnoreCase(fileType))
            {
                drawable = ColorUtil.getCoverDrawable(R.drawable.bookshelf_defaultbook_txt, localCoverPath);
            }
            else if ("epub".equalsIgnoreCase(fileType))
            {
                drawable = ColorUtil.getCoverDrawable(R.drawable.bookshelf_defaultbook_epub, localCoverPath);
            }
            else if ("umd".equalsIgnoreCase(fileType))
            {
                drawable = ColorUtil.getCoverDrawable(R.drawable.bookshelf_defaultbook_umd, localCoverPath);
            }
            else if (LocalFileUtil.officeExtensions[0].equalsIgnoreCase(fileType)
                    || LocalFileUtil.officeExtensions[1].equalsIgnoreCase(fileType))
            {
                drawable = ColorUtil.getCoverDrawable(R.drawable.bookshelf_defaultbook_word, localCoverPath);
            }
            else if (LocalFileUtil.officeExtensions[2].equalsIgnoreCase(fileType)
                    || LocalFileUtil.officeExtensions[3].equalsIgnoreCase(fileType))
            {
                drawable = ColorUtil.getCoverDrawable(R.drawable.bookshelf_defaultbook_ppt, localCoverPath);
            }
            else if (LocalFileUtil.officeExtensions[4].equalsIgnoreCase(fileType)
                    || LocalFileUtil.officeExtensions[5].equalsIgnoreCase(fileType))
            {
                drawable = ColorUtil.getCoverDrawable(R.drawable.bookshelf_defaultbook_excel, localCoverPath);
            }
            else
            {
                // An unknown type has no default resource to pair with, so the path is loaded on
                // its own.
                drawable = ColorUtil.loadDrawable(localCoverPath);
            }

            // When any branch returns null, for a known or an unknown type, the plain default
            // picture replaces it. A non-empty path therefore yields null only if
            // getDefaultCoverDrawable also returns null.
            if (null == drawable)
            {
                drawable = getDefaultCoverDrawable(fileType);
            }
        }

        return drawable;
    }

    /**
     * 设置默认封面
     */
    public static Bitmap getDefaultCoverBitmap(String fileType, String localCoverPath)
    {
        // Bitmap version of getCoverDrawable: the same type-to-resource mapping feeds
        // ColorUtil.getCoverBitmap. There is no empty-path check and no fallback, so whatever
        // ColorUtil returns, including null, reaches the caller.
        Bitmap bitmap = null;
        if ("txt".equalsIgnoreCase(fileType))
        {
            bitmap = ColorUtil.getCoverBitmap(R.drawable.bookshelf_defaultbook_txt, localCoverPath);
        }
        else if ("epub".equalsIgnoreCase(fileType))
        {
            bitmap = ColorUtil.getCoverBitmap(R.drawable.bookshelf_defaultbook_epub, localCoverPath);
        }
        else if ("umd".equalsIgnoreCase(fileType))
        {
            bitmap = ColorUtil.getCoverBitmap(R.drawable.bookshelf_defaultbook_umd, localCoverPath);
        }
        else if (LocalFileUtil.officeExtensions[0].equalsIgnoreCase(fileType)
                || LocalFileUtil.officeExtensions[1].equalsIgnoreCase(fileType))
        {
            bitmap = ColorUtil.getCoverBitmap(R.drawable.bookshelf_defaultbook_word, localCoverPath);
        }
        else if (LocalFileUtil.officeExtensions[2].equalsIgnoreCase(fileType)
                || LocalFileUtil.officeExtensions[3].equalsIgnoreCase(fileType))
        {
            bitmap = ColorUtil.getCoverBitmap(R.drawable.bookshelf_defaultbook_ppt, localCoverPath);
        }
        else if (LocalFileUtil.officeExtensions[4].equalsIgnoreCase(fileType)
                || LocalFileUtil.officeExtensions[5].equalsIgnoreCase(fileType))
        {
            bitmap = ColorUtil.getCoverBitmap(R.drawable.bookshelf_defaultbook_excel, localCoverPath);
        }
        else
        {
            bitmap = ColorUtil.loadBitmap(localCoverPath);
        }

        return bitmap;
    }

}
