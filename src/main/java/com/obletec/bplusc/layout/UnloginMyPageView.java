/*
 * Main-screen page with a login button and rows for applications, feedback and app sharing. Login,
 * application and feedback taps go through LoginHelper.checkLogin, each with its own
 * LoginCallback2, while the share row opens CommonWebPage directly. The menu key builds a
 * CenterMenuView popup from a ToolbarMenuConfig chosen by login option and night mode.
 * MyPageClickListener handles the popup's items, and MyPageHandler handles the about request they
 * can start. These classes share popupView, presenter, handler, updateUrl and the progress dialog
 * through package-visible members.
 */
package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.AboutPresenter;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainScreenView;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.obletec.bplusc.web.CommonWebPage;
import com.norvovik.client.R;

public class UnloginMyPageView extends BaseMainScreenView implements View.OnClickListener {

    private RelativeLayout applicationLayout;

    private RelativeLayout feedbackLayout;

    private RelativeLayout shareAppLayout;

    private TextView applicationText;

    private TextView feedbackText;

    private TextView shareAppText;

    private Drawable applicationIcon;

    private Drawable feedbackIcon;

    private Drawable shareAppIcon;

    private Drawable arrowDrawable;

    private Button loginButton;

    /**
     * Each login callback is built with this view; checkLogin receives the matching one in
     * onClick.
     */
    private LoginCallback2 applicationClickListener = new ApplicationLoginCallback(
            this);

    private LoginCallback2 feedbackClickListener = new FeedbackLoginCallback(
            this);

    private LoginCallback2 loginClickListener = new LoginButtonCallback(this);

    private WindowManager windowManager;

    private WindowManager.LayoutParams popupLayoutParams;

    private ToolbarMenuConfig popupConfig;

    /**
     * Package-visible because MyPageClickListener dismisses it; showPopupMenu replaces it each
     * time the menu key is pressed.
     */
    CenterMenuView popupView;

    private LoadingDialog progressDialog;
    
    /**
     * Assigned by MyPageClickListener when the about request is sent.
     */
    AboutPresenter presenter;

    protected View.OnClickListener clickListener = new MyPageClickListener(this);
    
    /**
     * Passed to LoginHelper.login by MyPageClickListener for the popup's login items.
     */
    LoginCallback2 shareAppListener = new ShareAppLoginCallback(this);

    /**
     * Receives the AboutPresenter reply that MyPageClickListener requests.
     */
    Handler handler = new MyPageHandler(this);
    
    /**
     * Written by MyPageHandler from the parsed response and read by startUpgrade.
     */
    String updateUrl;
    
    Context context;
    
    private LinearLayout rootView;
    
    public UnloginMyPageView(Context context,
            SuperAbstractActivity parent) {
        super(context, parent);
        this.context = context;
        // AppSettings is initialised with this context before initViews and the menu read from it.
        AppSettings.init(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent and then added to this view, so it is laid out as this view's
        // child.
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.mypage_unlogin_view, null);
        this.addView(rootView);
        initViews();
    }

