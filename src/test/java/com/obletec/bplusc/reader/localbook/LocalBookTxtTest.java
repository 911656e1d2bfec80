package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obletec.bplusc.reader.parse.Chapter;
import com.obletec.bplusc.reader.txt.TxtChapterParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** txt books: chapter titles found by the chapter pattern, at their byte offsets. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookTxtTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File write(String name, byte[] data) throws IOException {
        File f = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    @Test
    public void txtChaptersAreFoundAtTheirByteOffsets() throws Exception {
        String pre = "前言文字。\n";
        String one = "第一章 开始\n正文一。\n";
        String two = "第二章 继续\n正文二。\n";
        File f = write("book.txt", (pre + one + two).getBytes("UTF-8"));

        TxtChapterParser parser = new TxtChapterParser(context, f.getPath());
        List chapters = parser.parseChapters();

        assertEquals("UTF-8", parser.getEncoding());
        assertEquals(2, chapters.size());
        Chapter first = (Chapter) chapters.get(0);
        Chapter second = (Chapter) chapters.get(1);
        assertEquals("第一章 开始", first.title);
        assertEquals(pre.getBytes("UTF-8").length, first.chapterOffset);
        assertEquals(one.getBytes("UTF-8").length, first.length);
        assertEquals("第二章 继续", second.title);
        assertEquals(two.getBytes("UTF-8").length, second.length);
        assertEquals("第二章 继续\n", new String(parser.readNextBytes((int) second.chapterOffset), "UTF-8"));
    }
}
