package com.obletec.bplusc.download;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obletec.bplusc.content.model.BookMeta;
import com.obletec.bplusc.content.model.PageEntry;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.download.callback.ProgressListener;
import com.obletec.bplusc.localbook.model.ChapterData;
import com.obletec.bplusc.localbook.model.ChapterResource;
import com.obletec.bplusc.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a downloaded book (MEB file), or a book downloaded as several fascicle files. An MEB
 * file is a ZIP archive:
 * <ul>
 * <li>book.properties (UTF-8): id, name, author, summary, optional downloadAttribute, and
 * encrypted=true when the chapters are encrypted;</li>
 * <li>catalog.txt (UTF-8): one chapter a line, in reading order:
 * chapterId TAB chapterName [TAB chargeMode];</li>
 * <li>chapters/&lt;chapterId&gt;.html: the chapter text (when encrypted: AES/ECB/PKCS5 with
 * the MD5 of the decrypt key as key); images and other files a chapter names are entries
 * relative to the chapter's folder;</li>
 * <li>cover.jpg: the cover (optional).</li>
 * </ul>
 * Chapters are read on a worker thread; each one read goes to the listener's onResult on the
 * main thread, with the request type it was asked with.
 */
public class BookDownloader
{
    private static final String TAG = "BookDownloader";

    /**
     * Book files in reading order. The last element of a catalog entry indexes this list and zips
     * alike.
     */
    private final List<String> files = new ArrayList<String>();

    private final ProgressListener listener;

    private final Context context;

    /**
     * Open archives, in the same order as files. An empty list means the book is not open.
     */
    private final List<ZipFile> zips = new ArrayList<ZipFile>();

    /** Catalog entries: chapterId, chapterName, chargeMode, index of the file holding it. */
    private final List<String[]> catalog = new ArrayList<String[]>();

    private BookMeta meta;

    private Properties properties;

    private String decryptKey;

    private String chapterId;

    private HandlerThread worker;

    private Handler workHandler;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BookDownloader(String filePath, ProgressListener listener, Context context)
    {
        files.add(filePath);
        this.listener = listener;
        this.context = context;
    }

    /** A book downloaded as fascicles: their files, in order, make the book. */
    public BookDownloader(DownloadData data, ProgressListener listener, Context context)
    {
        // A fascicle with neither filePath nor localPath is skipped, so file indexes need not
        // match fascicle indexes. filePath wins when both are set.
        List fascicles = data.fascicles;
        for (int i = 0; fascicles != null && i < fascicles.size(); i++)
        {
            DownloadFascicle fascicle = (DownloadFascicle) fascicles.get(i);
            String path = fascicle.filePath != null ? fascicle.filePath : fascicle.localPath;
            if (path != null)
            {
                files.add(path);
            }
        }
        this.listener = listener;
        this.context = context;
    }

