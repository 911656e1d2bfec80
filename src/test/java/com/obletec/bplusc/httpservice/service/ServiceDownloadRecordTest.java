package com.obletec.bplusc.httpservice.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Message;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The download service writes each progress report of the queue into the download table. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDownloadRecordTest
{
    private DownloadContentService service;

    @Before
    public void setUp()
    {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        service = Robolectric.setupService(DownloadContentService.class);
    }

    @After
    public void tearDown()
    {
        DatabaseManager.closeAll();
    }

    private void report(DownloadData data, RequestType type) throws Exception
    {
        downloadContent request = new downloadContent();
        request.setmDownloadData(data.clone());
        request.setmDownloadType(type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("download", request);
        Message message = Message.obtain();
        message.setData(bundle);
        new DownloadMessageHandler(service).handleMessage(message);
    }

    private static List<DownloadData> rows(String contentId)
    {
        return BookDatabase.getInstance().query("content_id = ?", new String[] { contentId }, "_id");
    }

    @Test
    public void repeatedReportsKeepOneRowWithTheLatestState() throws Exception
    {
        DownloadData chapter = new DownloadData();
        chapter.contentId = "b1";
        chapter.chapterId = "c1";
        chapter.status = DownloadState.DOWNLOAD_STARTING.ordinal();
        report(chapter, RequestType.DOWNLOAD_START);
        chapter.status = DownloadState.DOWNLOAD_FINISH.ordinal();
        chapter.filePath = "/books/b1.meb";
        report(chapter, RequestType.DOWNLOAD_START);
        List<DownloadData> stored = rows("b1");
        assertEquals(1, stored.size());
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), stored.get(0).status);
        assertEquals("/books/b1.meb", stored.get(0).filePath);

        DownloadData book = new DownloadData();
        book.contentId = "b2";
        book.fascicles.add(new DownloadFascicle());
        book.status = DownloadState.DOWNLOAD_STARTING.ordinal();
        report(book, RequestType.DOWNLOAD_START_FASCICLE);
        book.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
        report(book, RequestType.DOWNLOAD_PAUSE);
        stored = rows("b2");
        assertEquals(1, stored.size());
        assertEquals(DownloadState.DOWNLOAD_PAUSE.ordinal(), stored.get(0).status);
    }
}
