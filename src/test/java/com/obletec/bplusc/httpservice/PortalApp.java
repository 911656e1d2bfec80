package com.obletec.bplusc.httpservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import com.norvovik.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.download.BaseQueue;
import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import portal.PortalServer;

/**
 * For tests: the portal stand-in with its shipped data, and the app pointed at it as the launcher
 * sets it up (settings, storage, MainService bound as the system binds it), for one test.
 */
public final class PortalApp extends ExternalResource
{
    public PortalServer portal;
    public Application app;
    /** mountCard made the card's folder (a new machine has none): removeCard takes it away again. */
    private static boolean cardMade;

    @Override
    protected void before() throws Exception
    {
        start(new File("stubs/portal/data"));
    }

    /** What before() does, for a test whose portal has its own data folder. */
    public void start(File data) throws Exception
    {
        // Port 0 is passed and the app is then pointed at whatever portal.port() reports, so the
        // address is never fixed in the test.
        portal = PortalServer.start(0, data);
        app = RuntimeEnvironment.getApplication();
        // Set before AppConfig.initConfig() is called; stop() clears it again.
        System.setProperty(AppConfig.SERVER_ADDRESS_KEY, "127.0.0.1:" + portal.port());
        AppConfig.initConfig();
        AppSettings.init(app);
        HttpUtils.init(app);
        StorageUtil.setContext(app);
        DatabaseManager.closeAll();
        // bindService registers this test's MainService for binding. unbind then clears the
        // presenters' static service, so connectService binds afresh rather than keeping one an
        // earlier test left.
        bindService();
        unbind();
        AbsPresenter.connectService(app);
    }

    /** Binds the presenters' native service, the app's own MainService, as the system would. */
    public static void bindService()
    {
        Application app = RuntimeEnvironment.getApplication();
        MainService service = Robolectric.setupService(MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
    }

    /** A mounted card as a device has it: the state, and its folder /sdcard, where free space is read. */
    public static void mountCard()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // mkdir returns false when the folder is already there. With |=, a true result is kept
        // across calls, and a folder that existed before is never removed.
        cardMade |= new File("/sdcard").mkdir();
    }

    /** Leaves the machine as mountCard found it, for the next test. */
    public static void removeCard() throws Exception
    {
        if (cardMade)
        {
            // A plain File.delete cannot remove a folder that still has files in it. waitFor makes
            // sure the folder is gone before the next test begins.
            new ProcessBuilder("rm", "-r", "/sdcard").start().waitFor();
            cardMade = false;
        }
    }

    /** Posts a portal action's fields as this account (its msisdn header); the answer's result code. */
    public String post(String account, String action, String fields) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + portal.port()
                + "/reader/portalapi/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("x-obletec-msisdn", account);
        // For action "checkUserName" the element is "CheckUserNameReq".
        String req = Character.toUpperCase(action.charAt(0)) + action.substring(1) + "Req";
        OutputStream out = c.getOutputStream();
        out.write(("<Request><" + req + ">" + fields + "</" + req + "></Request>").getBytes(StandardCharsets.UTF_8));
        out.close();
        String code = c.getHeaderField("result-code");
        // getInputStream throws for an HTTP error status, so such an answer fails the test instead
        // of returning a code.
        c.getInputStream().close();
        return code;
    }

    private static void unbind() throws Exception
    {
        // The static field is found by name: renaming it in AbsPresenter fails here at run time. A
        // null target is correct for a static field.
        java.lang.reflect.Field bound = AbsPresenter.class.getDeclaredField("nativeService");
        bound.setAccessible(true);
        bound.set(null, null);
    }

    @Override
    protected void after()
    {
        stop();
    }

    /** Lets the requests already queued answer within this test, so that no answer lands in the next one. */
    public static void drain() throws Exception
    {
        if (HttpRequestQueue.instance != null)
        {
            java.lang.reflect.Field field = BaseQueue.class.getDeclaredField("handler");
            field.setAccessible(true);
            CountDownLatch done = new CountDownLatch(1);
            // Handler messages run in order, so this marker runs only after every request posted
            // before it. post returns false when the queue's looper is quitting, and then there is
            // nothing to wait for.
            if (((Handler) field.get(HttpRequestQueue.instance)).post(done::countDown))
            {
                // The wait ends after 30 seconds whether or not the marker ran.
                done.await(30, TimeUnit.SECONDS);
            }
        }
        // Answers posted back to the main thread are delivered here.
        ShadowLooper.idleMainLooper();
    }

    public void stop()
    {
        try
        {
            // Drain runs before the portal stops, so queued requests still meet a live portal. A
            // checked failure is wrapped because after() cannot throw one, and the steps below are
            // then skipped.
            drain();
            unbind();
            removeCard();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        // Databases are closed before the portal stops and the address is cleared.
        DatabaseManager.closeAll();
        portal.stop();
        System.clearProperty(AppConfig.SERVER_ADDRESS_KEY);
    }
}
