package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvovik.client.R;
import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.getSMSVerifyCode;
import com.obletec.bplusc.presenter.nativerequest.register;
import com.obletec.bplusc.util.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import portal.PortalServer;

/**
 * The set-up the pages of the user's account need: the portal stand-in on this machine, the app's
 * MainService bound as the system binds it, accounts made and signed in as a user makes them.
 */
public class PortalPages
{
    public PortalServer portal;

    private final PortalApp session = new PortalApp();

    public PortalPages(File data) throws Exception
    {
        // This test's application, not one an earlier test left in the app's singletons.
        Application app = RuntimeEnvironment.getApplication();
        // The config and the login model are pointed at this test's application before the portal
        // session starts.
        AppConfig.setContext(app);
        LoginModel.getInstance(app).release();
        session.start(data);
        portal = session.portal;
        // Runs what binding the service posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    public void stop() throws Exception
    {
        // The requests under way are answered first: an answer that meets the service gone kills the queue.
        PortalApp.drain();
        // The service goes away with the test, as the system would report it; the login too.
        Application app = RuntimeEnvironment.getApplication();
        // Each connection is told the service went away, as the system would report it.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
        {
            connection.onServiceDisconnected(new ComponentName(app, MainService.class));
        }
        LoginModel.getInstance(app).release();
        // the shelf's database the login opened
        BookshelfDbManager.getInstance(app).release();
        // Cleared so no later test reaches this test's application through these statics.
        AppConfig.setContext(null);
        HttpUtils.init(null);
        session.stop();
        // Run after session.stop() has cleared the portal address, so the config no longer points
        // at this portal.
        AppConfig.initConfig();
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception
    {
        // Up to 300 rounds, each with 100 ms of real sleep for background threads and 100 ms of
        // main-looper time. That is at least 30 seconds before giving up.
        for (int i = 0; i < 300 && !condition.call(); i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Checks the condition once more, so a condition met on the last round still passes.
        assertTrue(condition.call());
    }

    public static void idleUntilFinishing(final Activity activity) throws Exception
    {
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return activity.isFinishing();
            }
        });
    }

    public static String texts(View view)
    {
        if (view instanceof TextView)
        {
            // Every text ends with "|" so neighbouring texts do not run together, e.g. "Blue|OK|".
            // Buttons and edit fields are TextViews too and are included.
            return ((TextView) view).getText() + "|";
        }
        // A view that is neither a TextView nor a ViewGroup adds nothing.
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    public static String send(NativeRequest request, Bundle params) throws Exception
    {
        final CountDownLatch done = new CountDownLatch(1);
        // Arrays, because the anonymous callback can only change what its final references point
        // to.
        final String[] code = new String[1];
        request.setRequestParams(params);
        HttpRequestQueue.getInstance().dispatchRequest(request, new ICallBack()
        {
            @Override
            public void onResponse(String resultCode, BlockParcel blockParcel, Bundle bundle)
            {
                code[0] = resultCode;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return code[0];
    }

    /** An account made on the portal the way registration makes it: SMS code, then register. */
    public void register(String phone, String password) throws Exception
    {
        Bundle code = new Bundle();
        code.putString("payMsisdn", phone);
        code.putString("verifyCodeType", "7");
        assertEquals("0", send(new getSMSVerifyCode(), code));
        Bundle account = new Bundle();
        // The code the portal recorded for this phone after getSMSVerifyCode above.
        account.putString("verifyCode", portal.smsCode(phone));
        account.putString("password", password);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", phone);
        account.putSerializable("hesders", headers);
        assertEquals("0", send(new register(), account));
    }

    /**
     * Returns right after the click without waiting; callers wait on the page themselves.
     */
    public static LoginActivity logIn(String account, String password)
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** A registered account, signed in on the login page. */
    public void signIn(String phone) throws Exception
    {
        // Registered with the encrypted password so that typing the plain "secret1" on the login
        // page signs in.
        register(phone, LoginModel.getInstance(RuntimeEnvironment.getApplication()).encryptPassword("secret1"));
        idleUntilFinishing(logIn(phone, "secret1"));
    }
}
