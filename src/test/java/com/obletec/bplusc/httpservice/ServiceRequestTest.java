package com.obletec.bplusc.httpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.nativerequest.getUserInfo;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A portal request from the request queue to a local portal and back. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest
{
    static final class Portal implements HttpHandler
    {
        volatile String path;
        volatile String body;
        volatile String resultCode = "0";
        volatile int status = 200;

        @Override
        public void handle(HttpExchange exchange) throws java.io.IOException
        {
            path = exchange.getRequestURI().getPath();
            body = new String(read(exchange.getRequestBody()), "UTF-8");
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write("<Response><GetUserInfoRsp><name>Ann</name></GetUserInfoRsp></Response>".getBytes("UTF-8"));
            gzip.close();
            exchange.getResponseHeaders().add("result-code", resultCode);
            exchange.sendResponseHeaders(status, zipped.size());
            OutputStream out = exchange.getResponseBody();
            out.write(zipped.toByteArray());
            out.close();
        }
    }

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

    private HttpServer server;
    private final Portal portal = new Portal();

    static byte[] read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private String previousServer;

    @Before
    public void setUp() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", portal);
        server.start();
        previousServer = System.getProperty(AppConfig.SERVER_ADDRESS_KEY);
        System.setProperty(AppConfig.SERVER_ADDRESS_KEY, "127.0.0.1:" + server.getAddress().getPort());
        AppConfig.initConfig();
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        HttpUtils.init(app);
    }

    @After
    public void tearDown()
    {
        server.stop(0);
        if (previousServer == null) {
            System.clearProperty(AppConfig.SERVER_ADDRESS_KEY);
        } else {
            System.setProperty(AppConfig.SERVER_ADDRESS_KEY, previousServer);
        }
        AppConfig.initConfig();
    }

    private Answer send(long id) throws Exception
    {
        getUserInfo request = new getUserInfo();
        request.setmReq_Id(id);
        Bundle params = new Bundle();
        params.putString("userId", "u1");
        request.setRequestParams(params);
        Answer answer = new Answer();
        HttpRequestQueue.getInstance().dispatchRequest(request, answer);
        assertTrue(answer.done.await(20, TimeUnit.SECONDS));
        return answer;
    }

    @Test
    public void requestIsPostedAndAnswerCachedUnzipped() throws Exception
    {
        Answer answer = send(771);
        assertEquals("0", answer.code);
        assertEquals("getUserInfo", answer.bundle.getString("reqInterfaceName"));
        assertEquals(771, answer.bundle.getLong("req_id"));
        assertEquals("/reader/portalapi/getUserInfo", portal.path);
        assertTrue(portal.body, portal.body.contains("<GetUserInfoReq><userId>u1</userId></GetUserInfoReq>"));
        File cached = new File(StorageUtil.getResponseCachePath() + "getUserInfo_771.xml");
        assertTrue(new String(Files.readAllBytes(cached.toPath()), "UTF-8").contains("<name>Ann</name>"));
        cached.delete();
    }

    @Test
    public void serverResultCodeAndFailuresReachTheCaller() throws Exception
    {
        portal.resultCode = "2005";
        assertEquals("2005", send(772).code);
        new File(StorageUtil.getResponseCachePath() + "getUserInfo_772.xml").delete();

        portal.status = 500;
        assertEquals("-1", send(773).code);
        assertFalse(new File(StorageUtil.getResponseCachePath() + "getUserInfo_773.xml").exists());
    }
}
