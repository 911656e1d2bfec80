/*
 * Shows one web page inside a pull-to-refresh container, with a progress bar and a blocking
 * loading hint that covers the page until a load succeeds or fails. The launching intent supplies
 * the start URL and optional share and comment data. loadUrl is the main way pages are loaded: it
 * arms a 45-second timeout, clears the canceled flag and picks the cache mode. The WebViewClient
 * callbacks, the timeout handler and the error paths all update the same flags (mHasCanceled,
 * mHasEverSucceeded, mNeedRefresh) and end the same way: finish the pull refresh, hide the hint,
 * stop the timer, and on failure show the bundled error page. A broadcast receiver and onResume
 * decide when to reload, and the menu key opens a window-level panel whose items run the comment
 * or share callbacks.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.paper.PaperUtils;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 简版的h5页面
 */
public class SimpleWebPage extends CMActivity implements PullRefreshListener
{
    /**
     * Delay in milliseconds before TimeoutTask fires. startTimeoutTimer only schedules it when no
     * timer is pending, so the window runs from the first start after the last stop, not from
     * every page start.
     */
    private final int             TIME_OUT_DELAY              = 45 * 1000;

    /**
     * onPageStarted and onPageFinished look for this prefix with indexOf in the token-stripped URL
     * to decide whether a page counts as a paper-detail visit for analytics.
     */
    private final String          PAPER_DETAIL                = "http://wap.reader.example/bbc/p/js_view.jsp";

    private FrameLayout           mPageContentLayout;
    private PullRefreshLayout     mPullRefreshView;
    /**
     * Created in initView, then destroyed and set to null in onDestroy. loadUrl is the only method
     * here that checks it for null before use.
     */
    JSWebView                     mWebView;
    ProgressBarImplBlock          mProgressBar;
    private LogionLoadingHintView mLogionLoadingHintView;
    CenterMenuView                mCenterMenuPanel;
    /**
     * When true, page start and finish skip paper-detail tracking. This class only reads it.
     */
    boolean                       cmTrackRefresh              = false;
    private ToolbarMenuConfig     mCenterMenuItem;
    /**
     * Full URL of the last page whose finish was tracked. Start and finish compare the
     * token-stripped URL with it, ignoring case, before tracking again.
     */
    String                        prevUrl;
    /**
     * wm and lp are filled by setCenterMenuPanel and then used by dispatchKeyEvent to attach the
     * menu panel to the window.
     */
    private WindowManager         wm;
    private WindowManager.LayoutParams lp;

    /**
     * A non-null mTimer means a timeout is armed or has already fired. Only stopTimeoutTimer
     * clears it, which lets startTimeoutTimer arm a new one.
     */
    private Timer                 mTimer;
    private TimeoutTask           mTimeoutTask;
    /**
     * Set by a back key press and consumed by the matching release. onKeyUp only acts on back when
     * this is set.
     */
    private boolean               mIsKeyDown                  = false;
    private int                   flipDistince;

    private ShareDialog           mShareDialog;
    /**
     * When true, the back key closes the activity instead of running the page's go-back script. It
     * is read from a string extra with Boolean.valueOf, so only "true" in any letter case turns it
     * on.
     */
    private boolean               mNeedClose                  = false;
    /**
     * When set, dispatchTouchEvent records the y position of each press in savedY; a release
     * resets savedY to 0.
     */
    private boolean               isShare;
    private float                 savedY;
    /**
     * mShareUrl, mPicUrl and mSR are only overwritten by non-empty extras, so a new intent without
     * them keeps the earlier values for createShareListDialog.
     */
    private String                mShareUrl;
    private String                mPicUrl;
    private String                mSR;
    /**
     * A string of '&'-separated key=value segments, read by getArgFromIds and by mCommentAgent.
     */
    String                        mIds;
    /**
     * Starts true. onCreate never loads a page, so the first onResume sees this flag and calls
     * loadUrl(mUrl, false). While true, onPageFinished and onLoadResource do not count anything as
     * success.
     */
    boolean                       mHasCanceled                = true;
    /**
     * Set by the refresh broadcast and cleared by every loadUrl. onResume reloads without cache
     * when it is set, and this check wins over mHasCanceled.
     */
    boolean                       mNeedRefresh                = false;
    /**
     * First taken from the start URL by getTitleInUrl, then replaced by the page's own title when
     * a page finishes. createShareListDialog uses it as a fallback share title.
     */
    String                        mTitleText;
    /**
     * The address that refresh and onResume reload. loadUrl sets it, and so does onPageStarted for
     * any URL containing "http", which includes redirects.
     */
    String                        mUrl;
    /**
     * Set true once a page finish or a page resource arrives while the load is not canceled; SSL
     * and load errors reset it to false. The timeout handler only shows the error page while it is
     * false, and the back handlers close the activity while it is false.
     */
    boolean                       mHasEverSucceeded           = false;

