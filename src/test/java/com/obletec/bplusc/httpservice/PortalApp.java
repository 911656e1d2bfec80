package com.obletec.bplusc.httpservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.norvovik.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/**
 * For tests: the portal stand-in with its shipped data, and the app pointed at it as the launcher
 * sets it up (settings, storage, MainService bound as the system binds it), for one test.
 */
public final class PortalApp extends ExternalResource
{
    public PortalServer portal;
    public Application app;

    @Override
    protected void before() throws Exception
    {
        portal = PortalServer.start(0, new File("stubs/portal/data"));
        app = RuntimeEnvironment.getApplication();
        System.setProperty(AppConfig.SERVER_ADDRESS_KEY, "127.0.0.1:" + portal.port());
        AppConfig.initConfig();
        AppSettings.init(app);
        HttpUtils.init(app);
        StorageUtil.setContext(app);
        DatabaseManager.closeAll();
        MainService service = Robolectric.setupService(MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        unbind();
        AbsPresenter.connectService(app);
    }

    private static void unbind() throws Exception
    {
        java.lang.reflect.Field bound = AbsPresenter.class.getDeclaredField("nativeService");
        bound.setAccessible(true);
        bound.set(null, null);
    }

    @Override
    protected void after()
    {
        try
        {
            unbind();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        DatabaseManager.closeAll();
        portal.stop();
        System.clearProperty(AppConfig.SERVER_ADDRESS_KEY);
    }
}
