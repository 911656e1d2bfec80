package com.obletec.bplusc.reader.book.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;

import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.parser.ResponseParser;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.reader.ChapterEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Loading the chapter list of a book page by page, and showing a page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBookChapterTest {

    /**
     * Keeps the arguments of the latest callback and counts how many callbacks arrived.
     */
    static class Recorder implements ChapterCallback {
        String code;
        int page = -1;
        Object data;
        boolean more;
        int calls;

        @Override
        public void onChapterListLoaded(String resCode, int pageIndex, Object data, boolean isLoadMore) {
            code = resCode;
            page = pageIndex;
            this.data = data;
            more = isLoadMore;
            calls++;
        }
    }

    /**
     * Chapters are numbered across volumes, so page(2, 2) gives V0 with id0 and id1, then V1 with
     * id2 and id3. feeType alternates 0 and 1. The total is always 500, so only the page's size
     * decides hasMore.
     */
    private static ChapterListRsp page(int volumes, int chaptersPerVolume) throws Exception {
        StringBuilder xml = new StringBuilder("<Response><GetChapterListRsp><totalRecordCount>500</totalRecordCount>"
                + "<bigLogo>http://127.0.0.1/logo.png</bigLogo><VolumnInfoList>");
        int n = 0;
        for (int v = 0; v < volumes; v++) {
            xml.append("<VolumnInfo><volumnName>V").append(v).append("</volumnName><ChapterInfoList>");
            for (int c = 0; c < chaptersPerVolume; c++, n++) {
                xml.append("<ChapterInfo><chapterID>id").append(n).append("</chapterID><chapterName>Chapter ")
                        .append(n).append("</chapterName><feeType>").append(n % 2).append("</feeType></ChapterInfo>");
            }
            xml.append("</ChapterInfoList></VolumnInfo>");
        }
        xml.append("</VolumnInfoList></GetChapterListRsp></Response>");
        // Parsed by the app's own parser, so the loader gets the same ChapterListRsp a real answer
        // yields.
        return ResponseParser.getInstance().parseChapterList(new ChapterViewHolder()
                .parse(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")), "test.xml"));
    }

    private static String lastQueuedXml() throws Exception {
        Field f = AbsPresenter.class.getDeclaredField("pendingRequests");
        f.setAccessible(true);
        List queued = (List) f.get(null);
        return ((NativeRequest) queued.get(queued.size() - 1)).getXMLParam();
    }

    /** The answer reaches the loader as the presenter posts it: what 67, status in arg1. */
    private static void answer(BookChapterLoader loader, int status, Object data) throws Exception {
        Field f = BookChapterLoader.class.getDeclaredField("handler");
        f.setAccessible(true);
        Handler handler = (Handler) f.get(loader);
        handler.sendMessage(handler.obtainMessage(67, status, status, data));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPageIsAskedForByItsFirstChapterAndHandedOn() throws Exception {
        Recorder recorder = new Recorder();
        BookChapterLoader loader = new BookChapterLoader(RuntimeEnvironment.getApplication(), "c1", recorder);
        // Page 1 with 100 per page asks for start 101: starts are 1-based, pageIndex × count + 1.
        loader.loadChapterList(true, 1, 100);
        assertTrue(loader.isLoading());
        String xml = lastQueuedXml();
        assertTrue(xml, xml.startsWith("<Request><GetChapterListReq>"));
        assertTrue(xml, xml.contains("<contentId>c1</contentId>"));
        assertTrue(xml, xml.contains("<start>101</start>"));
        assertTrue(xml, xml.contains("<count>100</count>"));

        // 2 volumes of 50 make 100 chapters, a full page.
        ChapterListRsp rsp = page(2, 50);
        answer(loader, 0, rsp);
        assertFalse(loader.isLoading());
        assertEquals("0", recorder.code);
        assertEquals(1, recorder.page);
        assertSame(rsp, recorder.data);
        assertTrue(recorder.more);
        // A full page of 100 chapters means more may follow.
        assertTrue(loader.hasMore());
    }

    @Test
    public void aShortPageIsTheLastAndAFailureKeepsTheState() throws Exception {
        Recorder recorder = new Recorder();
        BookChapterLoader loader = new BookChapterLoader(RuntimeEnvironment.getApplication(), "c1", recorder);
        loader.loadChapterList(false, 0, 100);
        // 3 chapters, fewer than the 100 asked for, make this the last page.
        answer(loader, 0, page(1, 3));
        assertFalse(loader.hasMore());

        loader.loadChapterList(false, 0, 100);
        // A failure still calls back, with "-1" and null data, and leaves hasMore as it was.
        answer(loader, -1, null);
        assertEquals("-1", recorder.code);
        assertNull(recorder.data);
        assertFalse(loader.hasMore());
        assertEquals(2, recorder.calls);
    }

    @Test
    public void theReaderCatalogueLoaderPagesOnUntilAllIsLoaded() throws Exception {
        Recorder recorder = new Recorder();
        ChapterLoader loader = new ChapterLoader(RuntimeEnvironment.getApplication(), "c9", recorder);
        // The constructor alone queues the first page, start 1.
        assertTrue(lastQueuedXml().contains("<start>1</start>"));
        assertFalse(loader.isLoaded());
        answer(loader, 0, page(1, 100));
        assertTrue(loader.isLoaded());
        assertFalse(loader.isAllLoaded());

        loader.loadNextPage(true);
        assertTrue(lastQueuedXml().contains("<start>101</start>"));
        // 7 chapters, fewer than 100, end the paging. The loader then holds this last response
        // object itself.
        ChapterListRsp last = page(1, 7);
        answer(loader, 0, last);
        assertTrue(loader.isAllLoaded());
        assertSame(last, loader.getChapterList());
        assertEquals("c9", loader.getContentId());
    }

    @Test
    public void aPageShowsVolumeTitlesBeforeTheirChapters() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookChapterListPage listPage = new BookChapterListPage(activity);
        listPage.setData(page(2, 2), true, false, false);

        // 2 volume titles plus 4 chapters give 6 items: V0, Chapter 0, Chapter 1, V1, Chapter 2,
        // Chapter 3. Titles have type 2.
        assertEquals(6, listPage.items.size());
        ChapterEntry first = (ChapterEntry) listPage.items.get(0);
        assertEquals(2, first.getType());
        assertEquals("V0", first.getName());
        assertEquals("Chapter 0", ((ChapterEntry) listPage.items.get(1)).getName());
        assertEquals(2, ((ChapterEntry) listPage.items.get(3)).getType());
        // Looked up by name. The result is false for a name that is not in the list.
        assertTrue(listPage.scrollToChapter("Chapter 3"));
        assertFalse(listPage.scrollToChapter("Chapter 99"));
    }
}
