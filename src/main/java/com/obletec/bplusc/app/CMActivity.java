/*
 * Base activity that keeps a shared stack of open screens and drives settings, analytics and title
 * bars from the lifecycle. onResume first compares the stored process id with the current pid and,
 * on a mismatch, stops the main service and closes every screen. Otherwise it moves the screen to
 * the top of the stack, swaps temporary resources with the screen below, and applies screen
 * timeout, reader sleep mode and the reading-accessibility mode. onStop restores the system screen
 * timeout and refreshes login when the whole app leaves the foreground. setContentView locates the
 * title bar that the title-bar setters and click callbacks work through.
 */
package com.obletec.bplusc.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.GuideManager;
import com.obletec.bplusc.bookshelf.LocalBookshelfView;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.OfflineDownloadAlert;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ChapterProductRichInfo;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderSettingMoreActivity;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.settings.ReaderSettings;
import com.obletec.bplusc.settings.BrightnessSettings;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CMTitleBar;
import com.obletec.bplusc.view.TitleBarListener;
import com.norvovik.client.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Base activity for app screens. Every instance registers itself in the shared activityList in
 * onCreate and leaves it in finish() or onDestroy(), so the static helpers below can find, reorder
 * and close open screens.
 */
public abstract class CMActivity extends FragmentActivity implements
        TitleBarListener {

    protected final String Tag = "CMActivity";

    /**
     * Raw stack of CMActivity instances, shared by every screen and created by the first onCreate.
     * The last element is treated as the current screen by getCurrentActivity and by onResume's
     * release step.
     */
    public static Stack activityList;
    /**
     * Name of the last event sent through startTrackOKEvent.
     */
    private String mEvent;
    /**
     * Found by initTitleView after each setContentView. It stays null when the layout has no title
     * bar, which is why every title-bar setter checks it first.
     */
    private CMTitleBar mTitleBar;

    public CMActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are initialised before anything below reads them.
        AppSettings.init(this);
        // OfflineDownloadAlert is kept out of analytics here and in onResume, onPause and onStop.
        if (!(this instanceof OfflineDownloadAlert)) {
            AnalyticsTracker.getInstance().initSdk(getApplicationContext());
            AnalyticsTracker.getInstance().initSession(getApplicationContext());
        }
        if (activityList == null) {
            activityList = new Stack();
        }
        // This entry is removed in finish(), or in onDestroy() for a screen closed by the system
        // without finish().
        activityList.add(this);
        // 为0表示没有设置密度值
        if (AppSettings.getDensityLevel() == 0) {
            // 获取屏幕尺寸
            DisplayMetrics dm = new DisplayMetrics();
            // This runs only while the stored density level is 0. Once a level is committed, later
            // screens skip the display measurement.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The product is computed as an int and then widened to float. For example, a 720x1280
            // display gives 921600, which equals 1280 * 720 in either orientation.
            float squares = width * height;
            if (squares == 1280 * 720 || squares == 1920 * 1080) {
                AppSettings.setDensityLevel(19);
            } else {
                AppSettings.setDensityLevel(19);
            }
            // Committing makes the stored level non-zero, so this block does not run again.
            AppSettings.commit();
        }
    }

	/**
	 * handle the event of other progress start
	 */
	@Override
    protected void onResume() {
        super.onResume();
        Logger.d("kmt", "progress id from '" + AppSettings.getProcessId());
        // A stored id other than -99 that differs from this process's pid is treated as a process
        // restart. In that case the service is stopped and all screens are closed instead of
        // running the normal resume steps.
        if (AppSettings.getProcessId() != -99
                && AppSettings.getProcessId() != android.os.Process.myPid()) {
            Logger.d("kmt", "progress has killed, "
                    + "as progress id from '" + AppSettings.getProcessId() + "'"
                    + "change to '" + android.os.Process.myPid() + "'");
            stopService(new Intent(this, MainService.class));
            // popAllActivity empties the stack. The main screen is then finished through its own
            // instance, which may be null.
            popAllActivity();
            if (LocalMainActivity.getInstance() != null) {
                LocalMainActivity.getInstance().finish();
            }
        } else {
            // This moves the resumed screen to the top so that lastElement is always the visible
            // one. For example, resuming B in [A, B, C] gives [A, C, B].
            if (activityList != null && activityList.contains(this)
                    && this != activityList.lastElement()) {
                activityList.remove(this);
                activityList.add(this);
            }

            try {
                // The resumed screen first restores anything it released, and then the screen
                // directly below it is asked to release. Exceptions from these subclass hooks are
                // swallowed so the rest of onResume still runs.
                recoveryTmpReleasedRes();
                // size - 2 is the screen just under the top. With only one screen the index is -1
                // and nothing is released.
                int preActivityIndex = activityList.size() - 2;
                if (preActivityIndex >= 0) {
                    CMActivity preActivity = (CMActivity) activityList
                            .get(preActivityIndex);
                    preActivity.templyReleaseRes();
                }
            } catch (Exception e) {
                // ignore
            }

            int screenOffTime;
            try {
                screenOffTime = android.provider.Settings.System.getInt(
                        getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                // The system value is recorded only when it matches neither the recorded system
                // value nor the app's own timeout. This keeps a timeout the app applied itself
                // from being saved as the user's system setting, which onStop restores later.
                if (screenOffTime != AppSettings.getSystemScreenOffTimeout()
                        && screenOffTime != AppSettings.getScreenOffTimeout()) {
                    AppSettings.setSystemScreenOffTimeout(screenOffTime);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // 设置屏幕休眠时间
            int settingBrightness = AppSettings.getScreenOffTimeout();
            // An invalid stored timeout is replaced by 60000 ms and persisted, so the check passes
            // on later resumes.
            if (BrightnessSettings.isValidScreenOffTimeout(settingBrightness)) {
                // ignore...
            } else {
                settingBrightness = 60000;
                AppSettings.setScreenOffTimeout(60000);
                AppSettings.commit();
            }

            // The app's timeout holds while any screen is in front. onStop puts back the recorded
            // system timeout.
            BrightnessSettings.setScreenOffTimeout(this, settingBrightness);

            // 系统屏幕超时超时设置，之前设置过阅读器的屏幕设置，切换到其他界面，就是常亮。
            if (this != null) {
                // Only reader screens touch the sleep mode. Other screens keep whatever mode was
                // last applied.
                if (this instanceof BookReader
                        || this instanceof LocalBookReader
                        || this instanceof ReaderSettingMoreActivity) {
                    // This captures the current system sleep mode once, while the reset flag is
                    // set and the stored mode is 0. Clearing the flag prevents the capture from
                    // repeating.
                    if (AppSettings.isSleepModeResetNeeded()
                            && AppSettings.getSleepMode() == 0) {
                        // 重置安全退出前的休眠模式
                        int curSleepMode = BrightnessSettings.getScreenSleepMode(this);
                        AppSettings.setSleepMode(curSleepMode);
                        AppSettings.setSleepModeResetNeeded(false);
                        AppSettings.commit();
                    }
                    if (AppSettings.isScreenAlwaysOn()) {
                        BrightnessSettings.setScreenSleepModeAlways(this, true);
                    } else {
                        BrightnessSettings.setScreenSleepModeAlways(this, false);
                    }
                }
            }

            if (this != null && !(this instanceof OfflineDownloadAlert)) {
                AnalyticsTracker.getInstance().onResume(this);
            }

            // 在调用KV服务前，就设置好各种盲人状态设置
            if (!(this instanceof OfflineDownloadAlert)) {
                // Examples: blind mode plus screen reader with blind not preferred gives
                // screen-reader mode; blind mode without a screen reader gives blind mode; neither
                // gives normal mode. The guide manager is refreshed only when an instance exists.
                if (AppSettings.isBlindModeEnabled()) {
                    if (AppSettings.isScreenReaderEnabled()) {
                        if (AppSettings.isBlindModePreferred()) {
                            ReaderSettings.getInstance().applyBlindMode();
                        } else {
                            ReaderSettings.getInstance().applyScreenReaderMode();
                        }
                    } else {
                        ReaderSettings.getInstance().applyBlindMode();
                    }
                } else {
                    if (AppSettings.isScreenReaderEnabled()) {
                        ReaderSettings.getInstance().applyScreenReaderMode();
                    } else {
                        ReaderSettings.getInstance().applyNormalMode();
                    }
                }
            }

            if (GuideManager.instance != null) {
                Logger.i("pq.r", "[CMActivity] onResume()");
                GuideManager.instance.refresh();
            }
        }
    }

    /**
     * Hook that is empty here. onResume calls it on the screen directly below the one being
     * resumed.
     */
    protected void templyReleaseRes() {

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Hook that is empty here. onResume calls it on the resumed screen before the screen below
     * releases.
     */
    protected void recoveryTmpReleasedRes() {

    }

    @Override
    protected void onPause() {
        // 系统屏幕超时超时设置
        if (this != null) {
            // 以阅读器为分界线
            if (this instanceof BookReader || this instanceof LocalBookReader) {
                // Reader screens re-apply the always-on state from BrightnessSettings on pause.
                // onResume reads the corresponding flag from AppSettings instead.
                if (BrightnessSettings.isScreenAlwaysOn()) {
                    BrightnessSettings.setScreenSleepModeAlways(this, true);
                } else {
                    BrightnessSettings.setScreenSleepModeAlways(this, false);
                }
            }
        }
        if (this != null && !(this instanceof OfflineDownloadAlert)) {
            // Analytics pause is recorded before the framework's onPause runs.
            AnalyticsTracker.getInstance().onPause(this);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Removal happens before super.finish so the stack stops listing this screen at once. The
        // later removal in onDestroy then finds nothing and changes nothing.
        if (activityList != null && !activityList.isEmpty()) {
            activityList.remove(this);
        }
        super.finish();
    }

    public static void finishListeningAcitivity() {
        if (activityList != null) {
            int length = activityList.size();
            CMActivity tempActivity;
            for (int i = 0; i < length; i++) {
                tempActivity = (CMActivity) activityList.get(i);
            }
        }

    }

    /**
     * This scans from the bottom of the stack and finishes only the first BookReader. finish()
     * removes that screen from the stack during the loop, so returning immediately avoids reading
     * from the shifted indices.
     */
    public static void finishBookReaderAcitivity() {
        if (activityList != null) {
            int length = activityList.size();
            CMActivity tempActivity;
            for (int i = 0; i < length; i++) {
                tempActivity = (CMActivity) activityList.get(i);
                if (tempActivity instanceof BookReader) {
                    tempActivity.finish();
                    return;
                }
            }
        }
    }

    /**
     * Every screen except LocalMainActivity is removed by index and then finished. Going back one
     * index keeps the loop on the element that shifted down. Example: in [Main, A, B], A is
     * removed and i returns to 1, where B now sits. The dialog-open flag is cleared first.
     */
    public static void popAllActivityExceptOne() {
        if (activityList != null) {
            int length = activityList.size();
            CMActivity tempActivity;
            UpgradeDialog.isDialogOpen = false;
            for (int i = 0; i < length; i++) {
                tempActivity = (CMActivity) activityList.get(i);
                if (tempActivity != null
                        && !(tempActivity instanceof LocalMainActivity)) {
                    activityList.remove(i);
                    tempActivity.finish();
                    i--;
                    length--;
                }
            }
        }
    }

    /**
     * Each screen is removed from the front before finish() is called, so finish's own removal is
     * a no-op. Null entries are dropped without being finished.
     */
    public static void popAllActivity() {
        if (null == activityList) {
            return;
        }
        UpgradeDialog.isDialogOpen = false;
        while (!activityList.isEmpty()) {
            Activity activity = (Activity) activityList.remove(0);
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Returns the top of the stack, which onResume keeps as the most recently resumed screen, or
     * null when no screen is registered.
     */
    public static CMActivity getCurrentActivity() {
        if (null != activityList && !activityList.isEmpty()) {
            return (CMActivity) activityList.lastElement();
        }
        return null;
    }

    /**
     * 检查当前是否打开了ChapterProductRichInfo界面
     *
     * @return true: 已打开 false: 未打开
     */
    public static boolean isChapterProductRichInfoRunning() {
        // Scans the whole stack and stops at the first ChapterProductRichInfo found.
        boolean isChapterProductRichInfoRunning = false;
        if (activityList != null) {
            int length = activityList.size();
            CMActivity rmActivity;
            for (int i = 0; i < length; i++) {
                rmActivity = (CMActivity) activityList.get(i);
                if (rmActivity != null
                        && rmActivity instanceof ChapterProductRichInfo) {
                    isChapterProductRichInfoRunning = true;
                    break;
                }
            }
        }

        return isChapterProductRichInfoRunning;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates the layout so the status-bar tint and the title-bar lookup can work on the root
        // view before and after it is installed.
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mTitleView = layoutInflater.inflate(layoutResID, null);

        // 非阅读器界面在5.0及以上系统处理状态栏样式
        if (!(this instanceof BookReader)
                && !(this instanceof LocalBookReader)
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Status-bar tinting applies only on API 21 and above, and never to the two reader
            // screens.
            new StatusBarTinter(this, this).apply(mTitleView, 1);
        }

        super.setContentView(mTitleView);
        initTitleView(mTitleView);
    }

    @Override
    public void setContentView(View contentView) {
        // 非阅读器界面在5.0及以上系统处理状态栏样式
        if (!(this instanceof BookReader)
                && !(this instanceof LocalBookReader)
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            new StatusBarTinter(this, this).apply(contentView, 1);
        }

        super.setContentView(contentView);
        initTitleView(contentView);
    }

    /**
     * Searches the given root view, or the whole window when no view is given. The result is null
     * when R.id._title_bar is absent.
     */
    protected void initTitleView(View itemView) {
        if (itemView != null) {
            mTitleBar = (CMTitleBar) itemView.findViewById(R.id._title_bar);
        } else {
            mTitleBar = (CMTitleBar) findViewById(R.id._title_bar);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs for each screen change, so the background steps run only when
        // isAppOnForeground finds no foreground process for this package.
        if (!(this instanceof OfflineDownloadAlert)) {
            
            if(!isAppOnForeground()){
                startTrackOnEvent("app_enterBackground", "");
                AnalyticsTracker.getInstance().onAppBackground(getApplicationContext());
                
                ReaderSettings.getInstance().onAppBackground();
                
                // 休眠策略恢复为进入程序时的策略(屏幕休眠的时间)
                BrightnessSettings.setScreenOffTimeout(getApplicationContext(), AppSettings.getSystemScreenOffTimeout());
                
                // Login is refreshed only when no SMS login step is pending and the network is
                // available.
                if (!LoginModel.smsTokenPending //短信登录挂起
                        && !LoginModel.smsAckPending 
                        && NetworkManager.getInstance().isNetworkAvailable()) {//联网状态
                    LoginModel.getInstance(this)
                    .refreshLoginService();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removal also happens here because a screen destroyed by the system without finish()
        // would otherwise stay in the stack.
        if (activityList != null && !activityList.isEmpty()) {
            activityList.remove(this);
        }
        super.onDestroy();
    }

    
    public boolean isAppOnForeground() {   
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);   
        String packageName = getApplicationContext().getPackageName();  
        // The process name must equal the package name exactly, so a process named with a suffix
        // after the package name does not count. A null process list gives false.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();   
        if (appProcesses == null)   
            return false;  
          
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                return true;  
            }  
        }  
          
        return false;  
    }  
    
    /**
     * 以kv方式进行事件的KV上报。
     *
     * @param key key值
     * @param value value的值
     * @param mEvent 事件名
     */
    public void startTrackOKEvent(final String key, String value,
            final String mEvent) {
        // Sends a single key/value pair under the given event name and keeps that name in mEvent.
        Map map = new HashMap();
        map.put(key, value);
        this.mEvent = mEvent;
        AnalyticsTracker.getInstance().trackEvent(getApplicationContext(), this.mEvent,
                map);
    }

    /**
     * 以kv方式进行on事件的KV上报。
     *
     * @param mEvent on事件 key
     * @param value on事件 value
     */
    public void startTrackOnEvent(final String mEvent, final String value) {
        AnalyticsTracker.getInstance().trackEvent(getApplicationContext(), mEvent, value);
    }

    /**
     * 电话响铃时触发
     */
    public void onPhoneRing() {
    }

    /**
     * 电话挂断时候触发
     */
    public void onPhoneIdle() {
    }

    /**
     * KV事件结束
     *
     * @param mEvent
     */
    public void onKVEventEnd(final String mEvent, final String value) {
        AnalyticsTracker.getInstance().onKVEventEnd(this, mEvent, value);
    }

    /**
     * KV事件开始调用统一封装的方法
     *
     * @param mEvent
     */
    public void onKVEventStart(final String mEvent, final String value) {
        String netState = NetworkManager.getNetState();
        Logger.v("Felix", mEvent);
        Logger.v("Felix", value);
        Logger.v("Felix", netState);

        // The current network state is attached under the key netState to every event started
        // here.
        Map map = new HashMap();
        map.put("netState", netState);
        AnalyticsTracker.getInstance().onKVEventStart(this, mEvent, value, map);
    }


    protected void clear() {
        // After clearing, every title-bar setter below does nothing until setContentView runs
        // again.
        mTitleBar = null;
    }

    /**
     * 设置CHeader的标题
     *
     * @param title
     */
    public void setTitleBarText(String title) {
        // Each title-bar setter below forwards to the title bar and does nothing when none was
        // found.
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    protected void setTitleBarText(int title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    protected void setTitleBarVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setBarVisibility(visibility);
        }
    }

    protected void setTitleBarBackVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setBackButtonVisibility(visibility);
        }
    }

    protected void setTitleBarSettingVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setSettingVisibility(visibility);
        }
    }

    protected void setTitleBarWeatherVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setWeatherVisibility(visibility);
        }
    }

    protected void setTitleBarListeningVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setListeningVisibility(visibility);
        }
    }

    protected void setTitleBarBookStoreVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setBookstoreVisibility(visibility);
        }
    }

    protected void setTitleBarSearchVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setSearchVisibility(visibility);
        }
    }

    protected void setTitleBarMenuVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setMenuVisibility(visibility);
        }
    }

    protected void setTitleBarCatalogVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setCatalogVisibility(visibility);
        }
    }

    protected void setTitleBarWlanRegistVisibility(int visibility) {
        if (mTitleBar != null) {
            mTitleBar.setWlanRegistVisibility(visibility);
        }
    }

    protected void setTitleBarListeningStartAnimation() {
        if (mTitleBar != null) {
            mTitleBar.startPeakMeter();
        }
    }

    protected void setTitleBarListeningStopAnimation() {
        if (mTitleBar != null) {
            mTitleBar.stopPeakMeter();
        }
    }

    protected void setTitleBarWeatherDescriptionInfo(String descriptionInfo) {
        if (mTitleBar != null) {
            mTitleBar.setWeatherDescriptionInfo(descriptionInfo);
        }
    }

    protected void setTitleBarWeatherDescriptionArea(String descriptionArea) {
        if (mTitleBar != null) {
            mTitleBar.setWeatherDescriptionArea(descriptionArea);
        }
    }

    protected void setTitleBarWeatherImage(String url) {
        if (mTitleBar != null) {
            mTitleBar.setWeatherImage(url);
        }
    }

    @Override
    public void onBackClickListener() {
        // Closes the screen through finish(), which also removes it from the stack.
        finish();
    }

    @Override
    public void onSettingClickListener() {
        Intent intent = new Intent(this, SettingCustomer.class);
        startActivity(intent);
    }

    @Override
    public void onWeatherClickListener() {
        Toast.makeText(this, "weather", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onListeningClickListener() {
        Toast.makeText(this, "listening", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBookStoreClickListener() {

        startTrackOnEvent("bs_click_StoreIcon", "");
        
        // 进入书城，关闭Office程序。
        finishOffice();
        // The main screen switches to its store tab and hides its floating window before the other
        // screens close. After popAllActivityExceptOne, the main screen is left showing the store.
        LocalMainActivity lma = LocalMainActivity.getInstance();
        lma.showBookStoreTab();

        LocalBookshelfView bookShelfPresenter = LocalMainActivity.getInstance().bookShelfPresenter;
        if (bookShelfPresenter != null) {
            if (bookShelfPresenter.isFloatingWindowShowing()) {
                Logger.i("tn", "[CMActivity] onBookStoreClickListener closePopupWindow");
                bookShelfPresenter.hideFloatingWindow();
            }
        }

        popAllActivityExceptOne();
    }

    @Override
    public void onSearchClickListener() {

    }

    @Override
    public void onMenuClickListener() {
        Toast.makeText(this, "menu", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCatalogClickListener() {
        Toast.makeText(this, "catalog", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWlanRegistClickListener() {
        Toast.makeText(this, "wlan regist", Toast.LENGTH_LONG).show();
    }

    public static void finishOffice() {
        // Sends this action with STARTFROMMAINAPP set to true through the top screen of the stack.
        // It therefore needs at least one registered screen.
        Intent intent = new Intent("com.ophone.reader.ui.office.finish");
        intent.putExtra("STARTFROMMAINAPP", true);
        CMActivity cmActivity = getCurrentActivity();
        cmActivity.sendBroadcast(intent);
    }

}