    private void initViews() {
        loginButton = (Button) rootView.findViewById(R.id.login_button);
        applicationLayout = (RelativeLayout) rootView
                .findViewById(R.id.application_layout);
        feedbackLayout = (RelativeLayout) rootView
                .findViewById(R.id.feedback_layout);
        shareAppLayout = (RelativeLayout) rootView.findViewById(R.id.share_app_layout);

        applicationText = (TextView) rootView.findViewById(R.id.application_txt);
        feedbackText = (TextView) rootView.findViewById(R.id.feedback_txt);
        shareAppText = (TextView) rootView.findViewById(R.id.share_app_txt);

        applicationLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        
        arrowDrawable = getResources().getDrawable(R.drawable.setting_plugin_arrow);
        applicationIcon = getResources().getDrawable(R.drawable.application_icon);
        feedbackIcon = getResources().getDrawable(R.drawable.feedback_icon);
        shareAppIcon = getResources().getDrawable(R.drawable.share_app_icon);
        
        // Icons scale by screen width, with integer division truncating. A width of 320 or less
        // gives half size, 321 to 719 gives two thirds, 720 to 800 keeps the intrinsic size, and
        // over 800 gives one and a half. Example: a 48-pixel icon becomes 32 at width 480 and 72
        // at width 1080. The feedback and share icons take their bounds from applicationIcon's
        // intrinsic size, so all three row icons come out the same size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            if (metrics.widthPixels <= 320) {
                arrowDrawable.setBounds(0, 0, arrowDrawable
                        .getIntrinsicWidth() / 2, arrowDrawable
                        .getIntrinsicHeight() / 2);
                applicationIcon.setBounds(0, 0,
                        applicationIcon.getIntrinsicWidth() / 2,
                        applicationIcon.getIntrinsicHeight() / 2);
                feedbackIcon.setBounds(0, 0, applicationIcon
                        .getIntrinsicWidth() / 2, applicationIcon
                        .getIntrinsicHeight() / 2);
                shareAppIcon.setBounds(0, 0, applicationIcon
                        .getIntrinsicWidth() / 2, applicationIcon
                        .getIntrinsicHeight() / 2);
            } else if (metrics.widthPixels < 720) {
                arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth()
                        * 2 / 3, arrowDrawable.getIntrinsicHeight() * 2 / 3);
                applicationIcon.setBounds(0, 0,
                        applicationIcon.getIntrinsicWidth() * 2 / 3,
                        applicationIcon.getIntrinsicHeight() * 2 / 3);
                feedbackIcon
                        .setBounds(0, 0,
                                applicationIcon.getIntrinsicWidth() * 2 / 3,
                                applicationIcon.getIntrinsicHeight() * 2 / 3);
                shareAppIcon
                        .setBounds(0, 0,
                                applicationIcon.getIntrinsicWidth() * 2 / 3,
                                applicationIcon.getIntrinsicHeight() * 2 / 3);
            } else if (metrics.widthPixels > 800) {
                arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth()
                        * 3 / 2, arrowDrawable.getIntrinsicHeight() * 3 / 2);
                applicationIcon.setBounds(0, 0,
                        applicationIcon.getIntrinsicWidth() * 3 / 2,
                        applicationIcon.getIntrinsicHeight() * 3 / 2);
                feedbackIcon
                        .setBounds(0, 0,
                                applicationIcon.getIntrinsicWidth() * 3 / 2,
                                applicationIcon.getIntrinsicHeight() * 3 / 2);
                shareAppIcon
                        .setBounds(0, 0,
                                applicationIcon.getIntrinsicWidth() * 3 / 2,
                                applicationIcon.getIntrinsicHeight() * 3 / 2);
            } else {
                arrowDrawable.setBounds(0, 0, arrowDrawable
                        .getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
                applicationIcon.setBounds(0, 0, applicationIcon
                        .getIntrinsicWidth(), applicationIcon
                        .getIntrinsicHeight());
                feedbackIcon.setBounds(0, 0, applicationIcon
                        .getIntrinsicWidth(), applicationIcon
                        .getIntrinsicHeight());
                shareAppIcon.setBounds(0, 0, applicationIcon
                        .getIntrinsicWidth(), applicationIcon
                        .getIntrinsicHeight());
            }
            // At exactly 1440x2392 this runs after the width branch (over 800, so 3/2) and
            // replaces the arrow's bounds with twice its intrinsic size.
            if (metrics.heightPixels == 2392 && metrics.widthPixels == 1440) {
                // 1440x2392分辨率下箭头放大两倍
                arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth()
                        * 2, arrowDrawable.getIntrinsicHeight() * 2);
            }
            applicationText.setCompoundDrawables(applicationIcon, null,
                    arrowDrawable, null);
            feedbackText.setCompoundDrawables(feedbackIcon, null, arrowDrawable,
                    null);
            shareAppText.setCompoundDrawables(shareAppIcon, null, arrowDrawable, null);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Delegates to clear, which empties the three row layouts.
        clear();
    }
    
    @Override
    public void onStop() {
        
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button :
                LoginHelper.checkLogin(context, loginClickListener);
                break;
            case R.id.application_layout :
                LoginHelper.checkLogin(context, applicationClickListener);
                break;
            case R.id.feedback_layout :
                LoginHelper.checkLogin(context, feedbackClickListener);
                break;
            case R.id.share_app_layout :
                // The share row opens the page without any login check; FLAG_ACTIVITY_NEW_TASK
                // lets startActivity work when the context is not an Activity.
                Intent webPageIntent = new Intent(context, CommonWebPage.class);
                webPageIntent.putExtra("URL", "http://wap.bookshare.example/rbc/p/CsharePage.jsp?vt=3");
                webPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webPageIntent);
            // The share case has no break and falls into default, which only breaks.
            default :
                break;
        }
    }

    @Override
    public void clear() {
        // Removes each row's children and nulls the field; the null checks make a repeated call do
        // nothing. Other views and drawables are left as they are.
        if (applicationLayout != null) {
            applicationLayout.removeAllViews();
            applicationLayout = null;
        }
        if (feedbackLayout != null) {
            feedbackLayout.removeAllViews();
            feedbackLayout = null;
        }
        if (shareAppLayout != null) {
            shareAppLayout.removeAllViews();
            shareAppLayout = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = false;
        // Only the menu key's down event is consumed here; its up event and every other key go to
        // the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                showPopupMenu();
                // The popup is added to the window only while it has no parent; any exception is
                // logged and the event still counts as handled.
                if (popupView.getParent() == null) {
                    windowManager.addView(popupView, popupLayoutParams);
                }
            } catch (Exception e) {
                Logger.error("xr", "[" + "CommonWebPage"
                        + "] dispatchKeyEvent() e = " + e);
            }
            res = true;
        } else {
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    private void showPopupMenu() {
        // The existing popup is dismissed and dropped first, so the null check below passes on
        // every call and a fresh menu is built each time.
        int codeId = 93;
        if (popupView != null) {
            popupView.dismiss();
            popupView = null;
        }
        if (popupView == null) {
            // OPTION_LOGIN keeps 93 in day mode and takes 94 at night, OPTION_LOGOUT takes 95 by
            // day and 96 at night, and any other option keeps 93 in either mode.
            switch (LoginHelper.getLoginOption()) {
            case OPTION_LOGIN:
                if (AppSettings.isNightMode()) {
                    codeId = 94;
                }
                break;

            case OPTION_LOGOUT:
                if (AppSettings.isNightMode()) {
                    codeId = 96;
                } else {
                    codeId = 95;
                }
                break;

            default:
                break;
            }
            popupConfig = new ToolbarMenuConfig();
            popupConfig.loadMenu(codeId);

            popupView = new CenterMenuView(context,
                    popupConfig.getIconIds(), popupConfig
                            .getTitleIds(), popupConfig.getActionIds());
            popupView.setVisibility(View.VISIBLE);
            windowManager = mParent.getWindowManager();
            popupView.show(windowManager);

            // Screen-wide and wrap-content high, as an application panel, with the window flags
            // given as one integer.
            popupLayoutParams = new WindowManager.LayoutParams(
                    ScreenUtil.getScreenWidth(context),
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    135168,
                    PixelFormat.TRANSPARENT);

            // Anchored at the bottom of the screen, centred horizontally.
            popupLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

            // Item taps go to MyPageClickListener, which reads each item's tag.
            popupView.setItemClickListener(clickListener);
        }
    }
    
    /**
     * A new dialog is created on each call and marked not cancelable; MyPageHandler closes it
     * through dismissProgressDialog.
     */
    final void showProgressDialog() {
        progressDialog = new LoadingDialog(mParent, false);
        progressDialog.setCancelable(false);

        progressDialog.showDialog();
    }
    
    /**
     * The reference is kept after dismissal; the isDialogShowing check makes a repeated call do
     * nothing.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isDialogShowing()) {
                progressDialog.dismissDialog();
            }
        }
    }
    
    /**
     * Reads updateUrl from the field, so MyPageHandler sets it before calling this; the type goes
     * into EXTRA_DIALOG_TYPE.
     */
    final void startUpgrade( int type ) {
        Intent upgradeIntent = new Intent(mParent, UpgradeDialog.class);
        upgradeIntent.putExtra(UpgradeDialog.EXTRA_DIALOG_TYPE, type);
        upgradeIntent.putExtra("update_url", updateUrl);
        mParent.startActivity(upgradeIntent);
    }
}
