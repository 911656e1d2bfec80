package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obletec.bplusc.reader.book.epub.EpubParser;
import com.obletec.bplusc.reader.format.file.FileInfo;
import com.obletec.bplusc.reader.parse.Chapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Local book formats: encodings, epub spine and DRM refusal. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookFormatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File write(String name, byte[] data) throws IOException {
        File f = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    @Test
    public void encodingIsDetectedFromMarksAndBytes() throws Exception {
        byte[] le = "\uFEFF第一章".getBytes("UTF-16LE");
        assertEquals("UTF-16LE", FileInfo.detectEncoding(write("le.txt", le)));
        assertEquals("UTF-16BE", FileInfo.detectEncoding(write("be.txt", "\uFEFF第一章".getBytes("UTF-16BE"))));
        // These two have no mark, so GBK and UTF-8 must be told apart by the bytes of the same
        // Chinese text.
        assertEquals("GBK", FileInfo.detectEncoding(write("gbk.txt", "第一章 开始".getBytes("GBK"))));
        assertEquals("UTF-8", FileInfo.detectEncoding(write("u8.txt", "第一章 开始".getBytes("UTF-8"))));
        // The file need not exist. The type is the extension lowercased ("Epub" gives "epub"), and
        // the title is the name before it, spaces kept.
        File f = new File("/x/My Book.Epub");
        assertEquals("epub", FileInfo.getFileType(f));
        assertEquals("My Book", FileInfo.getFileTitle(f));
    }

    @Test
    public void epubChaptersFollowTheSpineAndEncryptedBooksGiveNone() throws Exception {
        File book = write("book.epub", epub(false));
        EpubParser parser = new EpubParser(book.getPath());
        List chapters = parser.parseChapters();

        // Chapters come in spine order (c1, c2). Titles come from the toc.ncx navLabels, and hrefs
        // are resolved against the OPF's folder OEBPS with the "#top" fragment dropped.
        assertEquals(2, chapters.size());
        Chapter second = (Chapter) chapters.get(1);
        assertEquals("Chapter Two", second.title);
        assertEquals("OEBPS/text/c2.xhtml", second.href);
        // The title given here differs from the parsed one, so the match is by href.
        assertEquals(second, parser.findChapter(chapters, new Chapter("", "OEBPS/text/c2.xhtml")));
        parser.loadChapter(second);
        assertTrue(parser.getTotalLength() > 0);
        // The head and its style are left out, the h1's entity is decoded, and each block ends in
        // "\n".
        assertEquals("Two & more\n", new String(parser.readNextBytes(0), parser.getEncoding()));
        // The offset is a byte count. "Two & more\n" is ASCII, so its 11 chars are 11 UTF-8 bytes.
        // The three spaces in the source collapse to one.
        assertEquals("Second body.\n", new String(parser.readNextBytes("Two & more\n".length()), parser.getEncoding()));

        File locked = write("locked.epub", epub(true));
        // A META-INF/encryption.xml makes the parser return no chapters rather than throw.
        assertEquals(0, new EpubParser(locked.getPath()).parseChapters().size());
    }

    private static byte[] epub(boolean encrypted) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // The mimetype entry goes first, as in an epub container.
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        if (encrypted) {
            put(zip, "META-INF/encryption.xml", "<encryption/>");
        }
        put(zip, "OEBPS/content.opf", "<package><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        put(zip, "OEBPS/toc.ncx", "<ncx><navMap>"
                + "<navPoint><navLabel><text>Chapter One</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
                + "<navPoint><navLabel><text>Chapter Two</text></navLabel><content src=\"text/c2.xhtml#top\"/></navPoint>"
                + "</navMap></ncx>");
        put(zip, "OEBPS/text/c1.xhtml", "<html><head><title>c1</title></head><body><p>First body.</p></body></html>");
        put(zip, "OEBPS/text/c2.xhtml", "<html><head><style>p{}</style></head><body><h1>Two &amp; more</h1>"
                + "<p>Second   body.</p></body></html>");
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
