/*
 * Sends portal requests through HttpRequestQueue to a PortalServer that serves the data under
 * stubs/portal/data. It checks the code and bundle that each caller's callback gets and the
 * response file left in the response cache. setUp points AppConfig at the server through a system
 * property and saves the previous value; tearDown restores it and calls initConfig again, so later
 * tests read their own address. The send helper blocks on each answer's latch, so the asserts
 * after it run once the callback has come.
 */
package com.obletec.bplusc.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.PartDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.getDescriptions;
import com.obletec.bplusc.presenter.nativerequest.getUserInfo;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** A portal request from the request queue to the portal stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest
{
    /**
     * Callback that keeps one answer; the tests read requestId as the result code. The latch
     * counts a single answer, and the volatile fields are written on the queue's thread and read
     * on the test thread.
     */
    static final class Answer implements ICallBack
    {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String code;
        volatile Bundle bundle;

        @Override
        public void onResponse(String requestId, BlockParcel blockParcel, Bundle bundle)
        {
            this.code = requestId;
            this.bundle = bundle;
            done.countDown();
        }
    }

    private PortalServer server;
    private String previousServer;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the server take a free port, which port() then reports.
        server = PortalServer.start(0, new File("stubs/portal/data"));
        previousServer = System.getProperty(AppConfig.SERVER_ADDRESS_KEY);
        System.setProperty(AppConfig.SERVER_ADDRESS_KEY, "127.0.0.1:" + server.port());
        // initConfig runs after the property is set so the configuration picks up the new address.
        AppConfig.initConfig();
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        HttpUtils.init(app);
    }

    @After
    public void tearDown()
    {
        server.stop();
        if (previousServer == null) {
            System.clearProperty(AppConfig.SERVER_ADDRESS_KEY);
        } else {
            System.setProperty(AppConfig.SERVER_ADDRESS_KEY, previousServer);
        }
        AppConfig.initConfig();
    }

    private Answer send(NativeRequest request, long id, Bundle params) throws Exception
    {
        // The id becomes part of the cache file name, as in getDescriptions_771.xml below.
        request.setmReq_Id(id);
        request.setRequestParams(params);
        Answer answer = new Answer();
        HttpRequestQueue.getInstance().dispatchRequest(request, answer);
        // A false await fails the test after 20 seconds instead of letting it hang.
        assertTrue(answer.done.await(20, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void requestIsPostedAndAnswerCachedUnzipped() throws Exception
    {
        Bundle params = new Bundle();
        params.putString("keys", "pub_client_sms_switch");
        Answer answer = send(new getDescriptions(), 771, params);
        assertEquals("0", answer.code);
        assertEquals("getDescriptions", answer.bundle.getString("reqInterfaceName"));
        assertEquals(771, answer.bundle.getLong("req_id"));
        // The cached answer is plain XML read as UTF-8 text; it must hold the key that was asked
        // for and not another one, and it is deleted afterwards.
        File cached = new File(StorageUtil.getResponseCachePath() + "getDescriptions_771.xml");
        String xml = new String(Files.readAllBytes(cached.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<Description><key>pub_client_sms_switch</key><value>0</value></Description>"));
        assertFalse(xml, xml.contains("pub_rechargeable_bc_id"));
        cached.delete();
    }

    @Test
    public void serverResultCodeAndFailuresReachTheCaller() throws Exception
    {
        // No one is signed in, so the portal refuses the user's details.
        assertEquals("2010", send(new getUserInfo(), 772, new Bundle()).code);
        // Each answered request leaves a cache file named by interface and id, so it is removed
        // here.
        new File(StorageUtil.getResponseCachePath() + "getUserInfo_772.xml").delete();

        // With the server stopped the request fails, yet the caller still gets an answer, with
        // code -1, and no cache file is written.
        server.stop();
        assertEquals("-1", send(new getUserInfo(), 773, new Bundle()).code);
        assertFalse(new File(StorageUtil.getResponseCachePath() + "getUserInfo_773.xml").exists());
    }

    @Test
    public void requestAfterThePortalClosedTheKeptConnectionIsAnswered() throws Exception
    {
        assertEquals("2010", send(new getUserInfo(), 774, new Bundle()).code);
        // The portal closes the connection the queue keeps alive, as servers close idle ones
        // (here by starting again on its port).
        int port = server.port();
        // Reusing the same port keeps the address set in setUp valid for the second request.
        server.stop();
        server = PortalServer.start(port, new File("stubs/portal/data"));
        assertEquals("2010", send(new getUserInfo(), 775, new Bundle()).code);
        new File(StorageUtil.getResponseCachePath() + "getUserInfo_774.xml").delete();
        new File(StorageUtil.getResponseCachePath() + "getUserInfo_775.xml").delete();
    }

    @Test
    public void listenBookPartsSentTogetherEachAnswerTheirCaller() throws Exception
    {
        // Both parts are dispatched before either is awaited, so they are queued together, and
        // unlike send no request id is set. Each latch must count down with code 0, so each answer
        // reached its own callback.
        Answer[] answers = { new Answer(), new Answer() };
        for (Answer answer : answers)
        {
            PartDownloadContent part = new PartDownloadContent();
            part.setmDownloadType(RequestType.DOWNLOAD_PART_LISTENBOOK);
            Bundle params = new Bundle();
            params.putString("url", "http://127.0.0.1:" + server.port() + "/files/cover/100001.png");
            part.setRequestParams(params);
            HttpRequestQueue.getInstance().dispatchRequest(part, answer);
        }
        for (Answer answer : answers)
        {
            assertTrue(answer.done.await(20, TimeUnit.SECONDS));
            assertEquals("0", answer.code);
        }
    }
}
