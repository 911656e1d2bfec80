package com.obletec.bplusc.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obletec.bplusc.content.model.PageEntry;
import com.obletec.bplusc.download.callback.ProgressListener;
import com.obletec.bplusc.localbook.model.ChapterData;
import com.obletec.bplusc.localbook.model.ChapterResource;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading a downloaded MEB book the way the reader asks for it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBookDownloaderTest
{
    /**
     * Keeps results in arrival order; requestID echoes the type given with each request.
     */
    static final class Results implements ProgressListener
    {
        final List<Object> chapters = new ArrayList<Object>();
        final List<Integer> types = new ArrayList<Integer>();

        @Override
        public void onResult(Object response, int requestID)
        {
            // Null results are kept too, so a failed request still counts toward await.
            chapters.add(response);
            types.add(requestID);
        }

        @Override
        public void onProgress(int total, int progress, String chapterID)
        {
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private File writeBook(String name, boolean encrypted, String key) throws Exception
    {
        File file = new File(context.getFilesDir(), name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The encrypted flag is written only for the locked book.
        put(zip, "book.properties", ("id=42\nname=Book\nauthor=Writer\nsummary=About it\n"
                + (encrypted ? "encrypted=true\n" : "")).getBytes("UTF-8"));
        // Catalog lines are id, title and charge mode, tab-separated. c2's "1" is what c1 reports
        // as nextChargeMode.
        put(zip, "catalog.txt", "c1\tOne\t0\nc2\tTwo\t1\n".getBytes("UTF-8"));
        byte[] one = "<p>first</p>".getBytes("UTF-8");
        if (encrypted)
        {
            // Only c1 is encrypted: AES/ECB with the MD5 of the key string as a 16-byte key. The
            // reader must derive the same key from setDecryptKey.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                    MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
            one = cipher.doFinal(one);
        }
        put(zip, "chapters/c1.html", one);
        put(zip, "chapters/c2.html", "<p>second</p>".getBytes("UTF-8"));
        put(zip, "chapters/img/a.png", new byte[] { 1, 2, 3 });
        put(zip, "cover.jpg", new byte[] { 9, 8 });
        zip.close();
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static void await(Results results, int count) throws InterruptedException
    {
        // At most 3000 × 10 ms, about 30 s. It returns quietly on timeout and lets the assertions
        // fail.
        for (int i = 0; i < 3000 && results.chapters.size() < count; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void readsChaptersResourcesAndMeta() throws Exception
    {
        File book = writeBook("plain.meb", false, null);
        Results results = new Results();
        BookDownloader downloader = new BookDownloader(book.getPath(), results, context);
        assertTrue(downloader.open());

        // A null chapter id asks for the first chapter in the catalog.
        downloader.requestChapter(null, 100);
        downloader.addTask("c2", 102);
        await(results, 2);

        ChapterData first = (ChapterData) results.chapters.get(0);
        assertEquals(Integer.valueOf(100), results.types.get(0));
        assertEquals("c1", first.chapterId);
        assertEquals("<p>first</p>", new String(first.content, "UTF-8"));
        assertNull(first.prevChapterId);
        assertEquals("c2", first.nextChapterId);
        assertEquals("1", first.nextChargeMode);
        // 12 is the byte length of "<p>first</p>".
        assertEquals(12, ((PageEntry) first.pages.get(0)).length);
        ChapterData second = (ChapterData) results.chapters.get(1);
        assertEquals(Integer.valueOf(102), results.types.get(1));
        assertEquals("c1", second.prevChapterId);
        assertEquals(1, second.chapterIndex);

        // images are found relative to the chapter's folder, as BookImageLoader asks
        String origin = ((ChapterResource) first.resources.get(0)).path;
        // Cuts the resource path back to its folder, keeping the trailing slash.
        origin = origin.substring(0, origin.lastIndexOf('/') + 1);
        assertArrayEquals(new byte[] { 1, 2, 3 }, downloader.download(origin + "img/a.png"));
        // A path that does not resolve to an entry gives null.
        assertNull(downloader.download("chapters/none.png"));

        assertEquals(42, downloader.getBookMeta().id);
        assertEquals("Writer", downloader.getBookMeta().author);
        File cover = new File(context.getFilesDir(), "covers/c");
        assertTrue(downloader.saveCover(cover.getPath()));
        // The two bytes of cover.jpg.
        assertEquals(2, cover.length());
        downloader.release();
    }

    @Test
    public void unknownChapterAndEncryptedWithoutKeyGiveNothing() throws Exception
    {
        File book = writeBook("locked.meb", true, "secret");
        Results results = new Results();
        BookDownloader downloader = new BookDownloader(book.getPath(), results, context);
        // c1 is encrypted and no key is set, and c9 is not in the catalog; both report a null
        // result.
        downloader.requestChapter("c1", 100);
        downloader.requestChapter("c9", 100);
        await(results, 2);
        assertNull(results.chapters.get(0));
        assertNull(results.chapters.get(1));

        // A wrong key gives null rather than garbled content.
        downloader.setDecryptKey("wrong");
        downloader.requestChapter("c1", 100);
        await(results, 3);
        assertNull(results.chapters.get(2));

        downloader.setDecryptKey("secret");
        downloader.requestChapter("c1", 100);
        await(results, 4);
        assertNotNull(results.chapters.get(3));
        assertEquals("<p>first</p>", new String(((ChapterData) results.chapters.get(3)).content, "UTF-8"));
        downloader.cancel();
    }

    @Test
    public void missingFileDoesNotOpen()
    {
        BookDownloader downloader = new BookDownloader(new File(context.getFilesDir(), "none.meb").getPath(),
                new Results(), context);
        // A missing file does not open, and no meta is read.
        assertFalse(downloader.open());
        assertNull(downloader.getBookMeta());
    }
}
