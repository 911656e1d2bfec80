package com.obletec.bplusc.reader.localbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obletec.bplusc.reader.parse.Chapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The local reader opened on a txt file shows its first page, turns to the next one and opens a
 * chapter picked in its chapter list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookReaderTest {

    @Test
    public void txtFileOpensTurnsAndOpensAChapterPickedInTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder();
        for (String chapter : new String[] {"第一章 开始\n", "第二章 继续\n"}) {
            text.append(chapter);
            for (int i = 1; i <= 40; i++) {
                text.append("第").append(i).append("段，这是一本用来翻页的本地书的正文内容。\n");
            }
        }
        File f = new File(context.getCacheDir(), "reader.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();

        Intent intent = new Intent(context, LocalBookReader.class).setData(Uri.fromFile(f));
        ActivityController<LocalBookReader> controller = Robolectric.buildActivity(LocalBookReader.class, intent);
        LocalBookReader reader = controller.setup().get();
        for (int i = 0; i < 500 && reader.currentPage == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(reader.currentPage);
        assertEquals(0, reader.currentPage.getStart());
        assertTrue(reader.currentPage.getPageText(), reader.currentPage.getPageText().startsWith("第一章 开始"));
        int end = reader.currentPage.getEnd();
        reader.turnToNextPage();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(end, reader.currentPage.getStart());

        // a chapter picked in the chapter list opens at its start
        LocalBookChapterList.openChapter(reader.chapterList, (Chapter) reader.pageDataProvider.getChapterList().get(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.currentPage.getPageText(), reader.currentPage.getPageText().startsWith("第二章 继续"));
        controller.pause().stop().destroy();
    }
}