    /** Opens the book file(s) and reads the description and catalog. */
    public synchronized boolean open()
    {
        // An open book is not reopened. With no files nothing is ever opened, so every call
        // repeats the work and the catalog stays empty.
        if (!zips.isEmpty())
        {
            return true;
        }
        try
        {
            for (int i = 0; i < files.size(); i++)
            {
                ZipFile zip = new ZipFile(files.get(i));
                zips.add(zip);
                // Only the first file holding book.properties counts. Copies in later files are
                // ignored.
                if (properties == null && zip.getEntry("book.properties") != null)
                {
                    properties = new Properties();
                    InputStream in = zip.getInputStream(zip.getEntry("book.properties"));
                    properties.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                }
                ZipEntry catalogEntry = zip.getEntry("catalog.txt");
                if (catalogEntry != null)
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            zip.getInputStream(catalogEntry), "UTF-8"));
                    String line;
                    // The catalogs of all files are joined in file order, so the file order is the
                    // reading order.
                    while ((line = reader.readLine()) != null)
                    {
                        if (line.trim().length() == 0)
                        {
                            continue;
                        }
                        // Example: the line "c7 TAB Chapter 7 TAB 1" in the second file gives
                        // {"c7", "Chapter 7", "1", "1"}. The name is kept untrimmed. A missing
                        // name or chargeMode becomes null.
                        String[] parts = line.split("\t");
                        catalog.add(new String[] { parts[0].trim(),
                                parts.length > 1 ? parts[1] : null,
                                parts.length > 2 ? parts[2].trim() : null, String.valueOf(i) });
                    }
                    reader.close();
                }
            }
            // With no book.properties anywhere, the properties are empty. Later reads then fall
            // back to defaults, and chapters count as not encrypted.
            if (properties == null)
            {
                properties = new Properties();
            }
            meta = new BookMeta();
            try
            {
                // A missing or non-numeric id gives 0.
                meta.id = Long.parseLong(properties.getProperty("id", "0").trim());
            }
            catch (NumberFormatException e)
            {
                meta.id = 0;
            }
            meta.name = properties.getProperty("name");
            meta.author = properties.getProperty("author");
            meta.summary = properties.getProperty("summary");
            return true;
        }
        catch (IOException e)
        {
            Logger.error(TAG, "cannot open book " + files + ": " + e);
            close();
            return false;
        }
    }

    /**
     * Clears the archives and the catalog. properties and meta are kept, and the next open
     * rebuilds the rest.
     */
    public synchronized void close()
    {
        for (int i = 0; i < zips.size(); i++)
        {
            try
            {
                zips.get(i).close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        zips.clear();
        catalog.clear();
    }

    public void setDecryptKey(String key)
    {
        decryptKey = key;
    }

    /** Reads a chapter (null: the first one) and hands it to the listener. */
    public void requestChapter(String chapterId, int requestType)
    {
        // Recorded before the read, so getChapterId returns it even when the read fails or is
        // dropped.
        this.chapterId = chapterId;
        addTask(chapterId, requestType);
    }

    /** Queues the reading of a chapter (read ahead: 101 previous, 102 next). */
    public synchronized void addTask(String chapterId, int requestType)
    {
        // The worker starts with the first task, and again after cancel. Tasks run one at a time
        // in the order they were added.
        if (workHandler == null)
        {
            worker = new HandlerThread("BOOK_READER");
            worker.start();
            workHandler = new Handler(worker.getLooper());
        }
        workHandler.post(new ChapterTask(this, chapterId, requestType));
    }

    /** Drops the chapters still waiting to be read. */
    public synchronized void cancelAll()
    {
        if (workHandler != null)
        {
            // Removes only tasks not yet started. A chapter already being read still reaches the
            // listener.
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    /** Stops reading and closes the book. */
    public synchronized void cancel()
    {
        // This is synchronized like readChapter, so it waits for a chapter being read before
        // closing the archives. Deliveries already posted to the main thread still run.
        cancelAll();
        if (worker != null)
        {
            worker.quit();
            worker = null;
            workHandler = null;
        }
        close();
    }

    public void release()
    {
        cancel();
    }

    public BookMeta getBookMeta()
    {
        // Opens the book when needed. Returns null if the book has never opened.
        open();
        return meta;
    }

    /** The book's download attribute (book.properties "downloadAttribute"), null when none. */
    public String getDownloadAttribute()
    {
        open();
        return properties == null ? null : properties.getProperty("downloadAttribute");
    }

    /** The chapter last asked for. */
    public String getChapterId()
    {
        return chapterId;
    }

    /** Size in bytes of the book file(s). */
    public long getSize()
    {
        // Needs no open. A missing file counts as 0 bytes.
        long size = 0;
        for (int i = 0; i < files.size(); i++)
        {
            size += new File(files.get(i)).length();
        }
        return size;
    }

    /** The bytes of a file of the book (a path inside it), null when there is none. */
    public synchronized byte[] download(String path)
    {
        if (path == null || !open())
        {
            return null;
        }
        // One leading slash is dropped, so "/cover.jpg" and "cover.jpg" name the same entry. Files
        // are searched in order and the first match wins. The bytes are raw and never decrypted.
        String name = path.startsWith("/") ? path.substring(1) : path;
        try
        {
            for (int i = 0; i < zips.size(); i++)
            {
                ZipEntry entry = zips.get(i).getEntry(name);
                if (entry != null)
                {
                    return readAll(zips.get(i).getInputStream(entry));
                }
            }
        }
        catch (IOException e)
        {
            Logger.error(TAG, "cannot read " + name + ": " + e);
        }
        return null;
    }

    /** Writes the book's cover to the given file; false when the book has none. */
    public boolean saveCover(String path)
    {
        byte[] cover = download("cover.jpg");
        if (cover == null)
        {
            return false;
        }
        FileOutputStream out = null;
        try
        {
            File file = new File(path);
            if (file.getParentFile() != null)
            {
                file.getParentFile().mkdirs();
            }
            // Overwrites any existing file.
            out = new FileOutputStream(file, false);
            out.write(cover);
            return true;
        }
        catch (IOException e)
        {
            Logger.error(TAG, "cannot save cover " + path + ": " + e);
            return false;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Reads a chapter (on the worker thread) and posts it to the listener. */
    final void readAndDeliver(String id, int requestType)
    {
        // Runs on the worker thread. total is counted after the read and is 0 when the book would
        // not open.
        ChapterData data = readChapter(id);
        int total;
        synchronized (this)
        {
            total = catalog.size();
        }
        mainHandler.post(new ChapterDelivery(listener, data, requestType, total));
    }

    synchronized ChapterData readChapter(String id)
    {
        if (!open() || catalog.isEmpty())
        {
            return null;
        }
        // A null id means the first chapter. An id not in the catalog gives null. With a repeated
        // id, the first entry wins.
        int index = 0;
        if (id != null)
        {
            index = -1;
            for (int i = 0; i < catalog.size(); i++)
            {
                if (id.equals(catalog.get(i)[0]))
                {
                    index = i;
                    break;
                }
            }
            if (index < 0)
            {
                return null;
            }
        }
        String[] entry = catalog.get(index);
        String path = "chapters/" + entry[0] + ".html";
        // The file index saved by open picks the file that holds the chapter.
        ZipFile zip = zips.get(Integer.parseInt(entry[3]));
        byte[] content;
        try
        {
            ZipEntry zipEntry = zip.getEntry(path);
            if (zipEntry == null)
            {
                return null;
            }
            content = readAll(zip.getInputStream(zipEntry));
            // This flag from book.properties applies to every chapter of every file.
            if ("true".equalsIgnoreCase(properties.getProperty("encrypted")))
            {
                content = decrypt(content);
                if (content == null)
                {
                    return null;
                }
            }
        }
        catch (IOException e)
        {
            Logger.error(TAG, "cannot read chapter " + entry[0] + ": " + e);
            return null;
        }
        ChapterData data = new ChapterData();
        data.chapterId = entry[0];
        data.chapterName = entry[1];
        data.title = entry[1];
        data.chapterIndex = index;
        data.content = content;
        // Neighbours are taken across file boundaries, so read-ahead crosses from one fascicle to
        // the next.
        if (index > 0)
        {
            data.prevChapterId = catalog.get(index - 1)[0];
            data.prevChargeMode = catalog.get(index - 1)[2];
        }
        if (index + 1 < catalog.size())
        {
            data.nextChapterId = catalog.get(index + 1)[0];
            data.nextChargeMode = catalog.get(index + 1)[2];
        }
        PageEntry page = new PageEntry();
        page.url = path;
        page.startOffset = 0;
        try
        {
            // length counts UTF-16 chars of the decoded text, not bytes. For example, 300 bytes of
            // three-byte characters give 100. UTF-8 is always supported, so the byte-count
            // fallback is not expected.
            page.length = new String(content, "UTF-8").length();
        }
        catch (IOException e)
        {
            page.length = content.length;
        }
        data.pages.add(page);
        // Each chapter is a single page starting at offset 0.
        data.pageCount = 1;
        ChapterResource resource = new ChapterResource();
        resource.path = path;
        data.resources.add(resource);
        return data;
    }

    /** Decrypts an encrypted chapter; null without the right key. */
    private byte[] decrypt(byte[] content)
    {
        if (decryptKey == null)
        {
            Logger.error(TAG, "encrypted chapter and no key");
            return null;
        }
        try
        {
            // MD5 yields 16 bytes, so this is AES-128. With ECB and PKCS5 the data must be whole
            // 16-byte blocks. A wrong key usually fails the padding check and gives null.
            byte[] key = MessageDigest.getInstance("MD5").digest(decryptKey.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(content);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "cannot decrypt chapter: " + e);
            return null;
        }
    }

    /**
     * Reads the stream to its end in 8 KiB steps, then closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

/**
 * Reads one chapter on the book's worker thread.
 */
class ChapterTask implements Runnable
{
    final BookDownloader owner;

    final String chapterId;

    final int requestType;

    ChapterTask(BookDownloader owner, String chapterId, int requestType)
    {
        this.owner = owner;
        this.chapterId = chapterId;
        this.requestType = requestType;
    }

    @Override
    public void run()
    {
        owner.readAndDeliver(chapterId, requestType);
    }
}

/**
 * Hands one chapter read to the listener, on the main thread.
 */
class ChapterDelivery implements Runnable
{
    final ProgressListener listener;

    final ChapterData data;

    final int requestType;

    final int total;

    ChapterDelivery(ProgressListener listener, ChapterData data, int requestType, int total)
    {
        this.listener = listener;
        this.data = data;
        this.requestType = requestType;
        this.total = total;
    }

    @Override
    public void run()
    {
        // With no listener, the chapter is dropped.
        if (listener == null)
        {
            return;
        }
        // Progress is 1-based: chapter index 0 of 12 gives onProgress(12, 1, id). A failed read
        // reports no progress, but onResult still runs, with null.
        if (data != null)
        {
            listener.onProgress(total, data.chapterIndex + 1, data.chapterId);
        }
        listener.onResult(data, requestType);
    }
}
