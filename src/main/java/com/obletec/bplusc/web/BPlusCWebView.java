package com.obletec.bplusc.web;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * WebView of the portal pages with the JavaScript bridge: a page calls
 * {@code window.bplusc.callBack(action, params)} with the name of an {@link Actions} value and its
 * parameters as a JSON object; the call reaches {@link #onCallBack(Actions, HashMap)} on the UI
 * thread. The page can ask for its header globals ({@code window.bplusc.getHeaderData()}) and
 * hand back the news text ({@code window.bplusc.getNewsContentCallback(text)}).
 */
public class BPlusCWebView extends WebView
{
    /** Name of the bridge object in the page. */
    public static final String JS_INTERFACE_NAME = "bplusc";

    /** What a page can ask the client to do. */
    public enum Actions
    {
        /**
         * A page's action name must match one of these exactly, case included, after trimming;
         * renaming a constant breaks pages that send the old name.
         */
        authenticate, notifyResultToast, notifyPopup, notifyAlert, notifyConfirm, confirmCallBack,
        notifyFromPage, jumpCatalog, setToken, goBack, cityRefresh, closePage, startSimplePage,
        startContact, addContact, startVideoPlayer, setPaperUpdateCount, startPic,
        startIEForDownload, startUserNotes, startBindPaymentNumber, startUnbindPaymentNumber,
        download, batchDownloadFascicle, startExPage, startCommonReader, startTTSReader,
        startChapterList, startSetSecurityQuestion, startChangePassword, logout, viewRefresh,
        setMemberOnlyCover, addToBookshelf, sendSMSForChargeAck, continueTasksAfterCharge,
        shareContent, startRechargePage, closeRechargePage, startRecommendApp,
        startVoiceSearchpage, startShakepage, closeShakeResultDialog, startShakeResultDetailPage,
        chapterProductInfoClicked, goBacktoBookshelf, StartMarkContentDialog,
        startRecentlyReadMoreActivity, sendCommonSMS, shareContentEx, shareApp, startMMClient,
        startSMSReceiver, startFeedBackPage, startMyPaperPage, startOfferWall, startGoldRainPage,
        sendSMSForUNICOMChargeAck
    }

    private static final String TAG = "BPlusCWebView";

    /** Whether the user was logged in when the page last asked for its header data. */
    protected boolean mLogined = false;

    /**
     * Bridge methods run on a WebView background thread; every dispatch goes through this
     * main-looper handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * X of the last ACTION_DOWN; ACTION_UP measures the swipe from here.
     */
    private float downX;

    public BPlusCWebView(Context context)
    {
        super(context);
        init();
    }

    public BPlusCWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Added before any page loads, so every page sees window.bplusc; it needs JavaScript
        // enabled.
        addJavascriptInterface(new JsBridge(this), JS_INTERFACE_NAME);
    }

    /** Runs an action a page asked for. */
    public void onCallBack(Actions action, HashMap map)
    {
    }

    /**
     * Gives the page its header globals; by default whether the user is logged in ('1' or '0')
     * and the client.
     */
    public void getHeaderData()
    {
        // Runs as a javascript: URL that sets two page globals, e.g. login='1';client='Android30';
        // for a logged-in user on API 30.
        loadUrl("javascript:login='" + (mLogined ? "1" : "0") + "';client='Android"
                + Build.VERSION.SDK_INT + "';");
    }

    /** The page's answer to javascript:f_getNewsContent(). */
    public void getNewsContentCallback(String text)
    {
    }

    /**
     * A finished horizontal swipe (action is the MotionEvent action, x where it ended, deltaX its
     * length): by default a long swipe to the right goes back and one to the left goes forward.
     */
    protected void autoFlip(int action, float x, int deltaX)
    {
        // A swipe must be longer than a third of the width, e.g. more than 360 px on a 1080 px
        // view; before layout the width is 0 and nothing flips.
        int threshold = getWidth() / 3;
        if (threshold <= 0)
        {
            return;
        }
        if (deltaX > threshold && canGoBack())
        {
            goBack();
        }
        else if (deltaX < -threshold && canGoForward())
        {
            goForward();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Uses getAction, not the masked action, so secondary-pointer events fall to default and
        // never reset downX.
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
            // Positive deltaX is a swipe to the right; the float difference is truncated toward
            // zero.
            autoFlip(ev.getAction(), ev.getX(), (int) (ev.getX() - downX));
            break;
        default:
            break;
        }
        // The event always reaches WebView too, so scrolling and links keep working beside the
        // flip.
        return super.onTouchEvent(ev);
    }

    /** Parses a bridge call; null when the action is unknown. */
    static Actions parseAction(String action)
    {
        if (action == null)
        {
            return null;
        }
        try
        {
            // valueOf is case-sensitive: " goBack " parses, "goback" gives null.
            return Actions.valueOf(action.trim());
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /** The JSON object of a bridge call as a map of strings; empty for no or bad JSON. */
    static HashMap<String, String> parseParams(String params)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        if (params == null || params.trim().length() == 0)
        {
            return map;
        }
        try
        {
            JSONObject json = new JSONObject(params);
            Iterator<String> keys = json.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // Every value becomes a string, e.g. {"n":1,"b":true} gives "1" and "true"; JSON
                // null becomes a Java null.
                map.put(key, json.isNull(key) ? null : json.get(key).toString());
            }
        }
        catch (JSONException e)
        {
            // The constructor throws before any key is copied, so bad JSON always yields an empty
            // map.
            Logger.error(TAG, "bad parameters: " + params);
        }
        return map;
    }

    final void dispatchCallBack(String action, String params)
    {
        // An unknown action is dropped on the bridge thread, before anything is posted.
        final Actions a = parseAction(action);
        if (a == null)
        {
            Logger.error(TAG, "unknown action: " + action);
            return;
        }
        final HashMap<String, String> map = parseParams(params);
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onCallBack(a, map);
            }
        });
    }

    final void dispatchHeaderData()
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Read on the main thread just before the header is written, so login matches the
                // session at that moment.
                mLogined = LoginModel.hasValidSession();
                getHeaderData();
            }
        });
    }

    final void dispatchNewsContent(final String text)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                getNewsContentCallback(text);
            }
        });
    }

    /** The object the pages see as window.bplusc. */
    static class JsBridge
    {
        final BPlusCWebView owner;

        JsBridge(BPlusCWebView owner)
        {
            this.owner = owner;
        }

        /**
         * Bridge calls only hand off to the view, which posts them to the UI thread.
         */
        @JavascriptInterface
        public void callBack(String action, String params)
        {
            owner.dispatchCallBack(action, params);
        }

        @JavascriptInterface
        public void getHeaderData()
        {
            owner.dispatchHeaderData();
        }

        @JavascriptInterface
        public void getNewsContentCallback(String text)
        {
            owner.dispatchNewsContent(text);
        }
    }
}