    /**
     * All navigation is handled here. Success callbacks only count while mHasCanceled is false,
     * and error callbacks set it true, so a late event from a failed load cannot hide the error
     * state.
     */
    WebViewClient                 mWebViewClient              = new WebViewClient()
                                                              {
                                                                  @Override
                                                                  public boolean shouldOverrideUrlLoading(
                                                                          final WebView view, String url)
                                                                  {
                                                                      // For a URL containing "sms:", the text after that
                                                                      // marker becomes an "smsto:" URI for a send-to
                                                                      // intent; for example "sms:123" becomes "smsto:123".
                                                                      // If no app can handle it, the exception is
                                                                      // swallowed and nothing happens.
                                                                      if (url.indexOf("sms:") != -1)
                                                                      {
                                                                          Uri u = Uri.parse("smsto:"
                                                                                  + url.substring(url.indexOf("sms:") + 4));
                                                                          Intent it = new Intent(Intent.ACTION_SENDTO,
                                                                                  u);
                                                                          try
                                                                          {
                                                                              startActivity(it);
                                                                          }
                                                                          catch (android.content.ActivityNotFoundException e)
                                                                          {
                                                                          }
                                                                      }
                                                                      else if (url.contains("tel:"))
                                                                      {
                                                                          // do nothing.
                                                                      }
                                                                      else if (url.contains("http://m.portal.example"))
                                                                      {
                                                                          // URLs containing the portal address checked above
                                                                          // are never loaded; the bundled error page is shown
                                                                          // in their place.
                                                                          view.loadDataWithBaseURL("file:///android_asset/error.html",
                                                                                  AppConfig.readAssetFile(
                                                                                          SimpleWebPage.this,
                                                                                          "error.html"),
                                                                                  "text/html", "utf-8", null);
                                                                      }
                                                                      else
                                                                      {
                                                                          // Every other link goes through loadUrl with the
                                                                          // cache allowed, so each in-page navigation clears
                                                                          // mHasCanceled and may arm the timeout.
                                                                          loadUrl(url, false);
                                                                      }
                                                                      // Returning true for every URL means the WebView
                                                                      // never navigates by itself; pages change only
                                                                      // through the explicit loads above.
                                                                      return true;
                                                                  }

                                                                  @Override
                                                                  public void onPageStarted(final WebView view,
                                                                          String url, Bitmap favicon)
                                                                  {
                                                                      mProgressBar.startLoad();
                                                                      // Any started URL containing "about:blank" closes
                                                                      // the activity.
                                                                      if (url.contains("about:blank"))
                                                                      {
                                                                          finish();
                                                                      }
                                                                      else
                                                                      {

                                                                          // The bundled error page's file base URL does not
                                                                          // contain "http", so showing it leaves mUrl pointing
                                                                          // at the address that failed. That address is what
                                                                          // refresh and onResume retry.
                                                                          if (url.contains("http"))
                                                                          {
                                                                              mUrl = url;
                                                                          }
                                                                          if (AnalyticsTracker.enabled)
                                                                          {
                                                                              String urlNoToken = getUrlNoToken(url);
                                                                              // A timed event starts and a visit is counted only
                                                                              // when refresh tracking is off, the stripped URL
                                                                              // differs from prevUrl, and it contains
                                                                              // PAPER_DETAIL. onPageFinished ends the event under
                                                                              // the same test.
                                                                              if (!cmTrackRefresh
                                                                                      && !urlNoToken.equalsIgnoreCase(prevUrl))
                                                                              {
                                                                                  if (urlNoToken.indexOf(PAPER_DETAIL) > -1)
                                                                                  {
                                                                                      Logger.info("PaperTrack",
                                                                                              "paperSub_subCe onPageStarted ....");
                                                                                      onKVEventStart("time_paperDetail",
                                                                                              "tpd_paperDetail");
                                                                                      startTrackOnEvent("rate_visPapDetail",
                                                                                              "");
                                                                                  }
                                                                              }
                                                                          }

                                                                          // 启动失败计时器
                                                                          startTimeoutTimer();
                                                                      }
                                                                  }

                                                                  @Override
                                                                  public void onPageFinished(WebView view, String url)
                                                                  {
                                                                      // Finish events that follow an error, an SSL failure
                                                                      // or a timeout are ignored until the next loadUrl
                                                                      // clears mHasCanceled. Without this check, the error
                                                                      // page's own finish would count as success.
                                                                      if (!mHasCanceled)
                                                                      {
                                                                          mHasEverSucceeded = true;
                                                                          pullRefreshFinish(true);
                                                                          mTitleText = view.getTitle();
                                                                          // The title bar keeps its previous text when the
                                                                          // page has no title or only reports "about:blank".
                                                                          if (mTitleText != null
                                                                                  && !mTitleText.equals("")
                                                                                  && !mTitleText.equals("about:blank"))
                                                                          {
                                                                              setTitleBarText(mTitleText);
                                                                          }
                                                                          if (AnalyticsTracker.enabled)
                                                                          {
                                                                              String urlNoToken = getUrlNoToken(url);
                                                                              if (!cmTrackRefresh
                                                                                      && !urlNoToken.equalsIgnoreCase(prevUrl))
                                                                              {
                                                                                  if (urlNoToken.indexOf(PAPER_DETAIL) > -1)
                                                                                  {
                                                                                      // Recording prevUrl here stops a later start or
                                                                                      // finish of the same page from being tracked again.
                                                                                      prevUrl = url;
                                                                                      Logger.info("PaperTrack",
                                                                                              "paperDetail onPageFinished rate_visPapDetailS ....");
                                                                                      onKVEventEnd("time_paperDetail",
                                                                                              "tpd_paperDetail");
                                                                                      startTrackOnEvent("rate_visPapDetailS",
                                                                                              "");
                                                                                  }
                                                                              }
                                                                          }
                                                                          // A successful finish removes the blocking hint and
                                                                          // disarms the timeout, so the timeout handler will
                                                                          // not replace the page.
                                                                          hideLogionLoadingHintView();
                                                                          stopTimeoutTimer();
                                                                      }
                                                                  }


                                                                  /**
                                                                   * 截取地址中"&tokenid="之前的内容
                                                                   */
                                                                  private String getUrlNoToken(String url)
                                                                  {
                                                                      // Returns null for null or empty input. Otherwise it
                                                                      // cuts everything from the first "&tokenid=", so
                                                                      // "a.jsp?x=1&tokenid=t&y=2" becomes "a.jsp?x=1", and
                                                                      // a URL without the marker is returned unchanged.
                                                                      if (url == null || url.equalsIgnoreCase(""))
                                                                      {
                                                                          return null;
                                                                      }
                                                                      int tokenIndex = url.indexOf("&tokenid=");
                                                                      if (tokenIndex != -1)
                                                                      {
                                                                          url = url.substring(0, tokenIndex);
                                                                      }
                                                                      return url;
                                                                  }

                                                                  @Override
                                                                  public void onReceivedSslError(WebView view,
                                                                          SslErrorHandler handler, SslError error)
                                                                  {
                                                                      // cancel() refuses the connection that has the
                                                                      // certificate error. The rest follows the same
                                                                      // failure path as onReceivedError.
                                                                      handler.cancel();
                                                                      mHasCanceled = true;
                                                                      mHasEverSucceeded = false;
                                                                      pullRefreshFinish(false);
                                                                      view.loadDataWithBaseURL("file:///android_asset/error.html",
                                                                              AppConfig.readAssetFile(
                                                                                      SimpleWebPage.this, "error.html"),
                                                                              "text/html", "utf-8", null);
                                                                      // The background is set after the error page is
                                                                      // loaded so the area around it matches the page's
                                                                      // normal background color.
                                                                      view.setBackgroundColor(getResources().getColor(
                                                                              R.color.background_color_oct));
                                                                      hideLogionLoadingHintView();
                                                                      stopTimeoutTimer();
                                                                  }

                                                                  @Override
                                                                  public void onReceivedError(WebView view,
                                                                          int errorCode, String description,
                                                                          String failingUrl)
                                                                  {
                                                                      // Marks the load canceled so late success callbacks
                                                                      // are ignored, and clears success so the timeout
                                                                      // handler and back key treat the page as never
                                                                      // loaded. It then ends the pull refresh as failed
                                                                      // and shows the bundled error page.
                                                                      mHasCanceled = true;
                                                                      mHasEverSucceeded = false;
                                                                      pullRefreshFinish(false);
                                                                      view.loadDataWithBaseURL("file:///android_asset/error.html",
                                                                              AppConfig.readAssetFile(
                                                                                      SimpleWebPage.this, "error.html"),
                                                                              "text/html", "utf-8", null);
                                                                      view.setBackgroundColor(getResources().getColor(
                                                                              R.color.background_color_oct));
                                                                      hideLogionLoadingHintView();
                                                                      stopTimeoutTimer();
                                                                  }

                                                                  @Override
                                                                  public void onLoadResource(WebView view, String url)
                                                                  {
                                                                      // While offline, every resource request shows a
                                                                      // short network toast, so one page can show it
                                                                      // several times.
                                                                      if (!NetworkManager.getInstance().isNetworkAvailable())
                                                                      {
                                                                          Toast.makeText(SimpleWebPage.this,
                                                                                  R.string.network_error_hint,
                                                                                  Toast.LENGTH_SHORT).show();
                                                                      }
                                                                      else
                                                                      {
                                                                          if (!mHasCanceled)
                                                                          {
                                                                              // A resource that StringUtils.isPageResource accepts
                                                                              // counts as success before onPageFinished arrives,
                                                                              // which hides the hint and stops the timeout early.
                                                                              if (StringUtils.isPageResource(url))
                                                                              {
                                                                                  mHasEverSucceeded = true;
                                                                                  pullRefreshFinish(true);
                                                                                  hideLogionLoadingHintView();
                                                                                  stopTimeoutTimer();
                                                                              }
                                                                          }
                                                                      }

                                                                  }
                                                              };

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's Looper.
     * TimeoutTask runs on the Timer thread and only posts message 0 here, so the UI work happens
     * on the main thread.
     */
    Handler                       mTimeoutHandler             = new Handler()
                                                              {
                                                                  public void handleMessage(android.os.Message msg)
                                                                  {
                                                                      // Once any load has succeeded, this handler ignores
                                                                      // timeouts. mTimer is not cleared here, so
                                                                      // startTimeoutTimer will not arm again until
                                                                      // stopTimeoutTimer runs.
                                                                      if (!mHasEverSucceeded)
                                                                      {
                                                                          mHasCanceled = true;
                                                                          pullRefreshFinish(false);
                                                                          mWebView.loadDataWithBaseURL(
                                                                                  "file:///android_asset/error.html",
                                                                                  AppConfig.readAssetFile(
                                                                                          SimpleWebPage.this,
                                                                                          "error.html"), "text/html",
                                                                                  "utf-8", null);
                                                                          // The timeout toast only appears when the network is
                                                                          // reported available.
                                                                          if (NetworkManager.getInstance().isNetworkAvailable())
                                                                          {
                                                                              Toast.makeText(SimpleWebPage.this,
                                                                                      R.string.http_timeout,
                                                                                      Toast.LENGTH_SHORT).show();
                                                                          }
                                                                          hideLogionLoadingHintView();
                                                                      }
                                                                  }
                                                              };

