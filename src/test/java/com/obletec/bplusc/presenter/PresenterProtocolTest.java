/*
 * Checks the presenter layer's request and response plumbing without any screen. It covers how a
 * NativeRequest turns a Bundle into an XML body, a URL and headers, and how downloadContent
 * switches from a portal request to a plain URL download. It also covers how ChapterViewHolder
 * parses XML into a ResponseData navigated by dotted paths, and how ContentProductInfo and
 * ParamsParser read their elements. Most tests build their input in memory. The cancellation test
 * starts a PortalApp session on the stubs data directory and stops it in a finally block.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.nativerequest.getUserNotes;
import com.obletec.bplusc.presenter.parser.BatchPayItem;
import com.obletec.bplusc.presenter.parser.ParamsParser;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PresenterProtocolTest
{
    /**
     * Parses from an in-memory UTF-8 stream; "test.xml" is only the name passed along with it.
     */
    private static ResponseData parse(String xml) throws Exception
    {
        return new ChapterViewHolder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "test.xml");
    }

    @Test
    public void requestBodyAndHeadersComeFromTheBundle()
    {
        Bundle bundle = new Bundle();
        // The value holds < and &, so the body must carry them escaped, as &lt; and &amp;.
        bundle.putString("contentId", "a<b&c");
        bundle.putInt("start", 1);
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("c1");
        ids.add("c2");
        // A string list becomes one element per item, each with the same tag, in list order: c1
        // then c2.
        bundle.putStringArrayList("chapterId", ids);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", "138");
        // The map under the key "hesders" is taken as request headers: neither that key nor its
        // value 138 appears in the body.
        bundle.putSerializable("hesders", headers);

        NativeRequest request = new getUserNotes();
        request.setRequestParams(bundle);

        // The body is wrapped in Request and GetUserNotesReq, and the URL is "/" followed by the
        // request name.
        String body = request.getXMLParam();
        assertTrue(body.startsWith("<Request><GetUserNotesReq>"));
        assertTrue(body.endsWith("</GetUserNotesReq></Request>"));
        assertTrue(body.contains("<contentId>a&lt;b&amp;c</contentId>"));
        assertTrue(body.contains("<start>1</start>"));
        assertTrue(body.contains("<chapterId>c1</chapterId><chapterId>c2</chapterId>"));
        assertFalse(body.contains("hesders"));
        assertFalse(body.contains("138"));
        assertEquals("/getUserNotes", request.getRequestURL());
        assertEquals("138", request.getReqHeader().get("x-obletec-msisdn"));
    }

    @Test
    public void headersUnderTheOtherKeyAreReadTooAndCloneIsIndependent() throws Exception
    {
        Bundle bundle = new Bundle();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-login-type", "4");
        bundle.putSerializable("headers", headers);
        // A plain string next to the map under "headers": the map becomes headers, while this
        // value goes into the body as <keys>.
        bundle.putString("keys", "k");
        NativeRequest request = new getUserNotes();
        request.setRequestParams(bundle);
        assertEquals("4", request.getReqHeader().get("x-obletec-login-type"));

        // Clone, then reset the original with null params. The original's body becomes empty, but
        // the copy keeps both its body and its headers, so the two do not share parameter storage.
        NativeRequest copy = (NativeRequest) request.clone();
        request.setRequestParams(null);
        assertEquals("<Request><GetUserNotesReq></GetUserNotesReq></Request>", request.getXMLParam());
        assertTrue(copy.getXMLParam().contains("<keys>k</keys>"));
        Map copyHeaders = copy.getReqHeader();
        assertEquals("4", copyHeaders.get("x-obletec-login-type"));
    }

    @Test
    public void downloadContentIsAPortalRequestUntilGivenADownloadType()
    {
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://127.0.0.1/cover.png");
        bundle.putBoolean("isCloudHandler", true);
        DownloadData data = new DownloadData();
        data.contentId = "b1";
        data.chapterId = "c1";
        bundle.putSerializable("downloadData", data);
        downloadContent request = new downloadContent();
        request.setRequestParams(bundle);
        // Without a download type it is a GENERALIZATION_HTTP request to /downloadContent, with a
        // body built from the DownloadData ids. The "url" value is not used yet.
        assertEquals(RequestType.GENERALIZATION_HTTP, request.getRequestMsgType());
        assertEquals("/downloadContent", request.getRequestURL());
        assertTrue(request.getXMLParam().contains("<contentId>b1</contentId>"));
        assertTrue(request.getXMLParam().contains("<chapterId>c1</chapterId>"));
        assertEquals("b1", request.getmDownloadData().contentId);
        assertTrue(request.isCloudHandler());
        // The bundle sets no behaviour, so get_behaviour stays null.
        assertNull(request.get_behaviour());

        // Setting the download type switches both the message type and the URL, which becomes the
        // bundle's "url" value.
        request.setmDownloadType(RequestType.DOWNLOAD_IMAGE_HTTP);
        assertEquals(RequestType.DOWNLOAD_IMAGE_HTTP, request.getRequestMsgType());
        assertEquals("http://127.0.0.1/cover.png", request.getRequestURL());
    }

    @Test
    public void responseDataReadsDottedPaths() throws Exception
    {
        // The totalCount text has spaces around the 2, to check how values are trimmed.
        ResponseData doc = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><GetUserNotesRsp>\n"
                + "  <totalCount> 2 </totalCount>\n"
                + "  <ContentNoteInfoList><ContentNoteInfo><contentId>b1</contentId>"
                + "<NoteInfoList><NoteInfo><noteId>n1</noteId></NoteInfo><NoteInfo><noteId>n2</noteId></NoteInfo></NoteInfoList>"
                + "</ContentNoteInfo></ContentNoteInfoList></GetUserNotesRsp></Response>");

        ResponseNode rsp = doc.getNodeList("Response.GetUserNotesRsp").get(0);
        // getValue returns "2" from " 2 ", so surrounding whitespace is dropped.
        assertEquals("2", rsp.getChildList("totalCount").get(0).getValue());
        // On the document, getNodes takes a full path from the root. getChildList, two lines down,
        // takes a path relative to the node it is called on.
        ArrayList<ResponseNode> infos = doc.getNodes("Response.GetUserNotesRsp.ContentNoteInfoList.ContentNoteInfo");
        assertEquals(1, infos.size());
        ArrayList<ResponseNode> notes = infos.get(0).getChildList("NoteInfoList.NoteInfo");
        assertEquals(2, notes.size());
        assertEquals("n2", notes.get(1).getChildren("noteId").get(0).getText());
        // findNodes("Response") finds just the root, once.
        assertEquals(1, doc.findNodes("Response").size());

        // A missing path gives null, not an empty list, for each of three cases: a missing last
        // step, a wrong root name and a missing child. Callers have to check for null.
        assertNull(doc.getNodes("Response.GetUserNotesRsp.missing"));
        assertNull(doc.findElements("Other.GetUserNotesRsp"));
        assertNull(infos.get(0).getChildren("quote"));
    }

    @Test
    public void productInfoIsReadFromItsElement() throws Exception
    {
        // The root of this document is ContentProductInfo itself, so the root node is passed
        // directly.
        ResponseNode node = parse("<ContentProductInfo><productId>p1</productId><price>200</price>"
                + "<productButtonType>1</productButtonType><catalogBlockOrder>x</catalogBlockOrder>"
                + "<BatchList><BatchPayItem><blockOrder>3</blockOrder><description>d</description></BatchPayItem></BatchList>"
                + "</ContentProductInfo>").getRoot();
        ContentProductInfo info = new ContentProductInfo(node);
        assertEquals("p1", info.getProductId());
        assertEquals("200", info.price);
        // productButtonType "1" reads as the int 1, and catalogBlockOrder "x" is not a number and
        // reads as 0. An absent catalogId gives null.
        assertEquals(1, info.getProductButtonType());
        assertEquals(0, info.getCatalogBlockOrder());
        // The batch list comes back untyped, hence the cast; its single item reads blockOrder 3.
        assertEquals(3, ((BatchPayItem) info.getBatchList().get(0)).blockOrder);
        assertNull(info.getCatalogId());
    }

    @Test
    public void aCancelledRequestIsNeitherAnsweredNorSentAgain() throws Exception
    {
        PortalApp session = new PortalApp();
        // A real session on the stubs data, stopped in finally so a failed assert does not leave
        // it running.
        session.start(new File("stubs/portal/data"));
        try
        {
            final AtomicInteger answers = new AtomicInteger();
            // Counts every message delivered on the main looper; any answer passed on by the
            // presenter would raise the count.
            Handler handler = new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    answers.incrementAndGet();
                }
            };
            BookmarkSyncPresenter presenter = new BookmarkSyncPresenter(session.app, handler);
            presenter.sendRequest(new Bundle());
            // Cancelled right after sending, while the request is queued or under way.
            presenter.cancel();
            // the request under way is answered, then whatever its answer queued
            PortalApp.drain();
            PortalApp.drain();
            // Zero answers, and exactly one getUserBookmark at the portal: the request went out
            // once, but the cancelled presenter passed nothing on and did not send it again.
            assertEquals(0, answers.get());
            assertEquals(1, session.portal.asked("getUserBookmark"));
        }
        finally
        {
            session.stop();
        }
    }

    @Test
    public void configValuesAreReadIntoAMap() throws Exception
    {
        // ParamsParser takes a parsed ResponseData and returns each Description's key and value as
        // a map entry.
        HashMap<String, String> values = new ParamsParser().parse(parse("<Response><GetDescriptionsRsp>"
                + "<DescriptionList><Description><key>pub_rechargeable_bc_id</key><value>http://127.0.0.1/r</value></Description>"
                + "<Description><key>pub_msisdn_list_max</key><value>50</value></Description></DescriptionList>"
                + "</GetDescriptionsRsp></Response>"));
        assertEquals("50", values.get("pub_msisdn_list_max"));
        // The pub_rechargeable_bc_id value is also kept statically, so getDefaultRechargeId reads
        // it without a parser instance.
        assertEquals("http://127.0.0.1/r", ParamsParser.getDefaultRechargeId());
        // A null document gives an empty map, and a new one on each call, not the map returned
        // before.
        assertTrue(new ParamsParser().parse(null).isEmpty());
        assertNotSame(values, new ParamsParser().parse(null));
    }
}
