package com.obletec.bplusc.layout;

import static com.obletec.bplusc.layout.PortalPages.idleUntil;
import static com.obletec.bplusc.layout.PortalPages.idleUntilFinishing;
import static com.obletec.bplusc.layout.PortalPages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvovik.client.R;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.setMySecurityQuestion;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account pages against the portal stand-in, opened as the app opens them: the password resets of
 * the login page, the security question of the user's space and a login the portal sends offline.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest
{
    private PortalPages pages;

    @After
    public void tearDown() throws Exception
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
                // Waits for both the code step's button and the portal having issued a code for
                // that number.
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
    public void passwordIsResetBySecurityAnswer() throws Exception
    {
        pages = new PortalPages(new File("stubs/portal/data"));
        // The account is registered with the encrypted form of the password, so logging in with
        // the plain "secret2" after the reset works the same way.
        pages.register("reader01", LoginModel.getInstance(RuntimeEnvironment.getApplication()).encryptPassword("secret1"));
        Bundle question = new Bundle();
        question.putString("question", "Colour?");
        question.putString("answer", "Blue");
        HashMap<String, String> account = new HashMap<String, String>();
        account.put("x-obletec-msisdn", "reader01");
        // The headers go under the key "hesders", spelled as the request reads it. The msisdn
        // header names the account that sets the question.
        question.putSerializable("hesders", account);
        assertEquals("0", PortalPages.send(new setMySecurityQuestion(), question));
        // The login page's "other accounts" reset: the user name, then its question.
        NonMobileUserRetrievePassword name = Robolectric.buildActivity(NonMobileUserRetrievePassword.class).setup().get();
        ((EditText) name.findViewById(R.id.user_name_edittext)).setText("reader01");
        shadowOf(name).setCurrentFocus(name.findViewById(R.id.user_name_edittext));
        name.findViewById(R.id.confirm_button).performClick();
        // The next screen is built from the intent the name page started, as the system would
        // start it.
        final PasswordSecurityQuestionValidate validate = Robolectric.buildActivity(PasswordSecurityQuestionValidate.class,
                next(name, PasswordSecurityQuestionValidate.class)).setup().get();
        shadowOf(validate).setCurrentFocus(validate.findViewById(R.id.answer_edittext));
        // A wrong answer is told with the portal's text; the right one opens the new password form.
        answer(validate, "Red");
        // "wrong answer" is the text the portal's data gives for a refused answer.
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return ShadowToast.showedToast("wrong answer");
            }
        });
        answer(validate, "Blue");
        // The form's intent is kept so the same form can be opened and sent a second time below.
        Intent form = next(validate, SetPassword.class);
        SetPassword page = setPassword(form);
        idleUntilFinishing(page);
        assertTrue(ShadowToast.showedToast(page.getString(R.string.toast_password_modify_success)));

        // The answer used, the portal refuses the form's second request (7071): it is sent again
        // once after a re-login, and then the failure is told.
        int asked = pages.portal.asked("modifyPassword");
        final SetPassword again = setPassword(form);
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                return ShadowToast.showedToast(again.getString(R.string.personal_modify_password_failed));
            }
        });
        // Plus two means the refused request and its single resend; a third would mean the resend
        // repeats.
        assertEquals(asked + 2, pages.portal.asked("modifyPassword"));
        assertFalse(again.isFinishing());
        // The new password signs in.
        idleUntilFinishing(PortalPages.logIn("reader01", "secret2"));
    }

    @Test
    public void aShortUserNameIsRefusedWithTheLengthTheCheckWants() throws Exception
    {
        pages = new PortalPages(new File("stubs/portal/data"));
        NonMobileUserRetrievePassword page = Robolectric.buildActivity(NonMobileUserRetrievePassword.class).setup().get();
        ((EditText) page.findViewById(R.id.user_name_edittext)).setText("abcd");
        page.findViewById(R.id.confirm_button).performClick();
        String told = ShadowToast.getTextOfLatestToast();
        assertEquals(page.getString(R.string.register_username_counterror), told);
        // "abcd" has 4 characters, one short of the 5 the message names.
        assertTrue(told, told.contains("5"));
        // The name is refused on the device, before any request reaches the portal.
        assertEquals(0, pages.portal.asked("getMySecurityQuestion"));
    }

    @Test
    public void aRefusedUserNameIsToldOnceAsThePasswordIsTyped() throws Exception
    {
        pages = new PortalPages(new File("stubs/portal/data"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        WLanRegister page = Robolectric.buildActivity(WLanRegister.class, shadowOf(login).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.register_by_username_button).performClick();
        ((EditText) page.findViewById(R.id.register_username)).setText("abcd");
        EditText password = (EditText) page.findViewById(R.id.register_password);
        password.requestFocus();
        // Keys are appended one at a time as typing does. The single dialog below shows the
        // refusal is told once, not once per key.
        for (char key : "userpass1".toCharArray())
        {
            password.append(String.valueOf(key));
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Register checks the name again.
        page.findViewById(R.id.immediately_register).performClick();
        // A second dialog shows that register checks the name again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(page.getString(R.string.register_username_counterror)));
    }

    @Test
    public void aUserNameCheckMetByAnExpiredSessionIsSentAgainOnceSignedIn() throws Exception
    {
        pages = new PortalPages(new File("stubs/portal/data"));
        pages.signIn("13800000031");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        final WLanRegister page = Robolectric.buildActivity(WLanRegister.class, shadowOf(login).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.register_by_username_button).performClick();
        // The session expires after sign-in, so the first name check is refused with 7071.
        pages.portal.expireSession("13800000031");
        ((EditText) page.findViewById(R.id.register_username)).setText("reader5");
        page.findViewById(R.id.register_password).requestFocus();
        // 7071, the sign-in renewed, then the same name checked again
        idleUntil(() -> page.usernameVerifyStatus == VerifyState.VERIFY_SUCCESSED);
        // Two checks: the refused one and the one sent again after the sign-in was renewed.
        assertEquals(2, pages.portal.asked("checkUserName"));
    }

    private static void answer(PasswordSecurityQuestionValidate page, String answer)
    {
        ((EditText) page.findViewById(R.id.answer_edittext)).setText(answer);
        page.findViewById(R.id.confirm_button).performClick();
    }

    /** The new password form, filled in and sent. */
    private static SetPassword setPassword(Intent form)
    {
        SetPassword page = Robolectric.buildActivity(SetPassword.class, form).setup().get();
        ((EditText) page.findViewById(R.id.new_code_edittext)).setText("secret2");
        ((EditText) page.findViewById(R.id.new_code_twice_edittext)).setText("secret2");
        shadowOf(page).setCurrentFocus(page.findViewById(R.id.new_code_edittext));
        page.findViewById(R.id.confirm_button).performClick();
        return page;
    }

    /** The screen of that class the page starts next, once it has. */
    private static Intent next(final Activity from, final Class<?> type) throws Exception
    {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                // getNextStartedActivity removes each intent it returns, so intents of other
                // classes met on the way are dropped.
                for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && next[0] == null; i = shadowOf(from).getNextStartedActivity())
                {
                    // Needs explicit intents; one without a component would fail on
                    // getComponent().
                    next[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
                }
                return next[0] != null;
            }
        });
        return next[0];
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
        // Once the form shows, no dialog may still be up over it.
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
        // A new data folder that holds only closed=true.
        Files.write(new File(data, "portal.properties").toPath(), "closed=true\n".getBytes("UTF-8"));
        pages = new PortalPages(data);
        final LoginActivity login = PortalPages.logIn("13800000003", "secret1");
        idleUntil(new Callable<Boolean>()
        {
            public Boolean call()
            {
                // The button is enabled again once the login attempt has finished.
                return login.findViewById(R.id.login_button).isEnabled();
            }
        });
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        assertTrue(texts(offline.getWindow().getDecorView()).contains(login.getString(R.string.dialog_platform_upgrade_button_offline)));
        assertFalse(login.isFinishing());
    }
}
