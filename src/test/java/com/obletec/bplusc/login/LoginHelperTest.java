/*
 * Drives LoginHelper.checkLogin from a bare host activity and checks how the login screen it
 * starts reports back to a LoginCallback2. A success message on the screen's handler runs the
 * action once with status "0", Back calls onCancel, and an empty account is refused by a toast
 * with no loading shown. A recording callback counts each hook, so the tests can assert exact
 * counts. A separate test hands a saved authenticate answer file to AuthenticateXmlParser, then
 * reads the catalog table and the stored timestamp back.
 */
package com.obletec.bplusc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.norvovik.client.R;
import com.obletec.bplusc.database.CatalogTable;
import com.obletec.bplusc.database.ReaderContract;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.settings.AppSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * An action that needs a login: without a session the login screen opens, and its result goes
 * back to the action (run after a login, told when the user leaves). The login answer's catalog
 * list is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest
{
    /**
     * Counters rather than flags, so a test can tell one run from a repeated one; status keeps
     * only the last code reported.
     */
    static class RecordingCallback extends LoginCallback2
    {
        int executed;

        int cancelled;

        String status;

        @Override
        public void execute()
        {
            executed++;
        }

        @Override
        public void onLoginResult(String statusCode, Handler callbackHandler)
        {
            status = statusCode;
        }

        @Override
        public void onCancel()
        {
            cancelled++;
        }
    }

    /**
     * The host is a plain Activity with no session, so checkLogin has to start LoginActivity. The
     * login screen is then built from exactly the intent checkLogin produced, so whatever it put
     * in that intent reaches the screen.
     */
    private ActivityController<LoginActivity> openLogin(RecordingCallback callback)
    {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHelper.checkLogin(host, callback);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started).setup();
    }

    @Test
    public void loginSuccessRunsTheAction()
    {
        RecordingCallback callback = new RecordingCallback();
        ActivityController<LoginActivity> controller = openLogin(callback);
        LoginActivity login = controller.get();
        // A static flag, read here to show the screen counts as active once set up and before any
        // answer.
        assertTrue(LoginActivity.isActive);
        assertEquals(0, callback.executed);

        // LoginModel reports a successful authentication to the screen's handler.
        ShadowLooper.idleMainLooper();
        // Message what 1 is posted straight to the private handler found by reflection, so no
        // request is made. The idle on the next line delivers it, so execute, the status and the
        // finish all happen before the asserts.
        android.os.Message.obtain(handlerOf(login), 1).sendToTarget();
        ShadowLooper.idleMainLooper();

        assertEquals(1, callback.executed);
        // The success path hands the callback the status "0".
        assertEquals("0", callback.status);
        assertTrue(login.isFinishing());
    }

    @Test
    public void leavingTheLoginCancelsTheAction()
    {
        RecordingCallback callback = new RecordingCallback();
        LoginActivity login = openLogin(callback).get();

        // Back goes through onKeyDown directly; the callback must be cancelled exactly once and
        // never executed.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(1, callback.cancelled);
        assertEquals(0, callback.executed);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyAccountIsRefusedBeforeAnyRequest()
    {
        RecordingCallback callback = new RecordingCallback();
        LoginActivity login = openLogin(callback).get();
        ((android.widget.EditText) login.findViewById(R.id.login_account)).setText("");
        // The account check runs locally: the toast text is the register_name_null string, and the
        // loading view stays GONE, showing no request began.
        login.findViewById(R.id.login_button).performClick();

        assertEquals(login.getString(R.string.register_name_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aChangedCatalogListInTheLoginAnswerIsStored() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The answer holds one catalog, c1 named Novels, under a GetCatalogList stamped 20240101.
        File answer = new File(app.getCacheDir(), "authenticate4.xml");
        Files.write(answer.toPath(), ("<Response><Authenticate4Rsp><GetCatalogList><timestamp>20240101</timestamp>"
                + "<channelID>48</channelID><CatalogList><CatalogInfo><catalogID>c1</catalogID>"
                + "<catalogName>Novels</catalogName></CatalogInfo></CatalogList></GetCatalogList>"
                + "</Authenticate4Rsp></Response>").getBytes("UTF-8"));
        // Parsing and storing happen in the constructor alone; the object is not kept.
        new AuthenticateXmlParser(app, answer.getPath());

        // Read back through the content resolver, so this checks what the provider stored;
        // moveToFirst is false if no row was written.
        Cursor rows = app.getContentResolver().query(CatalogTable.CONTENT_URI, null, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals("Novels", rows.getString(rows.getColumnIndex(ReaderContract.CatalogColumns.NAME)));
        rows.close();
        // The GetCatalogList timestamp is stored in AppSettings as the same string, 20240101.
        assertEquals("20240101", AppSettings.getCatalogTimestamp());
    }

    /**
     * Looks the field up by its name, loginHandler; if that field is renamed, the lookup fails and
     * the test fails with an AssertionError wrapping the reflection error.
     */
    private static Handler handlerOf(LoginActivity login)
    {
        try
        {
            java.lang.reflect.Field f = LoginActivity.class.getDeclaredField("loginHandler");
            f.setAccessible(true);
            return (Handler) f.get(login);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