    private BroadcastReceiver     mBroadcastReceiver          = new BroadcastReceiver()
                                                              {

                                                                  @Override
                                                                  public void onReceive(Context arg0, Intent intent)
                                                                  {
                                                                      String action = intent.getAction();
                                                                      // The action string must match the one registered in
                                                                      // initData exactly.
                                                                      if ("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client"
                                                                              .equals(action))
                                                                      {
                                                                          // A set mLoginB flag is used up by this broadcast
                                                                          // and nothing else happens.
                                                                          if (mWebView.mLoginB == true)
                                                                              mWebView.mLoginB = false;
                                                                          else
                                                                          {
                                                                              // After a session timeout, a non-empty success URL
                                                                              // is loaded right away without cache, after cookies
                                                                              // are cleared. loadUrl then clears mNeedRefresh
                                                                              // again. Without a success URL, only mNeedRefresh
                                                                              // stays set, so onResume does the reload.
                                                                              if (mWebView.sessionOut == true)
                                                                              {
                                                                                  mNeedRefresh = true;
                                                                                  mWebView.sessionOut = false;
                                                                                  if (mWebView.getSuccessUrl() != null
                                                                                          && !mWebView.getSuccessUrl()
                                                                                                  .equalsIgnoreCase(""))
                                                                                  {
                                                                                      mWebView.clearCookies(SimpleWebPage.this);
                                                                                      loadUrl(mWebView.getSuccessUrl(),
                                                                                              true);
                                                                                  }
                                                                              }
                                                                              else
                                                                                  mNeedRefresh = true;
                                                                          }
                                                                      }

                                                                      if ("VOICESEARCH".equals(action))
                                                                      {
                                                                          String keywords = intent.getStringExtra("KEYWORD");
                                                                          String url = intent.getStringExtra("URL");
                                                                          // Voice search only loads the given URL when
                                                                          // FilterWebView.isPageHostUrl accepts it against
                                                                          // mUrl. It appends "&kw=" and the encoded keywords,
                                                                          // for example "s?q=1" with "a b" becomes
                                                                          // "s?q=1&kw=a%20b". It calls the WebView directly,
                                                                          // so the timeout, cache mode and mHasCanceled are
                                                                          // left unchanged.
                                                                          if (FilterWebView.isPageHostUrl(url, mUrl))
                                                                          {
                                                                              mWebView.loadUrl(url + "&kw=" + Uri.encode(keywords));
                                                                          }
                                                                      }
                                                                  }

                                                              };

