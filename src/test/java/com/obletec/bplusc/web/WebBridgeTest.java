/*
 * Tests the web layer. The JavaScript bridge must turn a page's action name and JSON parameters
 * into one onCallBack call on the owning view, after the main looper has run. An SMS link must be
 * handled without closing the page when no app can send messages. An empty tokenid parameter in a
 * loaded URL must be filled with the current session token. RecordingWebView captures each
 * callback so the tests can check the action, its parameter map and how many calls arrived.
 */
package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obletec.bplusc.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The JavaScript bridge: a page's call reaches onCallBack with its action and parameters. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest
{
    /**
     * Replaces the real handling with recording, so the tests see exactly what the bridge delivers
     * and nothing else runs.
     */
    static class RecordingWebView extends BPlusCWebView
    {
        final List<Actions> actions = new ArrayList<Actions>();

        final List<HashMap> maps = new ArrayList<HashMap>();

        RecordingWebView(Activity activity)
        {
            super(activity);
        }

        @Override
        public void onCallBack(Actions action, HashMap map)
        {
            actions.add(action);
            maps.add(map);
        }
    }

    @Test
    public void pageCallReachesOnCallBack()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingWebView view = new RecordingWebView(activity);
        // The bridge is built around the view it reports to, just as a page would reach it from
        // JavaScript.
        BPlusCWebView.JsBridge bridge = new BPlusCWebView.JsBridge(view);

        bridge.callBack("goBack", "{\"close\":\"true\"}");
        // Assertions run only after the main looper is idle, so any delivery queued on it has
        // already happened.
        ShadowLooper.idleMainLooper();

        assertEquals(1, view.actions.size());
        assertEquals(BPlusCWebView.Actions.goBack, view.actions.get(0));
        assertEquals("true", view.maps.get(0).get("close"));
    }

    @Test
    public void unknownActionsAndBadParametersAreHandled()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingWebView view = new RecordingWebView(activity);
        BPlusCWebView.JsBridge bridge = new BPlusCWebView.JsBridge(view);

        // An action name that matches no Actions value produces no callback.
        bridge.callBack("noSuchAction", "{}");
        // Parameters that are not valid JSON still deliver the known action, with an empty map.
        bridge.callBack("startExPage", "not json");
        ShadowLooper.idleMainLooper();

        assertEquals(1, view.actions.size());
        assertEquals(BPlusCWebView.Actions.startExPage, view.actions.get(0));
        assertTrue(view.maps.get(0).isEmpty());
        // A null action name parses to null, not to an exception.
        assertNull(BPlusCWebView.parseAction(null));
    }

    @Test
    public void smsLinkWithNoMessagingAppKeepsThePageOpen()
    {
        // The page reads the address to load from the URL extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebPage.class);
        intent.putExtra("URL", "http://127.0.0.1/rbc/p/zonghesy.jsp?vt=3");
        CommonWebPage page = Robolectric.buildActivity(CommonWebPage.class, intent).setup().get();
        // As on a device without a messaging app: nothing answers the SENDTO intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The SMS link must count as handled, so the web view does not try to load it itself.
        boolean handled = shadowOf(page.mWebView).getWebViewClient().shouldOverrideUrlLoading(page.mWebView, "sms:10086");

        assertTrue(handled);
        assertFalse(page.isFinishing());
    }

    @Test
    public void emptyTokenParameterGetsTheSessionToken()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The session token is static, so the previous value is kept here and restored in the
        // finally block, leaving other tests unaffected.
        String token = AppConfig.getSessionToken();
        AppConfig.setSessionToken("abc123");
        try
        {
            JSWebView view = new JSWebView(activity);
            // The empty tokenid value must be replaced by abc123, while the other parameters and
            // their order stay the same.
            view.loadUrl("http://127.0.0.1/rbc/p/zonghesy.jsp?tokenid=&vt=3");

            assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl()
                    .startsWith("http://127.0.0.1/rbc/p/zonghesy.jsp?tokenid=abc123&vt=3"));
        }
        finally
        {
            AppConfig.setSessionToken(token);
        }
    }
}
