package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.presenter.model.TerminalInfo;
import com.obletec.bplusc.presenter.nativerequest.PartDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.PlugInDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.uploadTerminalInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfo2Parser;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser2;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PresenterChapterTest
{
    /**
     * Two pages covering offsets 0 to 99 and 100 to 299 of 300. Only the first carries content, as
     * escaped HTML.
     */
    private static final String CHAPTER = "<Response><GetChapterInfo2Rsp><ChapterInfo2>"
            + "<chapterId>c2</chapterId><chapterName>Two</chapterName><nextChapterId>c3</nextChapterId>"
            + "<nextChargeMode>0</nextChargeMode><totalLength>300</totalLength><orderNum>2</orderNum>"
            + "<PageInfoList><PageInfo><pageId>p1</pageId><startOffset>0</startOffset><length>100</length>"
            + "<content>&lt;p&gt;one&lt;/p&gt;</content></PageInfo>"
            + "<PageInfo><pageId>p2</pageId><startOffset>100</startOffset><length>200</length></PageInfo>"
            + "</PageInfoList></ChapterInfo2></GetChapterInfo2Rsp></Response>";

    /**
     * Runs the generic XML reader, then the chapter parser over its result.
     */
    private static ChapterInfo2Rsp chapter(String xml) throws Exception
    {
        return new ChapterInfo2Parser(new ChapterViewHolder().parse(
                new ByteArrayInputStream(xml.getBytes("UTF-8")), null)).parse();
    }

    @Test
    public void chapterAnswerIsReadIntoPages() throws Exception
    {
        ChapterInfo2Rsp rsp = chapter(CHAPTER);
        assertEquals("c2", rsp.getChapterId());
        assertEquals("c3", rsp.getNextChapterId());
        assertEquals(2, rsp.orderNum);
        assertEquals(2, rsp.getPageCount());
        assertEquals("<p>one</p>", rsp.getContent());
        assertTrue(rsp.isPageLoaded(0));
        assertFalse(rsp.isPageLoaded(1));
        assertTrue(rsp.hasPage(1));
        assertFalse(rsp.hasPage(2));
        assertEquals(100, rsp.getPageStartOffset(1));
        assertEquals("p2", rsp.getPage(1).getPageId());
        // Any other response element gives null rather than an empty chapter. So does input that
        // is not XML.
        assertNull(chapter("<Response><OtherRsp/></Response>"));
        assertEquals("c2", ChapterInfoParser2.parse(CHAPTER.getBytes("UTF-8")).getChapterId());
        assertNull(ChapterInfoParser2.parse("not xml".getBytes("UTF-8")));
    }

    @Test
    public void offsetsMapToPagesAndLaterAnswersFillMissingPages() throws Exception
    {
        ChapterInfo2Rsp rsp = chapter(CHAPTER);
        // 99 is the last offset of page 0 and 100 the first of page 1. 300, the total length,
        // still maps to page 1, and 301 gives -2. getCharOffset clamps into 0..300, so 500 gives
        // 300 and -5 gives 0.
        assertEquals(0, rsp.findPageIndex(99));
        assertEquals(1, rsp.getPageIndexByOffset(100));
        assertEquals(1, rsp.findPageIndex(300));
        assertEquals(-2, rsp.findPageIndex(301));
        assertEquals(300, rsp.getCharOffset(500));
        assertEquals(0, rsp.getCharOffset(-5));

        ChapterInfo2Rsp remaining = chapter(CHAPTER.replace("<length>200</length>",
                "<length>200</length><content>two</content>"));
        // merge fills in content for page 1 and leaves the content already held for page 0.
        rsp.merge(remaining);
        assertEquals("two", rsp.getPageContent(1));
        assertEquals("<p>one</p>", rsp.getPageContent(0));

        ChapterInfo2Rsp other = chapter(CHAPTER.replace("<chapterName>Two", "<chapterName>Renamed"));
        // updateFrom takes the other chapter's name and pages, so page 1 is unloaded again.
        rsp.updateFrom(other);
        assertEquals("Renamed", rsp.getChapterName());
        assertFalse(rsp.isPageLoaded(1));
    }

    @Test
    public void downloadRequestsCarryRangeSuffixAndTerminalList() throws Exception
    {
        Bundle part = new Bundle();
        part.putString("Range", "bytes=0-99");
        part.putString("Flag", "f1");
        PartDownloadContent partRequest = new PartDownloadContent();
        partRequest.setRequestParams(part);
        assertEquals("bytes=0-99", partRequest.getReqHeader().get("Range"));
        assertEquals("f1", partRequest.get_flag());

        Bundle plugin = new Bundle();
        plugin.putString("file_suffix", ".zip");
        PlugInDownloadContent pluginRequest = new PlugInDownloadContent();
        pluginRequest.setRequestParams(plugin);
        assertEquals(".zip", pluginRequest.getCustomSuffix());

        TerminalInfo info = new TerminalInfo();
        // The model holds < and >, so the body must show them escaped.
        info.setModel("M<1>");
        info.setOsType("Android");
        ArrayList<TerminalInfo> list = new ArrayList<TerminalInfo>();
        // The list holds a clone, so changing info afterwards must not reach the request body.
        list.add((TerminalInfo) info.clone());
        info.setModel("changed");
        Bundle bundle = new Bundle();
        bundle.putSerializable("terminalInfo", list);
        uploadTerminalInfo request = new uploadTerminalInfo();
        request.setRequestParams(bundle);
        assertEquals("<Request><UploadTerminalInfoReq><TerminalInfoList><TerminalInfo>"
                + "<model>M&lt;1&gt;</model><osType>Android</osType></TerminalInfo>"
                + "</TerminalInfoList></UploadTerminalInfoReq></Request>", request.getXMLParam());
    }
}
