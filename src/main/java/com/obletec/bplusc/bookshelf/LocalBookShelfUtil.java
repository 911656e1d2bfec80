/*
 * Opens bookshelf entries in the matching reader. openBook looks the book up in BookDatabase and
 * tries startDownloadReader first, falling back to startOnlineReader when no record exists or the
 * result is non-zero. startLocalReader handles imported files by file kind. buildReaderIntent
 * turns a DownloadData into an Intent, and shouldUseOpenAnimation decides whether that intent
 * targets BookOpenAnimation, using settings, screenMode and display width. unzipToCache is a
 * static helper that extracts an archive into the book directory.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.BookColumns;
import com.obletec.bplusc.util.BookOpenAnimation;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * <p>
 * Title:LocalBookShelfUtil.java
 * </p>
 * <p>
 * Description: 本地书架打开的工具类
 * </p>
 */
public class LocalBookShelfUtil
{
    /** Logger的TAG */
    private final String logTag = "LocalBookShelfUtil";

    /** 单次点击按钮间隔事件 **/
    private static long lastOpenTime = 0;

    /** 上下文 **/
    private Context context;

    /** 书架View的位置 */
    private int[] shelfLocation = new int[2];

    /** 全局数据库 */
    private BookDatabase bookDatabase;

    /** 书架的浏览模式 */
    private int screenMode;

    /**
     * The context must be an Activity for the cast in shouldUseOpenAnimation, and a CMActivity for
     * the login path in startOnlineReader. screenMode stays 0 until setScreenMode is called, so no
     * open animation is used before then.
     */
    public LocalBookShelfUtil(Context context)
    {
        this.context = context;
        bookDatabase = BookDatabase.getInstance();

    }

    /**
     * Returns true only for a path that StringUtils.isEmpty accepts and that names something
     * existing on disk. A directory also counts, because only exists() is checked.
     */
    public boolean fileExists(String filePath)
    {
        boolean flag = false;
        if (!StringUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file != null && file.exists())
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns null only when the animation is off and contentType is not 1. With the animation,
     * any type except 5 targets BookOpenAnimation. Without it, type 1 opens .txt files in
     * LocalBookReader by path and other extensions in BookReader. Example: contentType "1", file
     * a.txt, animation off gives LocalBookReader with EXTRA_FILE_PATH set. The shared metadata
     * extras are then added to any non-null intent.
     */
    private Intent buildReaderIntent(DownloadData bookData)
    {
        int contentType = -1;
        Intent intent = null;

        try
        {
            // A null or non-numeric string throws NumberFormatException and leaves contentType at
            // -1. Because -1 is not 5, the animation branch can still be taken.
            contentType = Integer.valueOf(bookData.contentType);
        }
        catch (NumberFormatException nfe)
        {
        }

        // 类型5不使用开书动画
        if (shouldUseOpenAnimation() && contentType != 5)
        {
            intent = new Intent(context, BookOpenAnimation.class);
            intent.putExtra("open_book_animation", true);
            intent.putExtra("CONTENT_TYPE_TAG", contentType);
            intent.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
            intent.putExtra("image_path", BookCoverHelper.getBookCoverPath(bookData));
            intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, bookData.filePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("bookshelf_item_location", shelfLocation);
        }
        else
        {
            switch (contentType)
            {
                case 1:
                {
                    String extension = LocalFileUtil.getExtension(bookData.filePath);
                    // 阅读txt,文件路径打开
                    if (extension.equalsIgnoreCase("txt"))
                    {
                        intent = new Intent(context, LocalBookReader.class);
                        intent.putExtra(LocalBookReader.EXTRA_FROM, LocalBookReader.ACTION_LOCAL_FILE_IMPORT);
                        intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, bookData.filePath);
                    }
                    else
                    {
                        // Non-txt type-1 books get only the shared extras below, including PATH,
                        // and no LocalBookReader file-path extra.
                        intent = new Intent(context, BookReader.class);
                    }
                    break;
                }
                default:
                    break;

            }
        }

        if (intent != null)
        {
            intent.putExtra("CONTENT_ID_TAG", bookData.contentId);
            intent.putExtra("BOOKNAME_TAG", bookData.contentName);
            // chapterId is added only when non-null, while the other metadata extras are put even
            // when their values are null.
            if (bookData.chapterId != null)
            {
                intent.putExtra("CHAPTER_ID_TAG", bookData.chapterId);
            }
            intent.putExtra("CHAPTER_NAME_TAG", bookData.chapterName);
            intent.putExtra("CHAPTER_NUM_TAG", bookData.position);
            intent.putExtra("BIG_LOGO_TAG", bookData.bigLogo);
            intent.putExtra("SMALL_LOGO_TAG", bookData.smallLogo);
            intent.putExtra("BOOK_DESC_TAG", bookData.bookDesc);
            intent.putExtra("PATH", bookData.filePath);
            intent.putExtra("AUTHOR_NAME_TAG", bookData.authorName);

            // 预置书籍的标识
            if (bookData.extraInfo != null && bookData.extraInfo.contains("isPreSetBook=1"))
            {
                // Preset books are recognised by the substring isPreSetBook=1 in extraInfo.
                // presetValue and IS_PRESET are sent only in that case.
                intent.putExtra(BookColumns.PRESET_BOOK_KEY, bookData.presetValue);
                intent.putExtra("IS_PRESET", true);
            }
        }
        return intent;
    }

