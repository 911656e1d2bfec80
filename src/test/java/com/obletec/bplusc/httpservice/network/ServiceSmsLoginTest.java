package com.obletec.bplusc.httpservice.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.SmsManager;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

/** The SMS login: the terminal id goes to the service number, once more when the token is late. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSmsLoginTest
{
    private ShadowSmsManager sms;

    @Before
    public void setUp()
    {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        DeviceUtil.initDeviceId(app);
        // The SMS goes to this number. tearDown sets it back to null so no other test inherits it.
        PhoneState.serviceNumber = "10658000";
        PhoneState.getInstance().prepare(app);
        sms = shadowOf(SmsManager.getDefault());
    }

    @After
    public void tearDown()
    {
        PhoneState.getInstance().cancelTimeout();
        PhoneState.serviceNumber = null;
        // The flag is static; it is reset so later tests start without the resend.
        PhoneState.sendRetryFlag = 0;
    }

    private void sent(String expectedText)
    {
        ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
        assertEquals("10658000", params.getDestinationAddress());
        assertEquals(expectedText, params.getText());
        // Cleared so the next check sees only what was sent after this one.
        sms.clearLastSentTextMessageParams();
    }

    @Test
    public void lateTokenResendsOnlyWhenTheServerAllowsIt()
    {
        String terminalId = PhoneState.getInstance().getCachedStoredId();
        // With the flag at 1: one SMS on start, one more after a timeout, and none after a second
        // timeout. The id is resent once only.
        PhoneState.sendRetryFlag = 1;
        PhoneState.getInstance().startConnection();
        sent(terminalId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhoneState.CONNECTION_TIMEOUT_MS));
        sent(terminalId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhoneState.CONNECTION_TIMEOUT_MS));
        assertNull(sms.getLastSentTextMessageParams());

        PhoneState.getInstance().startConnection();
        sent(terminalId);
        // Cancelling before the timeout stops the resend.
        PhoneState.getInstance().cancelTimeout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhoneState.CONNECTION_TIMEOUT_MS));
        assertNull(sms.getLastSentTextMessageParams());

        PhoneState.sendRetryFlag = 0;
        // With the flag at 0, a late token brings no resend.
        PhoneState.getInstance().startConnection();
        sent(terminalId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhoneState.CONNECTION_TIMEOUT_MS));
        assertNull(sms.getLastSentTextMessageParams());
    }
}
