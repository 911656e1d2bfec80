package com.obletec.bplusc.presenter.nativerequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obletec.bplusc.database.model.BookRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** The cloud shelf backup page, built from the Bundle BookshelfSync.sendBackupRequest makes. */
@RunWith(RobolectricTestRunner.class)
public class IntegBackupRequestTest
{
    /**
     * Builds a Bundle in the shape of a backup page: the page fields in one map under
     * "bakCloudBookShelfData", and the batch id beside it as a long.
     */
    private static Bundle page(long batchId, ArrayList books)
    {
        HashMap param = new HashMap();
        param.put("onlineOrdownload", "1");
        param.put("uploadTime", "2026/12/12 10:00:00");
        // A Boolean, written into the body as "true".
        param.put("isfinish", true);
        param.put("bak_cloud_list", books);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bakCloudBookShelfData", param);
        bundle.putLong("batch_id", batchId);
        return bundle;
    }

    @Test
    public void backupPageCarriesItsBooksAndBatch() throws Exception
    {
        BookRecord book = new BookRecord();
        book.contentId = "c1";
        book.contentName = "A & B";
        book.chapterId = "ch3";
        book.position = 120;
        book.isFascicle = 1;
        book.fascicleIds = "f1,f2";
        book.onlineOrDownload = 1;
        book.timeStamp = "1700000000000";
        ArrayList books = new ArrayList();
        books.add(book);

        bakCloudBookShelf request = new bakCloudBookShelf();
        request.setRequestParams(page(42L, books));
        // the service sends a clone; the answer hands the request back under "reqInfo"
        bakCloudBookShelf sent = (bakCloudBookShelf) request.clone();

        // The batch id must survive the clone and be written into the body.
        assertEquals(42L, sent.getBatch_id());
        assertEquals("/bakCloudBookShelf", sent.getRequestURL());
        String body = sent.getXMLParam();
        assertTrue(body, body.startsWith("<Request><BakCloudBookShelfReq>"));
        assertTrue(body, body.endsWith("</BakCloudBookShelfReq></Request>"));
        assertTrue(body, body.contains("<batch_id>42</batch_id>"));
        assertTrue(body, body.contains("<onlineOrdownload>1</onlineOrdownload>"));
        assertTrue(body, body.contains("<isfinish>true</isfinish>"));
        // Each book becomes a ContentInfo with contentID and chapterID spelled as here, and the &
        // in the name escaped.
        assertTrue(body, body.contains("<bak_cloud_list><ContentInfo><contentID>c1</contentID>"
                + "<contentName>A &amp; B</contentName><chapterID>ch3</chapterID><position>120</position>"
                + "<isFascicle>1</isFascicle><fascicleID>f1,f2</fascicleID>"));
        // a book without folder writes no folder elements
        assertTrue(body, !body.contains("<folderId>"));
    }

    @Test
    public void emptyPageAndMissingBatch()
    {
        bakCloudBookShelf request = new bakCloudBookShelf();
        Bundle bundle = page(0L, new ArrayList());
        // Without batch_id the request reads 0. An empty book list still writes the bak_cloud_list
        // element.
        bundle.remove("batch_id");
        request.setRequestParams(bundle);
        assertEquals(0L, request.getBatch_id());
        assertTrue(request.getXMLParam().contains("<bak_cloud_list></bak_cloud_list>"));

        // syncCloudBookShelf reads batch_id from the top level of the Bundle too.
        syncCloudBookShelf sync = new syncCloudBookShelf();
        Bundle data = new Bundle();
        data.putInt("start", 1);
        data.putLong("batch_id", 7L);
        sync.setRequestParams(data);
        assertEquals(7L, sync.getBatch_id());
    }
}
