/*
 * Coordinates login for the bookshelf screens and decides what runs once a session is ready. A
 * single shared instance holds the current target: a pending Intent, a BookshelfListener, and a
 * loginType code that handleLoginType branches on to open a tab, launch the Intent or notify the
 * listener. Login outcomes arrive through resumeLoading, handleLoginError, onUpgradeStatus,
 * onSecondaryUpgrade and onNetworkError. While startLoading has set loadingStatus to 0, these
 * methods only record a status code, and handleLoadingStatus acts on it later. The class also
 * requests online config keys, uploads terminal details, fetches member data and builds several
 * dialogs.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.LoadingDialogFragment;
import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.BookPresenter;
import com.obletec.bplusc.presenter.ConfigPresenter;
import com.obletec.bplusc.presenter.TerminalInfoPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.model.TerminalInfo;
import com.obletec.bplusc.presenter.parser.ImeiInfoParser;
import com.obletec.bplusc.presenter.parser.MemberVipPresenter;
import com.obletec.bplusc.presenter.parser.ParamsParser;
import com.obletec.bplusc.presenter.parser.TicketInfoParser;
import com.obletec.bplusc.reader.MenuController;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CoinRainView;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.network.http.request.NetworkRequest;
import com.network.http.request.RequestQueue;
import com.norvovik.client.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginManager {

    /**
     * Read by other code as the server's push switch; it falls back to "1" whenever the config
     * response lacks it, and reset restores it. Only "0" turns push off in handlePushConfig.
     */
    public static String pushSwitch = "1";
	
	/**
	 * Model that performs the autoLogin2 calls; reset clears it on the shared instance.
	 */
	LoginModel userLogin;
	
	private static long loginTimeoutMs = 3000;

	public static boolean enabled=false;

	static LoginManager instance;

	BookPresenter bookPresenter;

	// 登录场景类型
	private int loginType;

	private ConfigPresenter configPresenter;
	
	private TerminalInfoPresenter terminalPresenter;

	// Callback notified of the login result
	BookshelfListener loginCallback;
	
	LoadingDialogFragment loadingFragment;
	
	private MenuController userTicketInfo;
	
	private String resultText;

	private final String logTag = "LocalLoginUtil";
	
	WebViewLoader webViewLoader;
	/**
	 * 启动加载状态标记，包括起始状态和升级、网络错误等异常状态的记录
	 */
	int loadingStatus = -1;
	
	public boolean ready = true;
	
	public final String needUserPermissionKey = "needUserPermission";
	
	Handler delayedHandler = new DelayedHandler(this);
	
	/**
	 * 在线参数配置项
	 */
	private HashMap configMap = new HashMap();
	
	CoinRainView progressDialog = null;
	
    private LoadingDialog networkDialog;
    
    CheckBox cannotWarningCheckBox;   
    
    Handler dialogHandler = new LoginDialogHandler(this);
    
    Handler loginHandler = new LoginHandler(this);
    
    private LoginCallback2 permissionListener=new PermissionLoginCallback(this);

	private boolean pendingFlag = false;
	
    public GuideManager pendingCallback;
    
    Intent pendingIntent;
        
    public Handler presenterHandler = new PresenterHandler(this);
    
    Handler updateHandler = new UpdateHandler(this);
    
    Handler personalDataHandler = new PersonalDataHandler(this);
    
    private Handler timerHandler = new TimerHandler(this);
    
	/**
	 * Creates the shared manager on first call and reuses it until reset clears instance. Not
	 * synchronized, so callers are expected to use it from one thread.
	 */
	public static LoginManager getInstance(CMActivity context) {
		if (instance == null) {
			instance = new LoginManager(context);
		}
		return instance;
	}

	private LoginManager(CMActivity activity) {
		initialize();
	}

	/**
	 * Starting loginType is 1 when a network is available and 3 when offline. Type 3 has no branch
	 * of its own in handleLoginType, so only the listener tail runs for it.
	 */
	private void initialize() {
		loadingStatus = -1;
		ready = true;
		
		if(NetworkManager.getInstance().isNetworkAvailable()){
			loginType=1;
		}else{
			loginType=3;
		}
		LoginModel.init(HttpUtils.getContext());
		userLogin = LoginModel.getInstance(AppConfig.getContext());
		configPresenter = new ConfigPresenter(AppConfig.getContext(),presenterHandler);
	}

	/**
	 * 释放各个模块占用的资源
	 */
	public void reset() {
		// Because the static instance is cleared further down, the next getInstance call builds a
		// new manager with fresh handlers and presenters instead of reusing these nulled ones.
		loginHandler = null;
		presenterHandler = null;
		ready = true;
		pushSwitch = "1";
		if(configPresenter != null) {
			configPresenter.release();
			configPresenter = null;
		}
		if(terminalPresenter != null) {
			terminalPresenter.release();
			terminalPresenter = null;
		}
		if (null != instance) {
			LoginModel.getInstance(CMActivity.getCurrentActivity()).release();
			instance.userLogin = null;
			instance.loginCallback = null;
			instance.loginHandler = null;
		}
		if(pendingFlag) {
			pendingFlag = false;
			if(null!=pendingCallback){
				pendingCallback = null;
			}
		}
		instance = null;
		if(bookPresenter != null) {
			bookPresenter = null;
		}
		
		if (timerHandler != null) {
		    timerHandler = null;
        }
		
		if(delayedHandler != null) {
			delayedHandler = null;
		}
	}

	/**
	 * handle the login type
	 */
	private void handleLoginType() {
		// Each loginType chooses a follow-up: 1 fetches member data or refreshes the store page
		// when it is offline, 6 shows the store tab, 4 and 5 show the personal tab, and 2 launches
		// pendingIntent. Branches that do not return fall through to the listener handling at the
		// end.
		loadingStatus = -1;
		
		if (loginType == 1) {
			if (LocalMainActivity.getInstance() != null) {
				// 当前联网状态
				if(NetworkManager.getInstance().isNetworkAvailable()) {
					requestPersonalData();
				} else {
				    if(LocalMainActivity.getInstance().getCurrentTab() == 1) {
				        LocalMainActivity.getInstance().bookStoreWebPage.refresh();
				    }
				}
				onLoginComplete();

			}
		} else if (loginType == 6) {
			LocalMainActivity.getInstance().showBookStoreTab();
		} else if (loginType == 4) {
			LocalMainActivity.getInstance().showPersonalTab();
		} else if (loginType == 5) {
			LocalMainActivity.getInstance().showPersonalTab();
		} else if (loginType == 2) {
			if (pendingIntent != null) {
				// An Intent flagged needUserPermission triggers a second login through
				// permissionListener instead of being launched.
				if(pendingIntent.getBooleanExtra("needUserPermission", false)){//获取用户权限二次登录
					LoginHelper.login(null, permissionListener);
					return;
				}
				
				// A RecentlyReadMoreActivity intent is started for result 37 only; other intents,
				// unless jump_upgrade is set, are started through startActivity below.
				if(pendingIntent.getComponent().getClassName().contains("RecentlyReadMoreActivity")){
            dismissLoginDialog();
            CMActivity.getCurrentActivity().startActivityForResult(pendingIntent, 37);
            return;
		        }
					
				// When jump_upgrade is set, the Intent is dropped and only the wake-up state is
				// released.
				if(!pendingIntent.getBooleanExtra("jump_upgrade", false)){
	                try {
	                    dismissLoginDialog();
	                    if(CMActivity.getCurrentActivity() !=null){
	                    	CMActivity.getCurrentActivity().startActivity(pendingIntent);
	                    }else{
	                    	LocalMainActivity.getInstance().startActivity(pendingIntent);
	                    }
                        if (LocalMainActivity.getInstance().getCurrentTab() != 0) {
                            onLoginComplete();
                        }
                        return;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
				}else{
					SMS_wakeup.release();
					return;
				}
			}

		} else if (loginType == 3) {

		}

		// This tail runs for a listener target. If no valid session exists yet, it logs in again
		// through permissionListener. Otherwise the listener is refreshed once and cleared, so a
		// later login does not notify it again.
		if (null != loginCallback) {
			if(!LoginModel.hasValidSession()){
				LoginHelper.login(null, permissionListener);
			}else{
				loginCallback.refresh();
				loginCallback = null;
				if (LocalMainActivity.getInstance().getCurrentTab() != 0) {
					onLoginComplete();
				}
			}
		}
	}

	/**
	 * 根据目标intent启动登录流程
	 * @param desIntent 目标intent
	 */
	public void handleIntent(Intent desIntent) {
		pendingIntent = desIntent;
		loadingStatus = -1;

		// Offline, no login is attempted and the Intent stays stored in pendingIntent. Online, a
		// non-null Intent selects type 2 and a null one selects type 1 before autoLogin2 runs.
		if(!NetworkManager.getInstance().isNetworkAvailable()){
			SMS_wakeup.release();
		}else{
			if (null != pendingIntent)
				loginType =2;
			else {
				if(NetworkManager.getInstance().isNetworkAvailable()){
					loginType=1;
				}
			}
			userLogin.autoLogin2(true, loginHandler);
		}
		
	}

	/**
	 * Intent and listener targets are mutually exclusive: setting one clears the other, so
	 * handleLoginType serves only the latest request.
	 */
	public void handleIntentWithType(Intent intent,int lType){
		pendingIntent = intent;
		this.loginType = lType;
		loginCallback = null;
		handleLoadingStatus();
	}
	
	/**
	 * refreshTicket is not read here; only the listener and type drive the flow.
	 */
	public void loginWithCallback(boolean refreshTicket,
			BookshelfListener listener, int type) {
		loginCallback = listener;
		this.loginType = type;
		pendingIntent = null;
		handleLoadingStatus();
	}

	/**
	 * 应对多场景的登录操作，根据当前发起登录请求的启动情形，执行相应的后续业务逻辑处理流程
	 */
	final void handleLoadingStatus() {
		Logger.trace(logTag, "mLoadingStatus = " + loadingStatus);
		// Status codes: -1 means idle, 0 means the startup login is still running, 1 means it
		// succeeded, 2 and 3 mean a main or secondary upgrade is needed, and 4 means a network
		// error. Codes 1 to 4 are stored only by the outcome methods while status was 0.
		switch (loadingStatus) {
		case -1: {
			//if already logged in, handle login type directly
			if(LoginModel.isLoggedIn()){
				handleLoginType();
			}else{
				// When loginWithIntent already shows the "connecting" network dialog, the loading
				// fragment is not added on top of it; the login request is sent either way.
				if(!isNetworkDialogShowing()){
					showLoadingDialog();
					userLogin.autoLogin2(true, loginHandler);
				}else{
					userLogin.autoLogin2(true, loginHandler);
				}
			}
			break;
		}

		// The startup login has not answered yet. Status goes back to -1 so that resumeLoading,
		// which then sees a status other than 0, continues the flow directly instead of only
		// recording success. Meanwhile a loading dialog covers the wait.
		case 0: {
			loadingStatus = -1;
			if(!isNetworkDialogShowing()){
				showLoadingDialog();
			}
			break;
		}
		case 1: {
			dismissNetworkDialog();
			handleLoginType();
			break;
		}
		// 主升级
		case 2: {
			dismissNetworkDialog();
			showUpgradeDialog(1);
			break;
		}
		// 次升级
		case 3: {
			dismissNetworkDialog();
			showUpgradeDialog(2);
			break;
		}
		// 网络错误
		case 4:
		{
			dismissNetworkDialog();
			if(CMActivity.getCurrentActivity() != null){
			    LoginDialogs.showOfflineDialog((Context) CMActivity.getCurrentActivity(), dialogHandler);
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * 启动加载操作处理
	 */
	public void startLoading() {
		// Marks startup mode so that outcome methods record their result in loadingStatus instead
		// of showing dialogs before a screen asks for login.
		loadingStatus = 0;
		LoginModel.getInstance(HttpUtils.getContext())
				.autoLoginForStart2(true, loginHandler);
	
	}
	/**
	 * 设置当前的加载状态
	 * @param status
	 */
	public void setLoadingStatus(int status) {
		loadingStatus = status;
	}

	/**
	 * 销毁dialog
	 */
	public void dismissLoginDialog() {

		if(loadingFragment != null) {

			// Made cancelable first so that a fragment created non-cancelable by showLoadingDialog
			// can be dismissed. The network dialog and wake-up state are released in the same
			// call.
			loadingFragment.setCancelable(true);
			loadingFragment.dismiss();
			loadingFragment=null;
		}
        dismissNetworkDialog();
		SMS_wakeup.release();
	}

	public void setLoadingCancelable(boolean arg)
	{
		if(loadingFragment!=null)
			loadingFragment.setCancelable(arg);
	}
	/***
	 * 终端信息上报接口方法
	 */
	public void uploadTerminalInfo(){
		Logger.trace("uploadTerminalInfo", "MIEI:"+PhoneState.getInstance().getCachedStoredId());
		// Runs only while the main activity exists, since the screen size is read from its window.
		if(LocalMainActivity.getInstance()!=null){

			DisplayMetrics dm = new DisplayMetrics();
			LocalMainActivity.getInstance().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;

			ArrayList<TerminalInfo> list= new ArrayList<TerminalInfo>();
			TerminalInfo terminalInfo = new TerminalInfo();
			terminalInfo.setScreenHeight(screenHeight+"");
			terminalInfo.setScreenWidth(screenWidth+"");
			// Resolution is height, then "*", then width; for example a 1080x1920 portrait screen
			// gives "1920*1080".
			terminalInfo.setResolution(""+screenHeight+"*"+screenWidth);
			terminalInfo.setClientVersion(AppConfig.getClientVersion());
			terminalInfo.setDeviceId(HttpUtils.getDeviceId());
			terminalInfo.setImei(PhoneState.getInstance(). getCachedStoredId());
			terminalInfo.setChannelId(AppConfig.getChannelId());  
			terminalInfo.setImsi(PhoneState.getInstance().getImsi());
			terminalInfo.setManufacturer(Build.MANUFACTURER);
			terminalInfo.setModel(Build.MODEL);
			terminalInfo.setOsType("Android");
			terminalInfo.setClientVersion(AppConfig.getClientVersion());
			terminalInfo.setOsVersion(Build.VERSION.RELEASE);
			try {
				// The list holds a clone of the record. If cloning fails, the request is still
				// sent with an empty list.
				list.add((TerminalInfo) terminalInfo.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
			terminalPresenter = new TerminalInfoPresenter(HttpUtils.getContext(), presenterHandler);
			Bundle bundle = new Bundle();
			bundle.putSerializable("terminalInfo", list);
			HashMap<String, String > headers = new HashMap<String, String>();
			// The encoded MSISDN header goes with the upload. The result is delivered through
			// presenterHandler.
			headers.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
			bundle.putSerializable("hesders", headers);
			terminalPresenter.sendRequest(bundle);
		}
		
		
	}
	
	/**
	 * During startup a success is only recorded as status 1. Otherwise the loading dialog is
	 * closed, except for an Intent marked isPushInf, and the login type is processed at once.
	 */
	final void resumeLoading() {
		if (loadingStatus == 0) {
			loadingStatus = 1;
		} else {
			
			if(pendingIntent!=null&&!pendingIntent.getBooleanExtra("isPushInf", false))
                     dismissLoginDialog();
			handleLoginType();

		}
	}

	/**
	 * Outside startup this closes the dialogs and shows a failure dialog with the given message
	 * resource. During startup the failure is not saved: status returns to -1, so the next
	 * handleLoadingStatus simply tries to log in again.
	 */
	final void handleLoginError(int errorResource) {
		if (loadingStatus != 0) {
			dismissLoginDialog();
			if(CMActivity.getCurrentActivity() != null){
				LoginDialogs.showLoginFailed(CMActivity.getCurrentActivity(), errorResource, dialogHandler);
			}
		} else {
			loadingStatus = -1;
		}
	}

	/**
	 * A main upgrade stops the flow: the dialog closes and only the type 1 upgrade screen opens.
	 * During startup it is kept as status 2.
	 */
	final void onUpgradeStatus() {
		if (loadingStatus != 0) {
			dismissLoginDialog();
			showUpgradeDialog(1);
		} else {
			loadingStatus = 2;
		}
	}

	/**
	 * A secondary upgrade does not block login: resumeLoading continues the flow before the type 2
	 * upgrade screen opens. During startup it is kept as status 3.
	 */
	final void onSecondaryUpgrade() {
		if (loadingStatus != 0) {
			resumeLoading();
			showUpgradeDialog(2);
		} else {
			loadingStatus = 3;
		}
	}

	/**
	 * During startup the error is kept as status 4, so handleLoadingStatus can show the offline
	 * dialog later.
	 */
	final void onNetworkError() {

		if (loadingStatus != 0) {
			dismissLoginDialog();
			if(CMActivity.getCurrentActivity() != null){
				LoginDialogs.showOfflineDialog((Context) CMActivity.getCurrentActivity(), dialogHandler);
			}
		} else {
			loadingStatus = 4;
		}
	}

	/**
	 * Drops both targets and reports the failure to the listener once.
	 */
	final void onLoginCancelled() {
		pendingIntent = null;
		if (null != loginCallback) {
			loginCallback.loginFailed();
			loginCallback = null;
		}
	}
	
	/**
	 * Offline dialog with Retry and Cancel buttons. It is not cancelable, so the user has to pick
	 * one of them.
	 */
	private void showNetworkErrorDialog(Context aContext) {
		View offlineView = LayoutInflater.from(aContext).inflate(
				R.layout.dns_dialog_content, null);
		// set offline info
		TextView offlineTextInfo = (TextView) offlineView
				.findViewById(R.id.alert_offline_text);
		SpannableString ss = new SpannableString(
				aContext.getString(R.string.login_fail_text1));
		offlineTextInfo.setText(ss);
		offlineTextInfo.setMovementMethod(LinkMovementMethod.getInstance());
		// dns info
		TextView dnsInfo = (TextView) offlineView
				.findViewById(R.id.alert_dns_text);
		dnsInfo.setVisibility(View.VISIBLE);
		SpannableString dss = new SpannableString(
				aContext.getString(R.string.login_fail_text2));
		// Characters 5 to 8 of the second message (end index 9 is exclusive) become a link that
		// opens network settings. The LinkMovementMethod set below is what makes the link respond
		// to taps.
		dss.setSpan(
				new NetworkSettingsSpan(aContext), 
						5, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		dnsInfo.setText(dss);
		dnsInfo.setMovementMethod(LinkMovementMethod.getInstance());
		TextView offlineTitleTextInfo = (TextView) offlineView
				.findViewById(R.id.alert_offline_title_text);
		if (offlineTextInfo != null) {
			offlineTextInfo.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		}
		if (dnsInfo != null) {
			dnsInfo.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		}
		if (offlineTitleTextInfo != null) {
			offlineTitleTextInfo.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		}
		
		ReaderDialog offlineDialog = new ReaderDialog(aContext,
				0, 2);
		offlineDialog.setTitleText(R.string.login_failed);
		offlineDialog.setTitleStyle(R.string.login_failed);
		offlineDialog.setCustomContent(offlineView);
		offlineDialog.setOkButton(R.string.button_retry,
				new EvtRetryButtonClickListener(this, offlineDialog));
		offlineDialog.setCancelButton(R.string.button_cancel,
				new EvtCancelButtonClickListener(this, offlineDialog));
		offlineDialog.setCancelable(false);
		offlineDialog.show();
	}

	/**
	 * Non-cancelable "connecting" dialog. Its dismiss listener receives this manager.
	 */
	private LoadingDialog createNetworkDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, false);
		dialog.setMessage(context.getString(R.string.alert_connect_netwrok));

		dialog.getDialog().setCancelable(false);
		dialog.setDismissListener(new NetworkDialogDismissListener(this));
		return dialog;
	}
	
	public void startLogin(Context context, Intent intent) {
		loginWithIntent(context, intent);
	}
	
	/**
	 * The Intent is stored even when offline, so it stays available as pendingIntent. Online, the
	 * connecting dialog is shown before the login starts, which stops handleLoadingStatus from
	 * also adding the loading fragment.
	 */
	private void loginWithIntent(Context context, Intent intent) {

		pendingIntent = intent;
        if (!NetworkManager.getInstance().isNetworkAvailable()){
                showNetworkErrorDialog(context);
		} else {
			networkDialog = createNetworkDialog(context);
			networkDialog.show();
			handleIntentWithType(intent, 2);
		}
}
	
	private void dismissNetworkDialog() {
		if (networkDialog != null && networkDialog.isShowing()) {
			networkDialog.dismiss2();
		}
	}

	private boolean isNetworkDialogShowing() {
		return networkDialog != null && networkDialog.isShowing();
	}

	public void resume() {
		ready = true;
		onLoginComplete();
	}
	public void onLoginComplete() {
	}

	/**
	 * 终端信息上报结果处理，比较上次与当前的IMEI
	 */
	final void handleUploadTerminalInfo(int resultCode, String resultPath) {
		Logger.trace("uploadTerminalInfo", "handleGetUploadTerminalInfo");
		// Only checked when the model's login type is not 4 and the upload succeeded with a result
		// file. The file is deleted after parsing.
		if (LoginModel.getInstance(HttpUtils.getContext()).getLoginType() != 4 && resultCode == 0 && resultPath != null) {
			String lastImei = ImeiInfoParser.parse(HttpUtils.getContext(), resultPath);
			HttpUtils.deleteFile(resultPath);
			String currentImei = PhoneState.getInstance().getCachedStoredId();
			Logger.trace("uploadTerminalInfo", "lastMIEI:" + lastImei + "curImei:" + currentImei);
			// A non-empty previous IMEI that differs from the current one marks the IMEI as
			// changed. For example "A" stored and "B" now sets the changed flag, while an empty or
			// matching value only marks it as checked.
			if (lastImei != null && !"".equals(lastImei) && !lastImei.equals(currentImei)) {
				Logger.trace("LocalLoginUtil", "get last IMEI:" + lastImei + "current IMEI:" + currentImei);
				AppSettings.setImeiChanged(true);
			} else {
				AppSettings.setImeiChecked(true);
			}
		}
	}

	/**
	 * 用户Ticket信息获取回调处理
	 */
	public void handleUserTicket(String resultCode,int requestId,String ticketPath){
		// Request 117 with result "0" parses the ticket file, deletes it, and stores the ticket
		// text if parsing produced an object.
		if(StringUtils.toInt(resultCode)==0&&(117==requestId)){
			if(ticketPath!=null){
				userTicketInfo = TicketInfoParser
						.parse(ticketPath);
				HttpUtils.deleteFile(ticketPath);
				if(userTicketInfo != null){
					Logger.debug("dbg", "getUserTicketInfo " +userTicketInfo.getTicketInfo());
					AppSettings.setTicketInfo(userTicketInfo.getTicketInfo());
				}
				
			}

		}else if (7071 == StringUtils.toInt(resultCode)) {
		    // Result 7071 is treated as a session error. Its handler dialog opens only when
		    // dismissDialogsIfNeeded returns false.
		    if (!ErrorDialogManager
		            .dismissDialogsIfNeeded(HttpUtils.getContext())) {
                   new ErrorDialogManager(
                            HttpUtils.getContext())
                            .handleSessionError(true, resultCode, new ErrorDialogCallback(this));
		    }
		}else {
			Logger.debug("dbg", "getUserTicketInfo failed");
		}

		float scale = AppSettings.getScalePercent() / 100f;
		
		
	}

	/**
	 * 处理其余返回的结果
	 */
	public void handleResult(int dialogId, int dialogResId, String dialogMes){
		// Only dialog 5 is handled. Sub-result 0 keeps the message in resultText, and sub-results
		// 1 and 2 both show the network error toast.
		switch (dialogId) {
		case 5:
			switch (dialogResId) {
			case 0:
				resultText=dialogMes;
				break;
			case 1:
				Toast.makeText(CMActivity.getCurrentActivity(),CMActivity.getCurrentActivity().getString(R.string.network_error_hint) , Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(CMActivity.getCurrentActivity(),CMActivity.getCurrentActivity().getString(R.string.network_error_hint) , Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * 显示web加载对话框
	 * @param newWebView
	 */
	public void showWebLoading(JSWebView newWebView, String aSegname, String bId,boolean isMainEntering){
		progressDialog = new CoinRainView(CMActivity.getCurrentActivity());
		progressDialog.show();
		webViewLoader  = new WebViewLoader(newWebView, aSegname, bId,isMainEntering);
		webViewLoader.setLoadingView(progressDialog);
		
		// After 1500 ms, message 777 goes to delayedHandler, which receives this manager.
		delayedHandler.sendEmptyMessageDelayed(777, 1500);
	}

	final void handlePushConfig(int statusCode, ResponseData resp) {
	    if (statusCode == 0) {
            Context context = CMActivity.getCurrentActivity();
            // Without a current activity the method returns early, which also skips the
            // member-data request below.
            if (context == null) {

                return;
            }
            
            ParamsParser parser = new ParamsParser();
            configMap = (HashMap) parser.parse(resp);
            // A missing key defaults to "1", so the server has to send "0" explicitly to turn push
            // off.
            pushSwitch = (String)configMap.get("pub_client_msg_push_switch");
            if (pushSwitch == null) {
                pushSwitch = "1";
            }

            // "0" shuts the push client down. Any other value starts it only if the user enabled
            // push in settings, and then marks AppConfig as initialized.
            if (pushSwitch != null && pushSwitch.equals("0")) {
                Logger.trace("geTui", "Close ge tui switch by server");
                com.igexin.c.a_2.a().b(AppConfig
                        .getContext());
            } else {
                if (AppSettings
                        .isPushEnabled()) {
                    com.igexin.c.a_2.a().a(AppConfig
                            .getContext());
                    AppConfig.isInitialized = true;
                }
            }
            
            // Sharing is turned off only by an explicit "0"; a missing value keeps it on.
            String dynamic = (String) configMap.get("pub_share_bc_page_id");
            if (dynamic != null && dynamic.equals("0")) {
                AppSettings.setShareEnabled(false);
            } else {
                AppSettings.setShareEnabled(true);
            }
            // The news id's presence alone triggers the broadcast; getConfig reads its value
            // later.
            if (configMap.get("pub_subscription_magazine_news_id") != null) {
                context.sendBroadcast(new Intent("NEWSPAPER_TAB_URL_AVAILABLEcom.norvovik.client"));
            }
        }
        // Both network branches request member data only for a non-empty user id. When offline,
        // the store page is refreshed if tab 1 is showing.
        if(NetworkManager.getInstance().isNetworkAvailable() && statusCode == 0){
        	if(!"".equals(AppConfig.getUserId()))
        	requestPersonalData();
            
        } else if (NetworkManager.getInstance().isNetworkAvailable()) {
        	if(!"".equals(AppConfig.getUserId())){
        		requestPersonalData();
        	}
        } else {
            if(LocalMainActivity.getInstance().getCurrentTab() == 1) {
                LocalMainActivity.getInstance().bookStoreWebPage.refresh();
            }
        }       
	}
    
    /**
     * 获取在线参数配置
     * @param configPara
     */
    public String getConfig(String configPara) {
    	String para = "";
    	try {
    		// Values carry a prefix that is stripped here: 7 characters for the news id key and 5
    		// for the others. For example "abcde42" read under another key returns "42". A missing
    		// key returns "".
    		if(configMap.get(configPara) != null && "pub_subscription_magazine_news_id".equals(configPara))
        	    para = ((String)configMap.get(configPara)).substring(7);       		
    		else if(configMap.get(configPara) != null)
    			para = ((String)configMap.get(configPara)).substring(5);
		} catch (Exception e) {
			// Any failure while reading or cutting the value, such as a value shorter than its
			// prefix, also yields "".
			e.printStackTrace();
			para = "";
		}
    	
    	return para;
    }
    
    /**
     * The type is sent both as the dialog extra and as the request code, so the result can be told
     * apart: 1 for a main upgrade and 2 for a secondary one.
     */
    private void showUpgradeDialog(int type){
    	CMActivity activity = CMActivity.getCurrentActivity();
    	if (activity!= null) {
			Intent upgradeIntent = new Intent(activity, UpgradeDialog.class);
			upgradeIntent.putExtra(UpgradeDialog.EXTRA_DIALOG_TYPE, type);
			activity.startActivityForResult(upgradeIntent, type);
			
		}
    }

	/**
	 * Cancel abandons the pending target, Retry runs the login type again, and Error is ignored.
	 */
	public void onActivityResult(int aResult) {
		Logger.info("LocalLoginUtil", "onActivityResult resultCode="
				+ aResult);
		if (aResult == UpgradeDialog.RESULT_CANCELED) {
			onLoginCancelled();
		} else if (aResult == UpgradeDialog.RESULT_RETRY) {
			handleLoginType();
		} else if (aResult == UpgradeDialog.RESULT_ERROR) {
		}
	}

	/**
	 * Asks for the four keys that handlePushConfig and getConfig read. The response is delivered
	 * to the handler given to configPresenter in initialize.
	 */
	public void requestConfig(Context context){
        	Bundle bundle = new Bundle();
        	ArrayList<String> keys = new ArrayList<String>();
        	keys.add("pub_subscription_magazine_news_id");
        	keys.add("pub_rechargeable_bc_id");
        	keys.add("pub_client_msg_push_switch");
        	keys.add("pub_share_bc_page_id");
        	bundle.putStringArrayList("keys", keys);
        	HashMap<String, String > headers = new HashMap<String, String>();
        	headers.put("x-obletec-login-type", "4");
        	bundle.putSerializable("headers", headers);
        	configPresenter.sendRequest(bundle);
	}
	
	/**
	 * Replaces any existing fragment so only one "loading" dialog is attached. If the transaction
	 * throws, the reference is cleared so dismissLoginDialog will not act on a fragment that was
	 * never shown.
	 */
	public void showLoadingDialog(){
        try {
        	CMActivity c = CMActivity.getCurrentActivity();
        	if (c == null || !c.isFinishing()) {
	            if (loadingFragment != null) {
	                loadingFragment.dismiss();
	            }
	            loadingFragment = new LoadingDialogFragment(dialogHandler);
	            loadingFragment.setCancelable(false);
	            FragmentTransaction ft = c.getSupportFragmentManager().beginTransaction();
	            ft.add(loadingFragment, "loading");
	            ft.commit();
        	}
        } catch (Exception e) {
            e.printStackTrace();
            loadingFragment = null;
        }
	}
	
	public void requestPersonalData(){
		String directoryContentUrl = "https://wap.bookstore.example/rbc/p/personaldata.jsp?vt=9"
			+ "&cm="+ HttpUtils.getDeviceId() + "&tokenid=" + AppConfig.getSessionToken();
		// Request id 200 is the value handlePersonalData checks in message.what. The device id and
		// session token are sent in the query string.
		NetworkRequest request = new NetworkRequest(200, directoryContentUrl, personalDataHandler );
		RequestQueue.getInstance().add(request);
	}
	
	/**
	 * Parses the member data, marks login complete and broadcasts the update. The header then
	 * shows the member layout only when vipStatus is exactly "true"; any other value, including
	 * empty, shows the non-member layout.
	 */
	final void handlePersonalData(Message message){
		if (message.what == 200) {
			if (message.obj != null) {
				byte[] bs = (byte[]) message.obj;
				if (bs != null) {
					ByteArrayInputStream in = new ByteArrayInputStream(bs);
					MemberVipPresenter.getInstance().parse(in);
					LoginManager.getInstance(
							CMActivity.getCurrentActivity())
							.onLoginComplete();
					
					sendMemberUpdateBroadcast();
					
					if (MemberVipPresenter.getInstance() != null
							&& !"".equals(MemberVipPresenter.getInstance().vipStatus)) {
						if ("true".equals(MemberVipPresenter
								.getInstance().vipStatus)) {
							if(LocalMainActivity.getInstance() != null){
								LocalMainActivity.getInstance().bookShelfPresenter.headerMemberEntry.showMemberLayout();
							}
						} else {
							if(LocalMainActivity.getInstance() != null){
								LocalMainActivity.getInstance().bookShelfPresenter.headerMemberEntry.showNonmemberLayout();
							}
						}
					} else {
						if(LocalMainActivity.getInstance() != null){
							LocalMainActivity.getInstance().bookShelfPresenter.headerMemberEntry.showNonmemberLayout();
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * The action string is a fixed name with the package name appended.
	 */
	private void sendMemberUpdateBroadcast() {
		Intent updateView = new Intent("action_local_member_updatecom.norvovik.client");
		AppConfig.getContext().sendBroadcast(updateView);
	}

	/**
	 * A null context falls back to the current activity.
	 */
	public void showOfflineDownloadDialog(Context context) {
		if (null == context) {
			context=CMActivity.getCurrentActivity();
		}
		LayoutInflater factory = LayoutInflater.from(context);
		final View textEntryView = factory.inflate(R.layout.bookstore_dialog,null);
		final TextView titleText = (TextView) textEntryView.findViewById(R.id.TitleText);
		titleText.setText(R.string.offline_download_title);
		
		final TextView msgText = (TextView) textEntryView.findViewById(R.id.DialogText);
		msgText.setTextColor(ColorUtil.getColor(R.color.content_text_color));
		msgText.setText(context.getResources().getString(R.string.cloud_sys_prompt));
	    LinearLayout line_layout = (LinearLayout) textEntryView.findViewById(R.id.line_layout);
	    line_layout.setVisibility(View.VISIBLE);
		RelativeLayout checkboxdialog = (RelativeLayout) textEntryView.findViewById(R.id.DialogLinearLayout_checkbox);
		checkboxdialog.setVisibility(View.VISIBLE);
		TextView checktext = (TextView) textEntryView.findViewById(R.id.DialogText_checkbox);
		checktext.setText(R.string.cannot_warning_text);
		// Kept as a field so the click and button listeners, which receive this manager, can read
		// the "don't warn again" state.
		cannotWarningCheckBox = (CheckBox) textEntryView.findViewById(R.id.DialogImage_checkbox);
		checkboxdialog.setOnClickListener(new  CheckboxLayoutClickListener(this));
		final ReaderDialog changeNameDialog = new ReaderDialog(context,
				0, 2);
		changeNameDialog.setCustomContent(textEntryView);
		changeNameDialog.setCancelable(false);
	    changeNameDialog.setOkButton(R.string.button_confirm,new OfflineDownloadConfirmListener(this, changeNameDialog));
	    changeNameDialog.setCancelButton(R.string.button_cancel,new OfflineDownloadCancelListener(this, changeNameDialog));
	    changeNameDialog.show();    
	    // Attached after show; a separate listener handles cancellation from outside the buttons.
	    changeNameDialog.setOnCancelListener(new OfflineDownloadDialogCancelListener(this));
	}
	
}
