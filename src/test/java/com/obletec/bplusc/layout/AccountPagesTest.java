package com.obletec.bplusc.layout;

import static com.obletec.bplusc.layout.PortalPages.idleUntil;
import static com.obletec.bplusc.layout.PortalPages.idleUntilFinishing;
import static com.obletec.bplusc.layout.PortalPages.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.norvovik.client.R;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account pages against the portal stand-in, opened as the app opens them: the password reset of
 * the login page, the security question of the user's space and a login the portal sends offline.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest
{
    private PortalPages pages;

    @After
    public void tearDown()
    {
        pages.stop();
    }

    @Test
    public void passwordIsResetByPhone() throws Exception
    {
        pages = new PortalPages(new File("stubs/portal/data"));
        pages.register("13800000001", "secret1");
        final SMSCodeRetrievePassword page = Robolectric.buildActivity(SMSCodeRetrievePassword.class).setup().get();
        ((EditText) page.findViewById(R.id.find_password_number)).setText("13800000001");
        page.findViewById(R.id.find_password_button).performClick();
        // checkReaderUser says the number is registered, so the code step follows.
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return page.findViewById(R.id.finish_register_button) != null && pages.portal.smsCode("13800000001") != null;
            }
        });
        ((EditText) page.findViewById(R.id.register_phonenumber)).setText(pages.portal.smsCode("13800000001"));
        page.findViewById(R.id.finish_register_button).performClick();
        ((EditText) page.findViewById(R.id.reset_password)).setText("secret2");
        ((EditText) page.findViewById(R.id.confirm_new_password)).setText("secret2");
        page.findViewById(R.id.reset_password_button).performClick();
        idleUntilFinishing(page);
        assertTrue(ShadowToast.showedToast(page.getString(R.string.toast_password_modify_success)));
    }

    @Test
    public void securityQuestionIsSetAndShown() throws Exception
    {
        pages = new PortalPages(new File("stubs/portal/data"));
        pages.signIn("13800000002");
        // None is set yet: the form to set one shows, and the question shown first is answered.
        final MySpaceSetSecurityQuestionActivity page = Robolectric.buildActivity(MySpaceSetSecurityQuestionActivity.class).setup().get();
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return page.findViewById(R.id.set_security_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) page.findViewById(R.id.answer)).setText("Blue");
        page.findViewById(R.id.submit).performClick();
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return page.findViewById(R.id.complete) != null;
            }
        });
        String done = texts(page.findViewById(android.R.id.content));
        assertTrue(done, done.contains(page.getString(R.string.protect_question2)) && done.contains("Blue"));
        page.findViewById(R.id.complete).performClick();
        assertTrue(ShadowToast.showedToast(page.getString(R.string.set_security_question_success)));
        // Opened again, the page says one is set and closes.
        idleUntilFinishing(Robolectric.buildActivity(MySpaceSetSecurityQuestionActivity.class).setup().get());
        assertTrue(ShadowToast.showedToast(page.getString(R.string.already_set_security_question)));
    }

    @Test
    public void closedPortalOffersOfflineReading() throws Exception
    {
        File data = Files.createTempDirectory("portal").toFile();
        Files.write(new File(data, "portal.properties").toPath(), "closed=true\n".getBytes("UTF-8"));
        pages = new PortalPages(data);
        final LoginActivity login = PortalPages.logIn("13800000003", "secret1");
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
