package com.obletec.bplusc.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The chapter cache's encoding and the chapter list's download selection. */
public class ReaderChapterCacheCodecTest {

    @Test
    public void cachedTextReadsBackOnlyWithItsBookAndChapterKey() {
        byte[] text = "第一章 天下".getBytes(StandardCharsets.UTF_8);
        // The key is the book id followed by the chapter id, so "b1" + "c1" is the "b1c1" used to
        // decode.
        byte[] stored = ChapterCodec.encode(text, "b1" + "c1");
        assertFalse(Arrays.equals(text, stored));
        assertArrayEquals(text, ChapterCodec.decode(stored, "b1c1"));
        // Decoding with another chapter's key does not give back the text.
        assertFalse(Arrays.equals(text, ChapterCodec.decode(stored, "b1c2")));
    }

    @Test
    public void selectionHoldsEachChapterOnceAndHandsOutACopy() {
        ChapterDownloadSelector selector = new ChapterDownloadSelector();
        ChapterDownloadInfo a = new ChapterDownloadInfo();
        a.setChapterId("1");
        ChapterDownloadInfo again = new ChapterDownloadInfo();
        again.setChapterId("1");
        ChapterDownloadInfo b = new ChapterDownloadInfo();
        b.setChapterId("2");
        selector.addTask(a);
        // A second task with the same chapter id is not added, so the selection goes by chapter id
        // rather than by object.
        selector.addTask(again);
        selector.addTask(b);
        assertEquals(2, selector.getSelectedTasks().size());
        // The chapters are handed out as a copy: the removal below leaves its size at 2.
        java.util.Vector copy = selector.getSelectedChapters();
        // Removing a task that was never stored still removes the stored one with the same chapter
        // id.
        selector.removeTask(again);
        assertEquals(1, selector.getSelectedTasks().size());
        assertEquals(2, copy.size());
        selector.clearTasks();
        assertEquals(0, selector.getSelectedTasks().size());
    }
}