    private LoginCallback2        mCommentAgent               = new LoginCallback2()
                                                              {

                                                                  @Override
                                                                  public void execute()
                                                                  {
                                                                      String type = "";
                                                                      String bookId = "";
                                                                      String contentId = "";
                                                                      String chapterId = "";
                                                                      String buyWay = "";
                                                                      if (null != mIds)
                                                                      {
                                                                          // Each segment is matched with contains and the
                                                                          // value is taken after the fixed length of "key=",
                                                                          // so each segment is assumed to start with its key.
                                                                          // For example "bid=12&cid=34&type=4" gives bookId
                                                                          // "12", contentId "34" and buyWay "4". When a
                                                                          // segment contains several keys, the first check in
                                                                          // the order bid, cid, ppid, type wins.
                                                                          String[] f = mIds.split("&");
                                                                          for (String ff : f)
                                                                          {
                                                                              if (null != ff && ff.contains("bid"))
                                                                                  bookId = ff.substring("bid=".length());
                                                                              else if (null != ff
                                                                                      && ff.contains("cid"))
                                                                                  contentId = ff.substring("cid=".length());
                                                                              else if (null != ff
                                                                                      && ff.contains("ppid"))
                                                                                  chapterId = ff.substring("ppid=".length());
                                                                              else if (null != ff
                                                                                      && ff.contains("type"))
                                                                                  buyWay = ff.substring("type=".length());
                                                                          }

                                                                      }

                                                                      // For buy ways 4, 5, 7, 8 and 99, type becomes "4"
                                                                      // only when connected; when offline a toast is shown
                                                                      // and the method returns. Ways 1 and 2 are kept as
                                                                      // they are, and any other value gives an empty type.
                                                                      if ("4".equals(buyWay) || "5".equals(buyWay)
                                                                              || "7".equals(buyWay)
                                                                              || "8".equals(buyWay)
                                                                              || "99".equals(buyWay))
                                                                      {
                                                                          if (PaperUtils.isNetworkConnected(SimpleWebPage.this))
                                                                              type = "4";
                                                                          else
                                                                          {
                                                                              Toast.makeText(SimpleWebPage.this,
                                                                                      getString(R.string.network_error_hint),
                                                                                      Toast.LENGTH_SHORT).show();
                                                                              return;
                                                                          }
                                                                      }
                                                                      else
                                                                          type = "1".equals(buyWay)
                                                                                  || "2".equals(buyWay) ? buyWay : "";
                                                                  }

                                                              };