    /**
     * Name: openBook
     * Description: 打开书籍进入阅读器
     * 
     * @param bookData
     *            书籍数据
     */
    public void openBook(DownloadData bookData)
    {
        // The stored record, not the passed one, drives the download attempt; the passed bookData
        // is what the online fallback receives. Any non-zero result falls back, including -2,
        // which has already shown the USB-storage toast.
        DownloadData findBookData = BookDatabase.getInstance().findDownloadData(bookData.contentId);
        if (findBookData != null)
        {
            if (startDownloadReader(findBookData) != 0)
            {
                startOnlineReader(bookData);
            }
        }
        else
        {
            startOnlineReader(bookData);
        }
    }

    /**
     * Name: startOnlineReader
     * 
     * @param downloadData
     *            书籍数据
     */
    public void startOnlineReader(DownloadData downloadData)
    {
        Logger.d(logTag, "startOnlineReader");
        Intent intent = buildReaderIntent(downloadData);
        // A null intent, for example a type other than 1 with no animation, makes this a no-op.
        if (intent != null && context != null)
        {
            intent.putExtra("TAG_FROM_BOOKSHELF_FROTRACK", true);
            // Users who are not logged in are routed through LoginManager.startLogin with the
            // ready intent; the cast requires context to be a CMActivity.
            if (LoginModel.isLoggedIn())
            {
                context.startActivity(intent);
            }
            else
            {
                // 拦截登录
                LoginManager.getInstance((CMActivity) context).startLogin(context, intent);
            }
        }
    }

