package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvovik.client.R;
import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.norvovik.client.httpservice.aidl.NativeService;
import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.getSMSVerifyCode;
import com.obletec.bplusc.presenter.nativerequest.register;
import com.obletec.bplusc.presenter.nativerequest.setMySecurityQuestion;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Account pages against the portal stand-in, opened as the app opens them: the password reset of
 * the login page, the security question of the user's space and a login the portal sends offline.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest
{
    private PortalServer portal;

    @Before
    public void setUp() throws Exception
    {
        startPortal(new File("stubs/portal/data"));
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        StorageUtil.setContext(app);
        // The presenters' native service: the app's own MainService, bound as the system would.
        MainService service = Robolectric.setupService(MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
        AbsPresenter.connectService(app);
        ShadowLooper.idleMainLooper();
    }

    private void startPortal(File data) throws Exception
    {
        portal = PortalServer.start(0, data);
        System.setProperty(AppConfig.SERVER_ADDRESS_KEY, "127.0.0.1:" + portal.port());
        AppConfig.initConfig();
    }

    @After
    public void tearDown()
    {
        portal.stop();
        System.clearProperty(AppConfig.SERVER_ADDRESS_KEY);
        AppConfig.initConfig();
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 100 && !condition.call(); i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }

    static String texts(View view)
    {
        if (view instanceof TextView)
        {
            return ((TextView) view).getText() + "|";
        }
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    /** An account made on the portal the way registration makes it: SMS code, then register. */
    private void register(String phone, String password) throws Exception
    {
        Bundle code = new Bundle();
        code.putString("payMsisdn", phone);
        code.putString("verifyCodeType", "7");
        assertEquals("0", send(new getSMSVerifyCode(), code));
        Bundle account = new Bundle();
        account.putString("verifyCode", portal.smsCode(phone));
        account.putString("password", password);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", phone);
        account.putSerializable("hesders", headers);
        assertEquals("0", send(new register(), account));
    }

    private static String send(NativeRequest request, Bundle params) throws Exception
    {
        final CountDownLatch done = new CountDownLatch(1);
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

    private static LoginActivity logIn(String account, String password)
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void passwordIsResetByPhone() throws Exception
    {
        register("13800000001", "secret1");
        final SMSCodeRetrievePassword page = Robolectric.buildActivity(SMSCodeRetrievePassword.class).setup().get();
        ((EditText) page.findViewById(R.id.find_password_number)).setText("13800000001");
        page.findViewById(R.id.find_password_button).performClick();
        // checkReaderUser says the number is registered, so the code step follows.
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return page.findViewById(R.id.finish_register_button) != null && portal.smsCode("13800000001") != null;
            }
        });
        ((EditText) page.findViewById(R.id.register_phonenumber)).setText(portal.smsCode("13800000001"));
        page.findViewById(R.id.finish_register_button).performClick();
        ((EditText) page.findViewById(R.id.reset_password)).setText("secret2");
        ((EditText) page.findViewById(R.id.confirm_new_password)).setText("secret2");
        page.findViewById(R.id.reset_password_button).performClick();
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return page.isFinishing();
            }
        });
        assertEquals(page.getString(R.string.toast_password_modify_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securityQuestionIsSetAndShown() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        register("13800000002", LoginModel.getInstance(app).encryptPassword("secret1"));
        final LoginActivity login = logIn("13800000002", "secret1");
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return login.isFinishing();
            }
        });
        // None is set yet: the question shown first is answered and sent.
        final MySpaceSetSecurityQuestionActivity page = Robolectric.buildActivity(MySpaceSetSecurityQuestionActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.answer)).setText("Blue");
        page.findViewById(R.id.submit).performClick();
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return page.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.already_set_security_question), ShadowToast.getTextOfLatestToast());
        // Set elsewhere to another question: opened again, the page shows the one the portal holds.
        Bundle question = new Bundle();
        question.putString("question", "Where were you born?");
        question.putString("answer", "Here");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", "13800000002");
        question.putSerializable("hesders", headers);
        assertEquals("0", send(new setMySecurityQuestion(), question));
        final MySpaceSetSecurityQuestionActivity again = Robolectric.buildActivity(MySpaceSetSecurityQuestionActivity.class).setup().get();
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return again.findViewById(R.id.complete) != null;
            }
        });
        assertTrue(texts(again.findViewById(android.R.id.content)),
                texts(again.findViewById(android.R.id.content)).contains("Where were you born?"));
    }

    @Test
    public void closedPortalOffersOfflineReading() throws Exception
    {
        portal.stop();
        File data = Files.createTempDirectory("portal").toFile();
        Files.write(new File(data, "portal.properties").toPath(), "closed=true\n".getBytes("UTF-8"));
        startPortal(data);
        final LoginActivity login = logIn("13800000003", "secret1");
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return login.findViewById(R.id.login_button).isEnabled();
            }
        });
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertTrue(texts(offline.getWindow().getDecorView()).contains(login.getString(R.string.dialog_platform_upgrade_button_offline)));
        assertFalse(login.isFinishing());
    }
}