    private LoginCallback2        mShareAgent                 = new LoginCallback2()
                                                              {

                                                                  @Override
                                                                  public void execute()
                                                                  {
                                                                      // The share dialog only opens when PaperUtils
                                                                      // reports a connection; otherwise the network hint
                                                                      // toast is shown.
                                                                      if (PaperUtils.isNetworkConnected(SimpleWebPage.this))
                                                                          createShareListDialog();
                                                                      else
                                                                      {
                                                                          Toast.makeText(SimpleWebPage.this,
                                                                                  getString(R.string.network_error_hint),
                                                                                  Toast.LENGTH_SHORT).show();
                                                                      }
                                                                  }

                                                              };

    /**
     * @Description: Activity启动方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature must be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_paper_readonline);
        Logger.info("PaperTrack", "onCreate rate_visPapDetail");
        // Paper-detail timing and the visit count start at creation for every URL, not only for
        // pages that match PAPER_DETAIL.
        onKVEventStart("time_paperDetail", "tpd_paperDetail");
        startTrackOnEvent("rate_visPapDetail", "");
        // initData must run first because initView uses the title it computes. Neither loads the
        // page; the first onResume does.
        initData();
        initView();

        // FLAG_NEEDS_MENU_KEY is read by reflection. Where the field does not exist, the
        // exceptions are swallowed and no flag is added.
        try
        {
            // 请求菜单键，仅部分机型支持该标志
            this.getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY")
                                    .getInt(null));

        }
        catch (NoSuchFieldException nsfe)
        {

        }
        catch (IllegalAccessException iace)
        {

        }
    }

    private void initData()
    {
        getIntentData();
        // Gives the title bar a title taken from the URL until the page reports its own.
        mTitleText = JSWebView.getTitleInUrl(mUrl);
        DisplayMetrics dm = PaperUtils.getDisplayMetrics(this);
        // The screen width in pixels is multiplied by a fixed factor and cut to an int.
        flipDistince = (int) (dm.widthPixels * 0.020833f);
        // 注册广播
        IntentFilter intenFilter = new IntentFilter("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client");
        intenFilter.addAction("VOICESEARCH");
        // Registered here and unregistered in onDestroy, so it receives both actions for the whole
        // life of the activity.
        registerReceiver(mBroadcastReceiver, intenFilter);
    }

    private void getIntentData()
    {
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        // Without a URL extra, finish() is called. finish() does not return from the caller, so
        // the remaining setup still runs.
        if (url != null && url.length() > 0)
        {
            mUrl = url;
            isShare = intent.getBooleanExtra("isShare", false);
            String shareUrl = intent.getStringExtra("SHARE_CONTENT_SHARE_URL");
            String picUrl = intent.getStringExtra("SHARE_CONTENT_PIC_URL");
            String sr = intent.getStringExtra("SHARE_CONTENT_SR");
            String ids = intent.getStringExtra("SET_COMMENT_IDS");
            String needclose = intent.getStringExtra("SIMPLE_PAGE_CLOSE_TAG");
            if (shareUrl != null && shareUrl.length() > 0)
                mShareUrl = shareUrl;
            if (picUrl != null && picUrl.length() > 0)
                mPicUrl = picUrl;
            if (sr != null && sr.length() > 0)
                mSR = sr;
            if (ids != null && ids.length() > 0)
                mIds = ids;
            // Boolean.valueOf gives true only for "true" in any letter case; any other non-empty
            // text gives false.
            if (needclose != null && needclose.length() > 0)
                mNeedClose = Boolean.valueOf(needclose);
        }
        else
        {
            finish();
        }
    }

    private void initView()
    {
        setTitleBarText(mTitleText);
        // 页面内容View
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);

        // The anonymous subclass overrides autoFlip with an empty body, so this page never
        // triggers the JSWebView's flip behaviour.
        mWebView = new JSWebView(SimpleWebPage.this)
        {
            @Override
            protected void autoFlip(int action, float x, int deltaX)
            {
            }
        };
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);

        FrameLayout webContentFl = new FrameLayout(SimpleWebPage.this);
        webContentFl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // The progress bar is tied to the web view and placed above it in the same FrameLayout.
        // onPageStarted starts it.
        mProgressBar = new ProgressBarImplBlock(SimpleWebPage.this, mWebView);
        webContentFl.addView(mWebView);
        webContentFl.addView(mProgressBar.getProgressBar());
        AnalyticsTracker.init();
        if (AnalyticsTracker.enabled)
        {
        }

        // The pull-to-refresh layout wraps the container and the web view and reports back to this
        // activity, whose pullRefreshStart reloads the page without cache.
        mPullRefreshView = new PullRefreshLayout(SimpleWebPage.this, webContentFl, mWebView, SimpleWebPage.this);
        mPageContentLayout.addView(mPullRefreshView);

        // 阻塞界面
        showLogionLoadingHintView();
    }

    final void loadUrl(String url, boolean refresh)
    {
        // Before initView runs, or after onDestroy, this call does nothing at all, including no
        // timeout.
        if (mWebView != null)
        {
            // The timer is armed before mHasCanceled is cleared, so a load always has a pending
            // timeout unless one was already pending.
            startTimeoutTimer();

            mHasCanceled = false;
            // Clearing mNeedRefresh here means a reload from any path, such as a pull refresh or
            // the session broadcast, also satisfies a pending onResume refresh.
            mNeedRefresh = false;

            // Saves the requested URL as the address for refresh and onResume; onPageStarted may
            // replace it after a redirect.
            mUrl = url;

            if (refresh)
            {
                // The "javascript:" URL runs clearSessionStorage in the page that is currently
                // loaded, before the new URL replaces it.
                mWebView.loadUrl("javascript:clearSessionStorage()");
                // 本地浏览是先清除焦缓，再进行加载的
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            else
            {
                // The cache mode stays on the WebView settings until the next call, so links
                // followed after a forced refresh are loaded with the cache allowed again.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            mWebView.loadUrl(url);
        }
    }

    final void refresh()
    {
        // Reloads the current mUrl without cache. This is the path a pull-down takes.
        loadUrl(mUrl, true);
    }

    @Override
    public void onBackClickListener()
    {
        // When offline, or when no page has loaded yet, the activity closes. finish() does not end
        // this method, so the go-back script below is still sent to the page.
        if(!NetworkManager.getInstance().isNetworkAvailable())
        {
            finish();
        }
        
        if(!mHasEverSucceeded)
        {
            finish();
        }
        
        // The go-back script is read by getJavaScript and run in the page, which handles its own
        // back navigation.
        String goBackJsCallback = mWebView.getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + goBackJsCallback);
    }

    /**
     * @Description:页面加载时，显示阻塞界面
     */
    private void showLogionLoadingHintView()
    {
        // The hint view is inflated once and reused on later calls.
        if (mLogionLoadingHintView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            mLogionLoadingHintView = (LogionLoadingHintView) inflater.inflate(R.layout.logion_loading_data_hint, null);
        }
        // Adding a view that already has a parent throws. The catch lets a second call go through
        // without an error while the hint is still showing.
        try
        {
            mPageContentLayout.addView(mLogionLoadingHintView);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * @Description:加载成功时，隐藏阻塞界面
     */
    final void hideLogionLoadingHintView()
    {
        // Called from every success, error and timeout path. Removing a view that is not a child
        // does nothing, so extra calls are fine.
        if (mLogionLoadingHintView != null)
        {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    final void startTimeoutTimer()
    {
        // Each armed timer gets a new Timer and TimeoutTask and runs once after TIME_OUT_DELAY.
        // While mTimer is non-null, further calls do nothing.
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * cancel() drops the pending task and ends the Timer thread. Setting mTimer to null lets
     * startTimeoutTimer arm a new one later.
     */
    final synchronized void stopTimeoutTimer()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // setIntent makes getIntentData read the new intent. Share extras that are missing keep
        // their old values, while a missing URL closes the activity.
        setIntent(intent);
        getIntentData();
        // The new URL is loaded with the cache allowed, whatever mNeedRefresh says.
        loadUrl(mUrl, false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resumes the WebView's own processing, which onPause suspended.
        mWebView.onResume();
        
        // A pending refresh reloads without cache. Otherwise a canceled state, including the first
        // start and any failure, retries with the cache allowed. A page that loaded stays as it
        // is.
        if (mNeedRefresh)
        {
            loadUrl(mUrl, true);
        }
        else if (mHasCanceled)
        {
            loadUrl(mUrl, false);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The receiver is unregistered and the timer stopped before the WebView is destroyed, so
        // neither a later broadcast nor this activity's TimeoutTask can reach the released view.
        unregisterReceiver(mBroadcastReceiver);
        stopTimeoutTimer();
        JSWebView.clearHTTPCache();
        mWebView.stopLoading();
        // After destroy() and the null assignment, no method that uses mWebView may run on this
        // instance.
        mWebView.destroy();
        mWebView = null;
        mLogionLoadingHintView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Request codes 1 and 2 share the contact-picker result path. With RESULT_OK, data is
            // expected to hold the name and number extras.
            case 1:
            case 2://打开通讯录
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        String contractName = data.getStringExtra("PICKER_CONTACT_NAME");
                        String contractNum = data.getStringExtra("PICKER_CONTACT_NUMBER");
                        ArrayList<String> para = new ArrayList<String>();
                        para.add(contractName);
                        // Name first, then number: this order is passed to submitToServer for
                        // addContact.
                        para.add(contractNum);
                        mWebView.submitToServer(BPlusCWebView.Actions.addContact, para);
                        break;
                    default: break;
                }
                break;
            default: break;
        }       
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent)
    {
        boolean keyBol = false;
        // Each press of the menu key rebuilds the panel. It is added to the window only when it
        // has no parent, and the event is consumed so the activity's own options menu never opens.
        // Menu key releases and all other keys go to the default dispatch.
        if (keyevent.getKeyCode() == KeyEvent.KEYCODE_MENU && keyevent.getAction() == KeyEvent.ACTION_DOWN)
        {
            setCenterMenuPanel();
            if (mCenterMenuPanel.getParent() == null)
            {
                wm.addView(mCenterMenuPanel, lp);
            }
            keyBol = true;
        }
        else
        {
            keyBol = super.dispatchKeyEvent(keyevent);
        }

        return keyBol;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Records the press position only in share mode; any release resets it to 0. The event is
        // always passed on to the normal dispatch.
        if (isShare && ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            savedY = ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP)
            savedY = 0;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isSuper = true;
        switch (keyCode)
        {
            // Back presses are consumed without calling super, so the default back action never
            // closes the activity; onKeyUp decides instead.
            case KeyEvent.KEYCODE_BACK:
                mIsKeyDown = true;
                isSuper = true;
                break;
            default:
                isSuper = super.onKeyDown(keyCode, event);

        }
        return isSuper;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean isBackOperater = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Only a release that follows a press seen by onKeyDown is handled. It closes the
            // activity when offline, when nothing has loaded, or when mNeedClose is set. Otherwise
            // it runs the page's go-back script. finish() does not return, so when offline or not
            // yet loaded with mNeedClose false, the script is still run. Back always returns true.
            if (mIsKeyDown)
            {
                mIsKeyDown = false;
                if (!NetworkManager.getInstance().isNetworkAvailable())
                {
                    finish();
                }

                if (!mHasEverSucceeded)
                {
                    finish();
                }
                if (mNeedClose)
                {
                    finish();
                }
                else
                {
                    String goBackJsCallback = mWebView.getJavaScript("c2b_pressGoBack.js");
                    mWebView.loadUrl("javascript:" + goBackJsCallback);
                }

            }

        }
        else
        {
            isBackOperater = super.onKeyUp(keyCode, event);

        }
        return isBackOperater;
    }

    /**
     * 设置中间弹出的相关布局
     */
    private void setCenterMenuPanel()
    {
        // Any existing panel is dismissed and dropped, so the panel below is always built fresh.
        if (mCenterMenuPanel != null)
        {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        if (mCenterMenuPanel == null)
        {
            int menuId = 77;
            // The menu configuration id depends on night mode: 91 when it is on, 77 otherwise.
            if (AppSettings.isNightMode() == true)
            {
                menuId = 91;
            }
            mCenterMenuItem = new ToolbarMenuConfig();
            mCenterMenuItem.loadMenu(menuId);
            mCenterMenuPanel = new CenterMenuView(this, mCenterMenuItem.getIconIds(), mCenterMenuItem.getTitleIds(),
                    mCenterMenuItem.getActionIds());
            mCenterMenuPanel.setVisibility(View.VISIBLE);

            wm = getWindowManager();
            mCenterMenuPanel.show(wm);
            // The panel spans the full screen width and sizes its height to its content. It is an
            // application panel that does not take the input method, and it sits at the bottom
            // centre with a transparent pixel format.
            lp = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(this),
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER, PixelFormat.TRANSPARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mCenterMenuPanel.setItemClickListener(mPopupMenuClickListener);
        }
    }

    /**
     * 中间弹出的item分类
     */
    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener()
                                                           {
                                                               public void onClick(View view)
                                                               {
                                                                   boolean enable = false;

                                                                   // The view tag holds the item's title string
                                                                   // resource id. It is cast to Integer and compared in
                                                                   // turn; comment and share run their login callbacks.
                                                                   if ((Integer) view.getTag() == R.string.menu_comment)
                                                                   {
                                                                       if (null != mCommentAgent)
                                                                           mCommentAgent.execute();
                                                                   }
                                                                   else if ((Integer) view.getTag() == R.string.menu_share)
                                                                   {
                                                                       if (null != mShareAgent)
                                                                           mShareAgent.execute();
                                                                   }
                                                                   else if ((Integer) view.getTag() == R.string.menu_allrecommend)
                                                                   {
                                                                   }
                                                                   else if ((Integer) view.getTag() == R.string.menu_refresh)
                                                                   {
                                                                       // Refresh, text size and night mode only set a local
                                                                       // flag, and the following block does nothing with
                                                                       // it.
                                                                       enable = true;
                                                                   }
                                                                   else if ((Integer) view.getTag() == R.string.menu_textsize)
                                                                   {
                                                                       enable = true;
                                                                   }
                                                                   else if ((Integer) view.getTag() == R.string.menu_nightmode)
                                                                   {
                                                                       enable = true;

                                                                   }
                                                                   if (enable)
                                                                   {
                                                                   }

                                                                   // The panel is dismissed after any item is clicked,
                                                                   // including tags that match no branch.
                                                                   mCenterMenuPanel.dismiss();
                                                               }
                                                           };

    @Override
    public void pullRefreshStart()
    {
        // 下拉刷新加载数据
        refresh();
    }

    public void pullRefreshFinish(boolean result)
    {
        // Null-checked because the layout only exists after initView; it passes the success flag
        // on to the pull animation.
        if (mPullRefreshView != null)
        {
            mPullRefreshView.finishRefresh(result);
        }
    }

    /****************************************** 分享相关 ******************************************/
    final void createShareListDialog()
    {
        String shareUrl = mShareUrl;
        String picUrl = mPicUrl;
        String sr = mSR;
        String ids = mIds;
        String title = null;// 分享标题

        // The share title is the text of mSR before the first "[[", but only when that marker is
        // not at the start; for example "Title[[x]]" gives "Title". Otherwise the page title is
        // used, and if that is also empty, the default catalog string.
        if (sr != null && sr.indexOf("[[") > 0)
        {
            title = sr.substring(0, sr.indexOf("[["));
        }
        if (title == null && mTitleText != null)
        {
            title = mTitleText;
        }
        if (title == null || "".equals(title))
        {
            title = this.getResources().getString(R.string.catalog_name_paper);
        }

        Logger.debug("share_1", "simplePage...shareUrl=" + shareUrl + "\n, picUrl=" + picUrl + "\n, sr=" + sr + "\n, ids="
                + ids + "\n, mBunBean.getmBundleUrl()=" + mUrl + "\n, title=" + title);

        // A new dialog is only built when none exists or the previous one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (null == mShareDialog || !mShareDialog.isShowing())
        {
            // The values of the bid, cid, rtid, ppid and type keys are taken from mIds and passed
            // to ShareDialog; each is null when absent.
            String ppid = getArgFromIds(ids, "bid");
            String cpid = getArgFromIds(ids, "cid");
            String rtid = getArgFromIds(ids, "rtid");
            String pid = getArgFromIds(ids, "ppid");
            String type = getArgFromIds(ids, "type");
            mShareDialog = new ShareDialog(this, null, title, picUrl, null, "1", ppid, cpid, rtid, pid, null,
                    type, shareUrl, null, null);
            mShareDialog.show();
        }

    }

    /*** 解析配置的ids，得到各种id ***/
    protected String getArgFromIds(String ids, String key)
    {
        // Returns the text after "key=" in the first '&' segment that contains the key, or null
        // when ids is null or nothing matches. For example ids "bid=12&cid=34" and key "cid" give
        // "34". Matching uses contains, so a segment should start with its key for the cut to be
        // correct.
        if (null != ids)
        {
            String[] f = ids.split("&");
            for (int i = 0; i < f.length; i++)
            {
                if (f[i].contains(key))
                {
                    return f[i].substring((key.length() + 1));
                }
            }
        }
        return null;
    }

    /**
     * @Description: TimerTack
     */
    private class TimeoutTask extends TimerTask
    {
        /**
         * Runs on the Timer's background thread, so it only posts message 0; mTimeoutHandler does
         * the view work on the main thread.
         */
        @Override
        public void run()
        {
            mTimeoutHandler.sendEmptyMessage(0);
        }
    }
}