    /**
     * Returns 0 when a finished download's file, or the first fascicle's file for type 1, exists.
     * Returns -2 when storage is shared over USB and StorageUtil.isPhoneStorage holds, after a
     * toast. Returns -1 otherwise.
     */
    public int startDownloadReader(DownloadData downloadData)
    {
        Logger.d(logTag, "startDownloadReader");
        boolean fileExists = fileExists(downloadData.filePath);

        // status is compared with the ordinal of DOWNLOAD_FINISH, so it relies on the enum's
        // declaration order.
        if (downloadData.contentType != null && downloadData.status == DownloadState.DOWNLOAD_FINISH.ordinal())
        {
            if (fileExists)
            {
                Intent intent = buildReaderIntent(downloadData);
                if (intent != null && context != null)
                {
                    intent.putExtra("COME_FROM_OFFLINE", true);
                    intent.putExtra("DOWNLOAD_FLAG", true);
                    intent.putExtra("TAG_FROM_BOOKSHELF_FROTRACK", true);
                    context.startActivity(intent);
                }
                // 0 is returned whenever the file exists, whether or not buildReaderIntent
                // produced an intent.
                return 0;
            }
            else
            {
                // 路径已失效时，检查其第一个分册的文件是否存在
                if ("1".equalsIgnoreCase(downloadData.contentType))
                {

                    // Re-reads the record to get its fascicles. When the first fascicle's file
                    // exists, the book opens as type 1, but PATH still carries the record's own
                    // filePath.
                    DownloadData data = bookDatabase.findDownloadData(downloadData.contentId);

                    if (data.fascicles.size() > 0 && fileExists(data.fascicles.get(0).filePath))
                    {
                        Intent intent;
                        // The intent is built here rather than through buildReaderIntent, so only
                        // the extras listed below are sent.
                        if (shouldUseOpenAnimation())
                        {
                            intent = new Intent(context, BookOpenAnimation.class);
                            intent.putExtra("bookshelf_item_location", shelfLocation);
                            intent.putExtra("image_path", BookCoverHelper.getBookCoverPath(downloadData));
                            intent.putExtra("open_book_animation", true);
                        }
                        else
                        {
                            intent = new Intent(context, BookReader.class);
                        }

                        intent.putExtra("CONTENT_TYPE_TAG", 1);
                        intent.putExtra("CONTENT_ID_TAG", downloadData.contentId);
                        intent.putExtra("BOOKNAME_TAG", downloadData.contentName);
                        intent.putExtra("PATH", downloadData.filePath);
                        if (downloadData.chapterId != null)
                        {
                            intent.putExtra("CHAPTER_ID_TAG", downloadData.chapterId);
                        }
                        intent.putExtra("CHAPTER_NUM_TAG", downloadData.position);
                        intent.putExtra("DOWNLOAD_FLAG", true);
                        intent.putExtra("BIG_LOGO_TAG", downloadData.bigLogo);
                        intent.putExtra("SMALL_LOGO_TAG", downloadData.smallLogo);
                        intent.putExtra("COME_FROM_OFFLINE", true);

                        intent.putExtra("TAG_FROM_BOOKSHELF_FROTRACK", true);
                        context.startActivity(intent);
                        return 0;
                    }
                }
            }
        }

        // Reached when nothing was opened. MEDIA_SHARED means the storage is exposed to a computer
        // over USB mass storage, so with phone storage the user is told why the file is
        // unreachable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)
                && StorageUtil.isPhoneStorage())
        {
            Toast.makeText(context, context.getString(R.string.download_complete_UMSMode), Toast.LENGTH_SHORT)
                    .show();
            return -2;
        }
        return -1;
    }

    /**
     * Opens an imported local file. pdf goes to LocalFileUtil.showPluginDialog, the six Office
     * extensions go to openOfficeFile, and everything else opens LocalBookReader or the open
     * animation with chapter and offset. Missing or empty files only produce a toast.
     */
    public void startLocalReader(DownloadData downloadData)
    {
        Logger.d(logTag, "startLocalReader");
        String path = downloadData.filePath;
        String chapterid = downloadData.chapterId;
        // chapterNum is used as the starting offset, and negative values are clamped to 0 below.
        int lastChapterIndex = StringUtils.toInt(downloadData.chapterNum);

        Logger.d(logTag, "LocalBookShelfUtil startLocalReader path=" + path);
        Logger.d(logTag, "LocalBookShelfUtil startLocalReader chapterId=" + chapterid);
        Logger.d(logTag, "LocalBookShelfUtil startLocalReader offset=" + lastChapterIndex);

        // This debounce is shared by all instances through the static lastOpenTime, and only
        // accepted calls update it. Example: a call at t=0 is accepted, one at 600 ms returns
        // silently, and one at 1200 ms goes through. A rejected call shows no toast.
        if ((System.currentTimeMillis() - lastOpenTime) > 1000)
        {
            lastOpenTime = System.currentTimeMillis();
        }
        else
        {
            return;
        }
        int offset = lastChapterIndex;

        if (offset < 0)
            offset = 0;

        if (fileExists(path))
        {
            File file = new File(path);
            if (file.length() == 0)
            {
                Toast.makeText(context, R.string.open_empty_file, Toast.LENGTH_LONG).show();
            }
            else
            {
                // contentType here holds a file kind such as pdf or doc, unlike the numeric type
                // used elsewhere; a null value falls through to the local reader.
                if ("pdf".equals(downloadData.contentType))
                {
                    LocalFileUtil.showPluginDialog(context, path, offset);
                }
                else if ("doc".equals(downloadData.contentType) || "docx".equals(downloadData.contentType)
                        || "xls".equals(downloadData.contentType) || "xlsx".equals(downloadData.contentType)
                        || "ppt".equals(downloadData.contentType) || "pptx".equals(downloadData.contentType))
                {
                    LocalFileUtil.openOfficeFile(context, path, offset);
                }
                else
                {
                    // Records the bs_enter_locImpRead analytics event before the reader is
                    // launched.
                    showMessage("bs_enter_locImpRead", "");
                    // 本地书架跳转到本地导入Reader的Activity
                    Intent intent;
                    if (shouldUseOpenAnimation())
                    {
                        intent = new Intent(context, BookOpenAnimation.class);
                        intent.putExtra("open_book_animation", true);
                        intent.putExtra("image_path", BookCoverHelper.getBookCoverPath(downloadData));
                        intent.putExtra("CONTENT_TYPE_TAG", 1);
                        intent.putExtra("bookshelf_item_location", shelfLocation);
                    }
                    else
                    {
                        intent = new Intent(context, LocalBookReader.class);
                    }

                    //通过Intent传递
                    intent.putExtra(LocalBookReader.EXTRA_FROM, "OfflineOperation");
                    intent.putExtra(LocalBookReader.EXTRA_FILE_PATH, path);
                    // The chapterId string is sent under EXTRA_CHAPTER_NAME, and the clamped
                    // offset under EXTRA_OFFSET_IN_CHAPTER.
                    intent.putExtra(LocalBookReader.EXTRA_CHAPTER_NAME, chapterid);
                    intent.putExtra(LocalBookReader.EXTRA_OFFSET_IN_CHAPTER, offset);
                    context.startActivity(intent);
                }
            }
        }
        else
        {
            // For a missing file, the USB-shared case gets the UMS-mode message and every other
            // case gets a generic file error.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)
                    && StorageUtil.isPhoneStorage())
            {
                Toast.makeText(context, context.getString(R.string.download_complete_UMSMode), Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                Toast.makeText(context, context.getString(R.string.toast_file_exception), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends the event name and value to AnalyticsTracker for this context; nothing appears on
     * screen.
     */
    private void showMessage(String mgs, String value)
    {
        AnalyticsTracker.getInstance().trackEvent(context, mgs, value);
    }

    /**
     * Extracts each entry of the zip, with names read as UTF-8, under StorageUtil.getBookPath()
     * and overwrites existing files. Returns the path built for the last entry visited, or null if
     * the archive has no entries or cannot be opened. IOExceptions are printed, not rethrown, so a
     * partial extraction still returns a path.
     */
    public static String unzipToCache(String zipFilePath)
    {
        int count = -1;
        byte[] b = new byte[4096];
        InputStream is = null;
        String fileName = null;
        FileOutputStream fileOrg = null;
        ZipFile zipFile = null;
        try
        {
            zipFile = new ZipFile(zipFilePath, "UTF-8");
            // 获取文件
            for (Enumeration<ZipArchiveEntry> enumeration = zipFile.getEntries(); enumeration.hasMoreElements();)
            {
                ZipArchiveEntry entry = enumeration.nextElement();
                fileName = StorageUtil.getBookPath() + entry.getName();

                File file = new File(fileName);
                // 跳过会解压到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(
                        new File(StorageUtil.getBookPath()).getCanonicalPath() + File.separator))
                {
                    // Example: if getBookPath() is D/, an entry ../x.txt gives D/../x.txt, which
                    // resolves beside D. That fails the prefix test, so the entry is skipped.
                    continue;
                }
                // Directory entries only create the directory. For file entries, missing parent
                // directories are created on demand, since a zip may list files without their
                // directory entries.
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (!parent.exists())
                {
                    parent.mkdirs();
                }
                if (file.exists())
                {
                    file.delete();
                }
                fileOrg = new FileOutputStream(file);
                is = new BufferedInputStream(zipFile.getInputStream(entry));
                // Copies in 4096-byte chunks until read returns -1 at end of stream. Each entry's
                // streams are closed before the next entry is opened.
                while ((count = is.read(b)) > 0)
                {
                    fileOrg.write(b, 0, count);
                }
                fileOrg.close();
                is.close();
            }
            zipFile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes whatever an exception left open. After a normal run, is and fileOrg were
            // already closed in the loop, and a second close of these Java streams has no effect.
            try
            {
                if (is != null)
                {
                    is.close();
                }
                if (fileOrg != null)
                {
                    fileOrg.close();
                }
                if (zipFile != null)
                {
                    zipFile.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    public void setShelfLocation(int[] bookShelfLocation)
    {
        // Stores the array reference as given. It is sent as the bookshelf_item_location extra
        // whenever the open animation is used.
        this.shelfLocation = bookShelfLocation;
    }

    public void setScreenMode(int screenMode)
    {
        // Only the value 1 lets shouldUseOpenAnimation return true.
        this.screenMode = screenMode;
    }

    private boolean shouldUseOpenAnimation()
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // True only when AppSettings enables the animation, screenMode is 1 and the display is
        // wider than 480 pixels. Example: a 480-pixel-wide screen never animates, and one 720
        // pixels wide can.
        return AppSettings.isBookOpenAnimationEnabled() && screenMode == 1 && dm.widthPixels > 480;
    }
}
