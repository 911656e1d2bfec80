/*
 * Runs the client's sign-in as one shared Handler singleton, choosing among five login types (WAP,
 * direct SMS, saved account and password, third-party token, visitor) from saved settings, SIM
 * card type and network proxy type. Each entry method builds a request Bundle and hands it to a
 * presenter; the replies come back through callbackHandler, which sends them to token, SMS-switch,
 * acknowledgement or authenticate handlers. Static fields hold the login type, logged-in flag and
 * credentials, so every caller sees one session state. A successful authentication stores the
 * user, starts bookshelf, bookmark and recommendation requests, broadcasts the result and then
 * posts a message to the caller's uiHandler.
 */
package com.obletec.bplusc.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.bookshelf.BookshelfSyncManager;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.LoginManager;
import com.obletec.bplusc.bookshelf.RecommendMessageRequester;
import com.obletec.bplusc.core.BookshelfSyncTask;
import com.obletec.bplusc.drm.DrmService;
import com.obletec.bplusc.drm.RegCodeService;
import com.obletec.bplusc.database.BookmarkDao;
import com.obletec.bplusc.database.BookshelfDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.common.CryptoUtils;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.network.PhoneState;
import com.obletec.bplusc.layout.LoginActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.presenter.AuthenticatePresenter;
import com.obletec.bplusc.presenter.BookmarkListPresenter;
import com.obletec.bplusc.presenter.BookmarkSyncPresenter;
import com.obletec.bplusc.presenter.ConfigPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.GetTokenPresenter;
import com.obletec.bplusc.presenter.RecommendPresenter;
import com.obletec.bplusc.presenter.TokenPresenter;
import com.obletec.bplusc.presenter.UserInfoPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.MemberVipPresenter;
import com.obletec.bplusc.presenter.parser.ParamsParser;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.ShelfItemData;
import com.obletec.stat.StatReporter;
import com.norvovik.client.R;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录管理类
 */
public class LoginModel extends Handler
{
	/**
	 * Current user id. The constructor seeds it from AppSettings, setUserId overwrites it with a
	 * placeholder while a request is in flight, and handleAuthenticateSuccess sets it from the
	 * server reply.
	 */
	private static String userId;

	/**
	 * Static, so it is shared by every holder of the singleton. It is set true only in
	 * doAuthSuccess and cleared at the start of each authenticate reply, by a mandatory update,
	 * and by release.
	 */
	private static boolean loggedIn = false;

	/**
	 * Value of AppSettings.isLoginRequired captured just before an authenticate reply is handled,
	 * so that restoreLoginState can put it back.
	 */
	private boolean previousLoggedIn;

	/**
	 * Value of loggedIn captured before the authenticate reply cleared it. autoLoginForStart2 also
	 * reads it: when neither this nor loggedIn is set, the start always asks for the shelf data to
	 * be included.
	 */
	private boolean previousLoggedInState;

	/**
	 * Set when an SMS token login starts. doAuthFailed clears it before its single retry, so a
	 * second 9002/9003/9004 reply in a row is not retried again.
	 */
	private boolean smsLoginStarted;

	/**
	 * Limits a failed third-party authentication (codes 9002–9004) to one automatic retry. After
	 * that the next failure falls back to a visitor login. A success resets it.
	 */
	private boolean tpRetried;

	private String currentUserName;

	private String authUserName = "";

	private String loginPageUrl = "";

	String loginPageId = "";

	private static String encodedMsisdn;

	private static String password;

	/**
	 * Remembered by smsLoginWithToken so that the charge dialog opened later from
	 * handleSmsTokenStep can pass the same flag on to its visitor fallback.
	 */
	private boolean includeResponse;

	// cm login type
	static int loginType = -1;

	/**
	 * Guards every entry that sends an authenticate request. It is cleared in
	 * handleAuthenticateResult and on the failure branches of handleGetToken. If a reply never
	 * arrives, later login calls do nothing.
	 */
	private boolean loginInProgress = false; // prevent login request duplicated

	private static LoginModel instance;

	private ConfigPresenter smsKeyPresenter;

	GetTokenPresenter loginPresenter;

	private AuthenticatePresenter loginRequestPresenter;

	private TokenPresenter tokenPresenter;

	private BookshelfDbManager bookshelfManager;

	public static String smsSwitch = "1";
	/**
	 * Login type recorded by handleSmsTokenStep and requestToken just before a token request is
	 * started.
	 */
	int pendingLoginType;

	private AuthenticateXmlParser authResult;
	private String authRecordId;

	/**
	 * Read when an authenticate or token reply arrives, to decide whether a login acknowledgement
	 * must be filled in and sent. It is reset on every branch that sends or records that
	 * acknowledgement.
	 */
	public static boolean smsTokenPending = false;

	/**
	 * Set just before LoginUtil.sendAck is called. It is cleared when the acknowledgement result
	 * comes back through handleSmsAckFile.
	 */
	public static boolean smsAckPending = false;
	/**
	 * Set when a WAP login is started while the proxy type is not WAP. While it is set,
	 * smsDirectLogin2 goes straight to the SMS path instead of trying WAP again, which stops the
	 * two methods from calling each other in a loop. It is cleared by init, by a WAP success and
	 * by smsDirectLogin2's SMS branch.
	 */
	private static boolean attemptingCmwapLogin = false;
	private String decryptedToken = "";

	/**
	 * When true, the next authenticate reply is dropped without changing login state, and the flag
	 * is cleared. Every login entry resets it to false before it sends.
	 */
	public boolean cancelled;

	/**
	 * Stops autoLoginForStart2 from starting a second automatic login while one is running. It is
	 * cleared on each authenticate reply and on token failure.
	 */
	public boolean autoLoggingIn = false;
	/**
	 * Set when a token request fails outside the login screen and the code falls back to a visitor
	 * login. The later authenticate success then still sends the login acknowledgement.
	 */
	boolean tokenRequestFailed = false;

	Context context;
	Handler uiHandler;
	// httpservice object
	PhoneState httpService;

	/**
	 * 默认构建函数
	 * 
	 * @param context
	 *            应用上下文
	 */
	private LoginModel(Context context)
	{
		// The field initializers, including callbackHandler, have already run before this body, so
		// the presenter below receives a non-null callback even though that field is declared at
		// the bottom of the class.
		if (null == context)
		{
			this.context = CMActivity.getCurrentActivity();
		}
		else
		{
			this.context = context;
		}

		httpService = PhoneState.getInstance();
		loginRequestPresenter = new AuthenticatePresenter(context,
				callbackHandler);
		bookshelfManager = BookshelfDbManager.getInstance(this.context);

		// Seeds the static userId from the last stored value. Every new instance overwrites
		// whatever a previous one held.
		userId = AppSettings.getUserId();
	}

	/**
	 * 设置登陆需要的用户名和密码
	 * 
	 * @param account
	 *            用户名
	 * @param pwd
	 *            密码
	 */
	public void setCredentials(String account, String pwd)
	{
		// An empty or null account leaves the previously encoded account unchanged. The password
		// is replaced unconditionally, even with null.
		try
		{
			if (null != account && !"".equals(account))
			{
				encodedMsisdn = URLEncoder.encode(account, "UTF-8");
			}
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		password = pwd;
	}

	/**
	 * 返回编码后的用户账户名
	 * 
	 * @return 编码后的用户账户名
	 */
	public static String getEncodedMsisdn()
	{
		return encodedMsisdn;
	}

	/**
	 * 返回密码
	 * 
	 * @return 密码
	 */
	public static String getPassword()
	{
		return password;
	}

	/**
	 * 判断是否已登录认证
	 * 
	 * @return 如果用户已经成功登录认证，返回true；否则返回false
	 */
	public static boolean isLoggedIn()
	{
		return loggedIn;
	}

	/**
	 * 恢复认证前的登录状态
	 */
	public void restoreLoginState()
	{
		// Undoes the state changes that handleAuthenticateResult makes before it branches: the
		// logged-in flag and the login-required setting go back, and the login type is taken again
		// from the last successful login.
		loggedIn = previousLoggedInState;
		AppSettings.setLoginRequired(previousLoggedIn);
		loginType = AppSettings.getLastLoginType();
	}

	/**
	 * 是否处于有效的登陆状态
	 * 
	 * @return 如果认证登陆成功且不为访客状态，并且登陆方式有效返回true
	 */
	public static boolean hasValidSession()
	{
		// Type 4 is the visitor login and -1 means no type could be chosen. For example, a visitor
		// who has authenticated has loggedIn true but last type 4, so this returns false.
		return isLoggedIn()
				&& AppSettings.getLastLoginType() != 4
				&& AppSettings.getLastLoginType() != -1;
	}

	/**
	 * 是否以手机号登录（WAP或短信直接登录）
	 * 
	 * @return 有效登录且登录方式为1或2时返回true
	 */
	public static boolean isPhoneLogin()
	{
		return hasValidSession()
				&& (AppSettings.getLastLoginType() == 1 || AppSettings
						.getLastLoginType() == 2);
	}

	/**
	 * 程序转入后台时刷新登录：已有效登录时按原方式重新认证，不更新书架
	 */
	public void refreshLoginService()
	{
		// Re-authenticates without asking for shelf data and leaves the UI handler unchanged,
		// because a null handler is ignored downstream.
		if (hasValidSession())
		{
			autoLogin2(false, null);
		}
	}

	/**
	 * LoginModel初始化
	 * 
	 * @param context
	 *            程序上下文
	 */
	public static void init(Context context)
	{
		Logger.debug("LoginModel", "initLoginModel");
		// Unlike getInstance, this also clears the WAP-attempt flag every time, so the first SMS
		// login after start-up may try WAP once again.
		if (instance == null)
		{
			instance = new LoginModel(context);
		}
		attemptingCmwapLogin = false;
	}

	/**
	 * The argument is the arg1 of the acknowledgement result. On 0 the work copy of the
	 * acknowledgement file replaces the confirmed file and the resend timer starts. On -1 the work
	 * copy is deleted and the timer restarts. On any other value only the work file is removed.
	 */
	private void handleSmsAckFile(int reAckFlag)
	{
		smsAckPending = false;

		if (reAckFlag == 0)
		{
			// rename the file
			LoginUtil.deleteWorkFile();
			File workFile = new File(LoginUtil.ackPath
					+ "smsDirectloginAck001.xml");
			if (workFile.exists())
			{
				File confirmFile = new File(LoginUtil.ackPath
						+ "smsDirectloginAck.xml");
				workFile.renameTo(confirmFile);
				// start the re-ackTimer
				LoginUtil.startAckTimer();
			}
		}
		else if (reAckFlag == -1)
		{

			File workFile = new File(LoginUtil.ackPath
					+ "smsDirectloginAck001.xml");
			if (workFile.exists())
			{
				workFile.delete();
				// start the re-ackTimer
				LoginUtil.startAckTimer();
			}
		}
		else
		{
			// delete the work file
			LoginUtil.deleteWorkFile();
		}

	}

	/**
	 * The request id of the recommendation reply is forwarded unchanged to broadcast receivers.
	 */
	private void sendRecommendBroadcast(long recommendReqid)
	{
		Intent intent = new Intent("GET_RECOMMENDMSG_SUCCESScom.norvovik.client");
		intent.putExtra("req_id", recommendReqid);
		context.sendBroadcast(intent);
	}

	/**
	 * Handles the reply to the configuration request from requestToken. A result other than "0",
	 * or any exception, ends in the SMS-failure message (-2) when the login screen is open, and
	 * otherwise in a visitor login. When the reply is "0" but no data is present, nothing happens.
	 */
	private void handleSmsSwitchResult(String resResult, ResponseData data)
	{
		try
		{
			if (resResult.equals("0"))
			{
				if (data != null)
				{
					ParamsParser paramsParser = new ParamsParser();
					Map<String, String> parameters = paramsParser.parse(data);
					if (parameters.get("pub_client_sms_switch") != null)
					{

						// A missing key is treated as "1", which lets the SMS login continue. Only
						// "0" switches it off.
						smsSwitch = parameters.get("pub_client_sms_switch");
					}
					else
					{

						smsSwitch = "1";
					}
					// With SMS login switched off, the login screen gets message -2 without arg1,
					// while in the background the code falls back to a visitor login.
					if (smsSwitch != null && smsSwitch.equals("0"))
					{

						if (LoginActivity.isActive)
						{

							Message msg = Message.obtain();
							msg.what = -2;
							uiHandler.sendMessage(msg);
						}
						else
						{
							Logger.trace("LoginModel",
									"smsSwitch is null visitorLogin()");
							visitorLogin2(true, null);
						}

					}
					else
					{
						String serviceInfo = parameters
								.get("pub_reserve_bc_page_id");
						if (serviceInfo != null)
						{
							// Three slots, one per card type 1, 3 and 2 in that order. Each
							// defaults to a flag of 0, which sends that card type to the
							// unknown-card branch. The loop copies the text between each '{' and
							// the following '}' into the next slot. In each slot the first
							// character is parsed as a flag and everything from the third
							// character on is taken as the number.
							String[] dataTemp1 = new String[]
							{
									"0,\"\"", "0,\"\"", "0,\"\""
							};
							int temp = 0;
							int temp1 = 0;
							for (int i = 0; i < serviceInfo.length(); i++)
							{
								if (serviceInfo.charAt(i) == '{')
									temp1 = i;
								if (serviceInfo.charAt(i) == '}')
								{
									dataTemp1[temp] = serviceInfo.substring(
											temp1 + 1, i);
									temp++;
									serviceInfo = serviceInfo
											.substring(i + 1);
									i = 0;
								}
							}
							// The card type picks which slot is used and which static field of
							// PhoneState receives the flag and the number. A card type matching
							// none of them, or a slot whose flag is 0, is reported with arg1 -1.
							int cardType = PhoneState.getInstance().getCardType((String)null);
							if (cardType == 1
									&& !dataTemp1[0].substring(0, 1).equals(
											"0"))
							{
								PhoneState.sendMode = Integer
										.parseInt(dataTemp1[0].substring(0, 1));
								PhoneState.serviceNumber = dataTemp1[0]
										.substring(2);
								// get token directly after get service number
								handleSmsTokenStep(PhoneState.sendMode, 8);
							}
							else if (cardType == 3
									&& !dataTemp1[1].substring(0, 1).equals(
											"0"))
							{
								PhoneState.sendRetryFlag = Integer
										.parseInt(dataTemp1[1].substring(0, 1));
								PhoneState.carrier3Number = dataTemp1[1]
										.substring(2);
								// get token directly after get service number
								handleSmsTokenStep(
										PhoneState.sendRetryFlag, 8);
							}
							else if (cardType == 2
									&& !dataTemp1[2].substring(0, 1).equals(
											"0"))
							{
								PhoneState.sendTimeoutFlag = Integer
										.parseInt(dataTemp1[2].substring(0, 1));
								PhoneState.carrier2Number = dataTemp1[2]
										.substring(2);
								// get token directly after get service number
								handleSmsTokenStep(
										PhoneState.sendTimeoutFlag, 8);
							}
							else
							{
								if (LoginActivity.isActive)
								{

									Message msg = Message.obtain();
									msg.what = -2;
									msg.arg1 = -1; // means unknow simcard
									uiHandler.sendMessage(msg);
								}
								else
								{
									Logger.trace(
											"LoginModel",
											"unknow simcard type or sms switch is closed!");
									visitorLogin2(true, null);
								}
							}
						}
						else
						{
							if (LoginActivity.isActive)
							{

								Message msg = Message.obtain();
								msg.what = -2;
								msg.arg1 = -1; // means unknow simcard
								uiHandler.sendMessage(msg);
							}
							else
							{
								Logger.trace("LoginModel",
										"unknow simcard type or sms switch is closed!");
								visitorLogin2(true, null);
							}
						}
					}
				}
			}
			else
			{
				if (LoginActivity.isActive)
				{

					Message msg = Message.obtain();
					msg.what = -2;
					msg.arg1 = -1; // means unknow simcard
					uiHandler.sendMessage(msg);
				}
				else
				{
					Logger.trace("LoginModel", "result is null visitorLogin()");
					visitorLogin2(true, null);
				}
				if (smsTokenPending)
				{
					smsTokenPending = false;
				}

				visitorLogin2(true, null);
			}
		}
		catch (Exception e)
		{
			if (LoginActivity.isActive)
			{

				Message msg = Message.obtain();
				msg.what = -2;
				uiHandler.sendMessage(msg);
			}
			else
			{
				Logger.trace("LoginModel", "handleGetDescription visitorLogin()");
				e.printStackTrace();
				visitorLogin2(true, null);
			}
		}
	}

	/**
	 * A flag of 0 means no token SMS is to be sent, so the session goes straight to visitor login.
	 * For msgType the callers here always pass 8.
	 */
	private void handleSmsTokenStep(int sendTimeOutFlag, int msgType)
	{
		if (sendTimeOutFlag == 0)
		{
			// no need to send message again
			visitorLogin2(true, null);
		}
		else if (sendTimeOutFlag != 0)
		{
			// Card types 2 and 3 go through the charge-confirmation check below. Every other type
			// shows a short notice when the login screen is open and then requests the token
			// directly.
			int carrierKey = PhoneState.getInstance().getCardType((String)null);
			if (carrierKey != 2
					&& carrierKey != 3)
			{
				if (LoginActivity.isActive)
				{

					Toast.makeText(context,
							R.string.wlan_mobile_sms_login_promt,
							Toast.LENGTH_SHORT).show();
				}
				httpService.prepare(context);
				pendingLoginType = msgType;
				httpService.startConnection();
				startTokenRequest();
			}
			else
			{
				// The token retry counter is reset to 2 after each success or final failure. For
				// these card types a fresh count therefore asks the user to confirm the SMS charge
				// instead of sending at once. The dialog's OK only dismisses it, while cancel
				// falls back to a visitor login.
				if (PhoneState.tokenRetryCount == 2)
				{
					// show sms charge dialog
					CMActivity cmActivity = CMActivity.getCurrentActivity();
					showSmsChargeDialog(cmActivity, includeResponse, null);
					pendingLoginType = msgType;
				}
				else
				{
					httpService.prepare(context);
					pendingLoginType = msgType;
					httpService.startConnection();
					startTokenRequest();
				}
			}
		}
	}

	/**
	 * 获取登陆管理单例
	 * 
	 * @param context
	 *            程序上下文
	 * @return LoginModel登陆管理对象
	 */
	public static LoginModel getInstance(Context context)
	{
		// Lazily creates the shared instance. A null context makes the constructor fall back to
		// the current activity.
		if (instance == null)
		{
			instance = new LoginModel(context);
		}
		return instance;
	}

	public static String getUserId()
	{
		return userId;
	}

	public static void setUserId(String userid)
	{
		// The argument is used only when some user id is already stored. If none is stored, the
		// argument is ignored and the placeholder "00000" is kept, for example setUserId("00001")
		// with nothing stored still gives "00000".
		AppSettings.init(AppConfig.getContext());
		if (AppSettings.getUserId() == null)
		{
			userId = "00000"; // if user not login
		}
		else
		{
			userId = userid;
		}

		Logger.debug("LoginModel", "AppSettings.getUserId()="
				+ AppSettings.getUserId());

	}

	/**
	 * 取消认证
	 */
	public void cancelAuthenticate2()
	{
		// Only marks the next authenticate reply to be dropped. Requests already sent are not
		// cancelled.
		cancelled = true;
		autoLoggingIn = false;
		Logger.debug("LoginModel", "cancelAuthenticate()");
	}

	/**
	 * 打开应用时自动登录
	 * 
	 * @param includeResponse
	 *            是否更新本地书架
	 */
	public boolean autoLoginForStart2(boolean includeResponse, Handler uiHandler)
	{
		// Entry point at app start. With no network it just puts the loader into its failed,
		// cancellable state. Otherwise it chooses the login path from the last successful login
		// type, or treats the run as a visitor start after a logout. It returns true when a login
		// path was started, and false when offline or when an automatic login is already running.
		boolean isAutoLogin = false;
		if (!NetworkManager.getInstance().isNetworkAvailable())
		{
			LoginManager.getInstance(CMActivity.getCurrentActivity())
					.setLoadingStatus(-1);
			LoginManager.getInstance(CMActivity.getCurrentActivity())
					.setLoadingCancelable(true);
		}
		else if (!autoLoggingIn)
		{
			autoLoggingIn = true;
			Logger.trace("LoginModel", "autoLoginForStart() lastLoginType:"
					+ AppSettings.getLastLoginType() + "loginType:"
					+ getLoginType());

			if (CMActivity.getCurrentActivity() != null)
			{
				String errorCode = AppConstants.ERROR_CODE_PREFIX
						+ (AppConstants.ERROR_CODE_BASE + 1);
				String errorInfo = "LoginModel.autoLoginForStart() entered:lastLoginType:"
						+ AppSettings.getLastLoginType()
						+ "loginType:"
						+ getLoginType();
				ErrorReporter.getInstance().report(CMActivity.getCurrentActivity(),
						new ErrorInfo("Service",
								errorCode, null), null, errorInfo);
			}
			cancelled = false;
			// A first start in this session, with no previous or current login, forces the shelf
			// data to be included whatever the caller asked for.
			if (!previousLoggedInState && !loggedIn)
			{
				includeResponse = true;
			}
			if (null != uiHandler)
			{
				this.uiHandler = uiHandler;
			}
			// After a logout the start signs in as a visitor.
			int lastLoginType = AppSettings.isLogoutState() ? 4 : AppSettings.getLastLoginType();
			int loginType = getLoginType();
			// Both -1 (never logged in) and 4 (visitor) retry with a saved password when
			// auto-login is enabled, and otherwise let autoLogin2 pick a type from the current
			// environment. Only an explicit logout keeps the session as a visitor.
			switch (lastLoginType)
			{
				case -1:
				case 4:
					if (AppSettings.isLogoutState())
					{
						visitorLogin2(includeResponse, uiHandler);
					}
					else if (AppSettings.isAutoLoginEnabled()
							&& AppSettings.getSavedPassword() != null)
					{
						autoLoginWithStoredToken(includeResponse, uiHandler);
					}
					else
					{
						autoLogin2(includeResponse, uiHandler);
					}
					isAutoLogin = true;
					break;

				case 1:
					// A saved password takes priority over the WAP path. WAP is retried only when
					// the detected type is still 1 and the phone supports SMS, otherwise
					// autoLogin2 chooses again.
					if (AppSettings.getSavedPassword() != null)
					{
						autoLoginWithStoredToken(includeResponse, uiHandler);
					}
					else
					{
						if (loginType == 1
								&& PhoneState.getInstance().isSmsSupported())
						{
							cmwapLogin2(includeResponse, uiHandler);
						}
						else
						{
							autoLogin2(includeResponse, uiHandler);
						}
					}
					isAutoLogin = true;
					break;

				case 2:

					if (AppSettings.getSavedPassword() != null)
					{
						autoLoginWithStoredToken(includeResponse, uiHandler);
					}
					else
					{
						doSmsDirectLogin(includeResponse, uiHandler);
					}
					isAutoLogin = true;
					break;

				case 3:
					// has user name and pwd
					if (AppSettings.getSavedPassword() != null
							&& AppSettings.isAutoLoginEnabled())
					{
						autoLoginWithStoredToken(includeResponse, uiHandler);
					}
					else
					{
						// Without an enabled saved password the saved account is encoded into the
						// static credentials and a login is sent with them. When the saved
						// password is null, encryptPassword keeps the null it is given.
						AppSettings.setUseSavedAccount(false);
						getInstance(context).setCredentials(
								AppSettings.getSavedAccount(),
								AppSettings.getSavedPassword());
						userPasswordLogin(includeResponse, uiHandler, encodedMsisdn,
								password);
					}
					isAutoLogin = true;
					break;

				case 5:
					// tp login
					tpAuthLogin(CMActivity.getCurrentActivity(),
							includeResponse, uiHandler);
					isAutoLogin = true;
				// Case 5 has no break and falls into default, which only breaks, so the result is
				// the same as with a break.
				default:
					break;
			}
		}

		return isAutoLogin;
	}

	/**
	 * A saved password is used only when the phone supports SMS and the stored SMS token has not
	 * expired. An expired token also wipes the saved password before the fallback to autoLogin2,
	 * so later starts stop trying it.
	 */
	private void autoLoginWithStoredToken(boolean includeResponse,
			Handler handler)
	{
		if (PhoneState.getInstance().isSmsSupported())
		{
			if (PhoneState.getInstance().isTokenExpired())
			{
				AppSettings.setSavedPassword(null);
				autoLogin2(includeResponse, handler);
			}
			else
			{
				AppSettings.setUseSavedAccount(true);
				String password = AppSettings.getSavedPassword();
				String username = AppSettings.getSavedAccount();
				userPasswordLogin(includeResponse, handler, username, password);
			}
		}
		else
		{
			autoLogin2(includeResponse, handler);
		}
	}

	/**
	 * 自动登录
	 * 
	 * @param includeResponse
	 *            是否更新本地书架
	 */
	public boolean autoLogin2(boolean includeResponse, Handler uiHandler)
	{
		// Chooses the login method from getLoginType, which detects a type when none is set.
		// Returns false and sends message 5 to the UI when a login is already in progress returns
		// false silently, or when no type could be chosen (for example no network gives -1).
		boolean isAutoLogin = false;
		if (!loginInProgress)
		{
			Logger.trace("LoginModel", "autoLogin() mIsAutoLoggingIn="
					+ autoLoggingIn);
			if (null != uiHandler)
			{
				this.uiHandler = uiHandler;
			}

			int loginType = getLoginType();
			switch (loginType)
			{
				case 1:
					cmwapLogin2(includeResponse, uiHandler);
					isAutoLogin = true;
					break;
				case 2:
					doSmsDirectLogin(includeResponse, uiHandler);
					isAutoLogin = true;
					break;
				case 3:
					// if has user name and pwd
					if (AppSettings.getSavedPassword() != null
							&& AppSettings.isAutoLoginEnabled())
					{
						AppSettings.setUseSavedAccount(true);
						String password = AppSettings.getSavedPassword();
						String username = AppSettings.getSavedAccount();
						userPasswordLogin(includeResponse, uiHandler, username,
								password);
					}
					else
					{
						AppSettings.setUseSavedAccount(false);
						// Without a saved password, the one this session signed in with is sent again.
						getInstance(context).setCredentials(
								AppSettings.getSavedAccount(),
								AppSettings.getSavedPassword() != null ? AppSettings.getSavedPassword() : password);
						userPasswordLogin(includeResponse, uiHandler, encodedMsisdn,
								password);
					}
					isAutoLogin = true;
					break;

				case 5:
					// tp login
					tpAuthLogin(CMActivity.getCurrentActivity(),
							includeResponse, uiHandler);
					isAutoLogin = true;
					break;
				case 4:
					visitorLogin2(includeResponse, uiHandler);
					isAutoLogin = true;
					break;

				default:
					autoLoggingIn = false;
					if (this.uiHandler != null)
					{
						this.uiHandler.sendEmptyMessage(5);
						Logger.debug("LoginModel", "send message to ui");
					}
					break;
			}
		}
		return isAutoLogin;
	}

	/**
	 * The SIM card type picks the route. Types 2 and 3 always use direct SMS. Type 1 uses direct
	 * SMS on mobile-net or Wi-Fi, WAP on a WAP proxy, and a visitor login otherwise. Any other
	 * card type signs in as a visitor.
	 */
	private void doSmsDirectLogin(boolean includeResponse, Handler uiHandler)
	{
		Logger.trace("LoginModel", "doSmsDerectLogin()includeResponse :"
				+ includeResponse);
		int carrierKey = PhoneState.getInstance().getCardType((String)null);

		NetworkType networkType = NetworkManager.getInstance().getProxyType();
		if (carrierKey == 2
				|| carrierKey == 3)
		{
			smsDirectLogin2(context, includeResponse, uiHandler);
		}
		else if (carrierKey == 1)
		{
			if (networkType == NetworkType.MOBILE_NET
					|| networkType == NetworkType.WIFI)
			{
				smsDirectLogin2(context, includeResponse, uiHandler);
			}
			else if (networkType == NetworkType.MOBILE_WAP)
			{

				cmwapLogin2(includeResponse, uiHandler);
			}
			else
			{
				visitorLogin2(true, null);
			}
		}
		else
		{
			visitorLogin2(true, null);
		}

	}

	/**
	 * CMWap登陆
	 * 
	 * @param includeResponse
	 *            是否更新本地书架
	 * @param uiHandler
	 *            UI更新句柄
	 */
	public void cmwapLogin2(boolean includeResponse, Handler uiHandler)
	{
		// Sends the WAP authenticate request, which carries no credentials. An expired SMS token
		// is blanked before the connection starts. The user id is set to the placeholder until the
		// reply supplies the real one.
		Logger.trace("LoginModel", "cmwapLogin()includeResponse :" + includeResponse);
		if (!loginInProgress)
		{
			loginInProgress = true;
			if (PhoneState.getInstance().isTokenExpired())
			{
				PhoneState.getInstance().saveToken("");
				httpService.startConnection();
			}
			else
			{
				httpService.startConnection();
			}
			String errorCode = AppConstants.ERROR_CODE_PREFIX
					+ (AppConstants.ERROR_CODE_BASE + 2);
			ErrorReporter.getInstance().report(context,
					new ErrorInfo("Service", errorCode, null), null,
					"LoginModel.cmwapLogin() entered");
			this.recordLoginEvent("rate_wapL_callWapL", "");
			Logger.trace("Oscar", "CMWAP LoginModel onKVEventStart");
			recordNetworkLogin("time_wapLogin", "twl_wapLogin");
			loginType = 1;
			if (null != uiHandler)
			{
				this.uiHandler = uiHandler;
			}
			cancelled = false;
			setUserId("00000");

			// The client digest is sent with every authenticate request in this class, as the
			// "clientHash" entry.
			String clientHash = new String(RegCodeService.getInstance()
					.makeDigest());

			Bundle bundle = new Bundle();
			bundle.putString("clientHash", clientHash);
			bundle.putBoolean("cataloglist", true);
			bundle.putBoolean("systembookmark", false);
			bundle.putString("catalogTimestamp",
					AppSettings.getCatalogTimestamp());
			bundle.putBoolean("includeResponse", includeResponse);
			bundle.putString("homeChannelID", "48");
			if (null != loginRequestPresenter)
			{
				loginRequestPresenter.sendRequest(bundle);
			}
			// Marks that WAP was tried from a non-WAP network. If this login fails with 6000,
			// dealError2 falls through to the SMS token path.
			if (NetworkManager.getInstance().getProxyType() != NetworkType.MOBILE_WAP)
			{
				attemptingCmwapLogin = true;
				Logger.trace("LoginModel", "isAttemptingCmwapLogin = true");
			}
		}
	}

	/**
	 * sms短信登陆
	 * 
	 * @param includeResponse
	 *            是否更新本地书架
	 * @param uiHandler
	 *            UI更新句柄
	 * @param context
	 *            程序上下文
	 */
	public void smsDirectLogin2(Context context, boolean includeResponse,
			Handler uiHandler)
	{
		// On a type-1 card over mobile-net, WAP is tried once first. After that attempt, or for
		// other cards and networks, the SMS path runs. On mobile-net or Wi-Fi it falls back to a
		// visitor login when SMS login is disabled or the SEND_SMS permission is not granted.
		Logger.trace("LoginModel", "smsDirectLogin()includeResponse :"
				+ includeResponse);
		String errorCode = AppConstants.ERROR_CODE_PREFIX
				+ (AppConstants.ERROR_CODE_BASE + 3);
		ErrorReporter
				.getInstance()
				.report(this.context,
						new ErrorInfo("Service",
								errorCode, null), null,
						"LoginModel.smsDirectLogin() entered");
		this.recordLoginEvent("rate_mesDirL_cMesDL", "");
		Logger.trace("Oscar", "SMS Login Model onKVEventStart");
		recordNetworkLogin("time_messgeDirectly", "tmd_messegeDirectly");

		NetworkManager.getInstance();
		if (PhoneState.getInstance().getCardType((String)null) == 1
				&& !attemptingCmwapLogin
				&& NetworkManager.getInstance().getProxyType() == NetworkType.MOBILE_NET)
		{

			Logger.trace("LoginModel", "attemp cmwapLogin~");
			cmwapLogin2(includeResponse, uiHandler);

		}
		else
		{
			attemptingCmwapLogin = false;
			Logger.trace("LoginModel",
					"smsDirectLogin(): isAttemptingCmwapLogin = false");
			// check Network
			if (NetworkManager.getInstance().getProxyType() == NetworkType.MOBILE_NET
					|| NetworkManager.getInstance().getProxyType() == NetworkType.WIFI)
			{
				if (PhoneState.getInstance().isSmsLoginDisabled())
				{
					visitorLogin2(includeResponse, null);

					return;
				}

				if (this.context
						.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
				{

					visitorLogin2(includeResponse, null);

					return;
				}
				loginType = 2;
			}
			smsLoginWithToken(context, includeResponse, uiHandler);
		}
	}

	/**
	 * 根据获取的token登陆
	 * 
	 * @param includeResponse
	 *            是否更新本地书架
	 * @param uiHandler
	 *            UI更新句柄
	 * @param context
	 *            程序上下文
	 */
	public void smsLoginWithToken(Context context, boolean includeResponse,
			Handler uiHandler)
	{
		// Reuses a stored, unexpired token to authenticate at once. Otherwise it requests a new
		// token, whose success handler in handleGetToken sends the authenticate request. With no
		// IMSI, or no SMS support, it ends in message -2 on the login screen or a visitor login
		// elsewhere.
		loginType = 2;
		this.includeResponse = includeResponse;
		if (null != uiHandler)
		{
			this.uiHandler = uiHandler;
		}

		smsLoginStarted = true;
		if (PhoneState.getInstance().getImsi() == null
				|| !PhoneState.getInstance().isSmsSupported())
		{
			if (LoginActivity.isActive)
			{
				// Uses the field and not the parameter, so when the caller passed null the
				// previously registered handler receives the message.
				this.uiHandler
						.sendEmptyMessage(-2);
			}
			else
			{
				// visitor login
				visitorLogin2(includeResponse, uiHandler);
			}
		}
		else
		{
			if (!PhoneState.getInstance().getToken().equals("")
					&& !PhoneState.getInstance().isTokenExpired())
			{
				sendAuthenticateRequest();

				Logger.trace("LoginModel",
						"already have token and sms direct connect===");
			}
			else
			{
				requestToken(8, true);
			}
		}

	}

	/**
	 * Builds the SMS-charge confirmation from the shared dialog layout with the checkbox row
	 * hidden. Confirming only closes the dialog, while the cancel button or a back-press cancel
	 * falls back to a visitor login with the captured flag and handler.
	 */
	private void showSmsChargeDialog(Context context, final boolean includeResponse,
			final Handler uiHandler)
	{
		Logger.trace("kelan", "showSMSChargeAlertDialog()");
		final ReaderDialog smsChargeDialog = new ReaderDialog(context,
				0, 2);

		final View view = LayoutInflater.from(this.context).inflate(
				R.layout.bookstore_dialog, null);

		final LinearLayout titleLayout = (LinearLayout) view
				.findViewById(R.id.line_layout);
		titleLayout.setVisibility(View.VISIBLE);

		TextView titleText = (TextView) view.findViewById(R.id.TitleText);
		titleText.setText(R.string.sms_charge_title);

		final TextView messageText = (TextView) view
				.findViewById(R.id.DialogText);
		messageText.setTextColor(ColorUtil
				.getColor(R.color.content_text_color));
		messageText.setText(R.string.sms_charge_message);
		messageText.setGravity(Gravity.CENTER_VERTICAL);

		final RelativeLayout checkboxLayout = (RelativeLayout) view
				.findViewById(R.id.DialogLinearLayout_checkbox);
		checkboxLayout.setVisibility(View.GONE);
		smsChargeDialog.setCustomContent(view);
		smsChargeDialog.setOkButton(R.string.sms_charge_confirm,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						smsChargeDialog.dismiss();
					}
				});
		smsChargeDialog.setCancelButton(R.string.sms_charge_cancel,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						smsChargeDialog.dismiss();
						// sms charge has been canceled
						visitorLogin2(includeResponse, uiHandler);
					}
				});

		smsChargeDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				visitorLogin2(includeResponse, uiHandler);

			}
		});

		smsChargeDialog.show();

	}

	/***
	 * 发送认证登陆信息
	 */
	private void sendAuthenticateRequest()
	{
		// Authenticates with the stored SMS token. The decrypted stored token and the PhoneState
		// counter are combined by getStoken into the signed "stoken" value, and the counter is
		// sent alongside it so both sides use the same value. When a token SMS is pending, the
		// login acknowledgement records token source "1" first.
		if (!loginInProgress)
		{
			loginInProgress = true;

			if (smsTokenPending)
			{
				AckRecordManager.getInstance().getLoginAck().setTokenSource("1");

				AckRecordManager.getInstance().getLoginAck().setExtra(null);
			}
			cancelled = false;
			setUserId("00000");
			String clientHash = new String(RegCodeService.getInstance()
					.makeDigest());
			int servNum = PhoneState.getInstance().getCounter();
			String parseTokenTemp = CryptoUtils.decrypt(AppSettings.getEncryptedToken());
			Bundle bundle = new Bundle();
			bundle.putString("clientHash", clientHash);
			bundle.putBoolean("cataloglist", true);
			bundle.putBoolean("systembookmark", false);
			bundle.putString("catalogTimestamp",
					AppSettings.getCatalogTimestamp());
			bundle.putBoolean("includeResponse", includeResponse);
			bundle.putString("homeChannelID", "48");
			bundle.putInt("counter", servNum);
			bundle.putString("simsi", httpService.getSimsi());
			bundle.putString("random", AppSettings.getRandom());
			bundle.putString("stoken", PhoneState.getInstance()
					.getStoken(parseTokenTemp, servNum));

			if (null != loginRequestPresenter)
			{
				loginRequestPresenter.sendRequest(bundle);
			}
			Logger.trace("LoginModel",
					"sendAuthenticateRequest get parse Token");
		}
	}

	/**
	 * UP认证登陆
	 * 
	 * @param includeResponse
	 *            是否需要更新本地书架
	 * @param uiHandler
	 *            UI更新句柄
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 */
	public void userPasswordLogin(boolean includeResponse, Handler uiHandler,
			String username, String password)
	{
		// Sends the account-and-password authenticate request. The password is encrypted by
		// encryptPassword and the account travels in a request header, not in the body. The user
		// id holds the placeholder until the reply arrives.
		Logger.trace("LoginModel", "userPasswordLogin()includeResponse :"
				+ includeResponse);
		if (!loginInProgress)
		{
			loginInProgress = true;
			String errorCode = AppConstants.ERROR_CODE_PREFIX
					+ (AppConstants.ERROR_CODE_BASE + 4);
			ErrorReporter.getInstance().report(
					context,
					new ErrorInfo("Service", errorCode, null),
					null, "LoginModel.userPasswordLogin() entered");
			Logger.trace("Oscar", "USER Login Model onKVEventStart");
			recordNetworkLogin("time_userNameLogin", "tunl_userNameLogin");

			recordLoginEvent("rate_usLog_callUsLo", "");
			if (null != uiHandler)
			{
				this.uiHandler = uiHandler;
			}
			loginType = 3;
			cancelled = false;
			setUserId("00000");
			String clientHash = new String(RegCodeService.getInstance()
					.makeDigest());
			// When the password argument is null, encryptPassword substitutes the static password
			// set by setCredentials or prepareUserCredentials.
			String encryptedPsd = encryptPassword(password);
			Bundle bundle = new Bundle();

			bundle.putString("clientHash", clientHash);
			bundle.putBoolean("cataloglist", true);
			bundle.putBoolean("systembookmark", false);
			bundle.putString("catalogTimestamp",
					AppSettings.getCatalogTimestamp());
			bundle.putBoolean("includeResponse", includeResponse);
			bundle.putString("password", encryptedPsd);
			bundle.putString("homeChannelID", "48");
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("x-obletec-msisdn", username);
			// The header map is passed as a Serializable under the same key that the other
			// requests in this class use for headers.
			bundle.putSerializable("hesders", (Serializable) headers);
			if (null != loginRequestPresenter)
			{
				loginRequestPresenter.sendRequest(bundle);
			}

			Logger.debug(
					"m",
					"showReAuthenticateDialog LOGIN_TYPE_USER_PASSWORD");
		}
	}

	/**
	 * TP认证登陆
	 * 
	 * @param context
	 *            上下文
	 * @param includeResponse
	 *            是否需要更新本地书架
	 * @param uiHandler
	 *            UI更新句柄
	 */
	public void tpAuthLogin(Context context, boolean includeResponse,
			Handler uiHandler)
	{
		// Authenticates with the stored third-party token. It is sent both converted by
		// buildTpAuthToken in the body and raw in a header. Which analytics event is recorded
		// depends on the stored third-party type, 1 or 2, and other values record nothing.
		Logger.trace("LoginModel", "TpAuthLogin()includeResponse :"
				+ includeResponse);
		if (!loginInProgress)
		{
			loginInProgress = true;
			String errorCode = AppConstants.ERROR_CODE_PREFIX
					+ (AppConstants.ERROR_CODE_BASE + 5);
			ErrorReporter.getInstance().report(this.context,
					new ErrorInfo("Service", errorCode, null),
					null, "LoginModel.TpAuthLogin() entered");

			// store account login times here
			int tpType = AppSettings.getTpType();
			if (tpType == 1)
			{
				recordLoginEvent("rate_qqLog_callQQLo", "");
			}
			else if (tpType == 2)
			{
				recordLoginEvent("rate_sinaL_calSinaL", "");
			}
			if (null != uiHandler)
			{
				this.uiHandler = uiHandler;
			}
			loginType = 5;
			cancelled = false;
			setUserId("00000");
			String clientHash = new String(RegCodeService.getInstance()
					.makeDigest());
			int servNum = PhoneState.getInstance().getCounter();
			Bundle bundle = new Bundle();
			bundle.putString("clientHash", clientHash);
			bundle.putBoolean("cataloglist", true);
			bundle.putBoolean("systembookmark", false);
			bundle.putString("catalogTimestamp",
					AppSettings.getCatalogTimestamp());

			bundle.putBoolean("includeResponse", includeResponse);
			bundle.putInt("counter", servNum);
			bundle.putString("homeChannelID", "48");
			String tpToken = PhoneState.getInstance().buildTpAuthToken(
					AppSettings.getTpToken());
			bundle.putString("tpAuthToken", tpToken);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("tpToken",
					AppSettings.getTpToken());
			bundle.putSerializable("hesders", (Serializable) headers);
			if (null != loginRequestPresenter)
			{
				loginRequestPresenter.sendRequest(bundle);
			}

		}
	}

	/**
	 * 游客身份登陆
	 * 
	 * @param includeResponse
	 *            是否需要更新本地书架
	 * @param uiHandler
	 *            UI更新句柄
	 */
	public void visitorLogin2(boolean includeResponse, Handler uiHandler)
	{
		// Signs in as a visitor with no credentials and sets login type 4. Many failure paths in
		// this class end here, so it is also subject to the loginInProgress guard and is skipped
		// while another request is running.
		if (!loginInProgress)
		{
			loginInProgress = true;
			String errorCode = AppConstants.ERROR_CODE_PREFIX
					+ (AppConstants.ERROR_CODE_BASE + 6);
			ErrorReporter.getInstance().report(context,
					new ErrorInfo("Service", errorCode, null), null,
					"LoginModel.visitorLogin() entered");
			if (null != uiHandler)
			{
				this.uiHandler = uiHandler;
			}
			loginType = 4;
			cancelled = false;
			// Visitors use the placeholder "00001" and the other logins use "00000". Either is
			// replaced only when the stored user id is non-null (see setUserId).
			setUserId("00001");
			String clientHash = new String(RegCodeService.getInstance()
					.makeDigest());

			Bundle bundle = new Bundle();
			bundle.putString("clientHash", clientHash);
			bundle.putBoolean("cataloglist", true);
			bundle.putBoolean("systembookmark", false);
			bundle.putString("catalogTimestamp",
					AppSettings.getCatalogTimestamp());
			bundle.putBoolean("includeResponse", includeResponse);
			bundle.putString("homeChannelID", "48");
			if (null != loginRequestPresenter)
			{
				loginRequestPresenter.sendRequest(bundle);
			}
		}
	}

	/**
	 * Loads the saved account and password into the static credentials. It returns false, leaving
	 * them unchanged, when either is empty or the account cannot be URL-encoded, so
	 * detectLoginType then falls through to the SIM-based choice.
	 */
	private boolean prepareUserCredentials()
	{
		String psw = AppSettings.getSavedPassword();
		String userName = AppSettings.getSavedAccount();

		if (StringUtils.isEmpty(userName)
				|| StringUtils.isEmpty(psw))
		{
			return false;
		}

		try
		{
			encodedMsisdn = URLEncoder.encode(userName, "UTF-8");
			password = psw;
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();

			return false;
		}

		return true;
	}

	/**
	 * 加密密码
	 * 
	 * @param password
	 *            密码
	 * @return 返回加密后的密码
	 */
	public String encryptPassword(String password)
	{
		// The key is the MD5 digest of the client version joined with the channel id, so a change
		// of either changes the encrypted form. Any failure is printed and returns null, and that
		// null is then sent as the password.
		if (null == password)
		{
			password = LoginModel.password;
		}
		String tempStr = AppConfig.getClientVersion()
				+ AppConfig.getChannelId();
		String encryptPsd = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] result = md.digest(tempStr.getBytes());
			encryptPsd = CryptoUtils.encrypt(password, result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return encryptPsd;
	}

	/**
	 * 获取登陆类型
	 * 
	 * @return 返回当前认证时使用的登陆方式
	 */
	public int getLoginType()
	{
		// Any value of zero or below, including the initial -1, triggers detection. A value of 4
		// also clears the stored login account as a side effect, so even a read-only call changes
		// settings for visitors.
		if (loginType <= 0)
		{
			loginType = detectLoginType();
		}

		if (loginType == 4)
		{
			AppConfig.setLoginAccount("");
		}
		Logger.trace("LoginModel", "getLoginType:" + loginType);
		return loginType;
	}

	/**
	 * 根据当前手机网络环境选择可用的登陆方式
	 * 
	 * @return 返回可用登陆方式
	 */
	public int detectLoginType()
	{
		// Without a network this returns -1. A remembered account with usable saved credentials
		// wins (3). Otherwise card type 1 gives 1 on a WAP proxy, 2 on mobile-net or Wi-Fi and 4
		// otherwise. Card types 2 and 3 give 2 only with SMS support and the SEND_SMS permission,
		// else 4. Every other card gives 4. The static loginType is overwritten with the result
		// except when offline.
		int type = -1;
		if (!NetworkManager.getInstance().isNetworkAvailable())
		{
			Logger.trace("Kelan",
					"getCurrentLoginType Network did not connect-1");
			type = -1;
		}
		else
		{
			if (AppSettings.isRememberAccount()
					&& prepareUserCredentials())
			{
				type = 3;
				loginType = 3;
				Logger.trace("Kelan",
						"getCurrentLoginType record user name/password 3");
			}
			else
				switch (PhoneState.getInstance().getCardType((String)null))
				{
					case 1:
						if (NetworkManager.getInstance().getProxyType() == NetworkType.MOBILE_WAP)
						{
							type = 1;

						}
						else if (NetworkManager.getInstance().getProxyType() == NetworkType.MOBILE_NET
								|| NetworkManager.getInstance().getProxyType() == NetworkType.WIFI)
						{
							type = 2;
						}
						else
						{
							type = 4;
						}
						break;
					case 2:
					case 3:
						if (PhoneState.getInstance().isSmsSupported()
								&& (context
										.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED))
						{
							type = 2;
						}
						else
						{
							type = 4;
						}
						break;
					case 0:
					default:
						type = 4;
						break;
				}

			Logger.trace("LoginModel", "getCurrentLoginType " + type);
			loginType = type;
		}
		return type;
	}

	/**
	 * With the SIM ready, or when the check is skipped, the token request is sent at once.
	 * Otherwise the three configuration keys are fetched first, and handleSmsSwitchResult decides
	 * from them whether to go on.
	 */
	private void requestToken(int timeoutType, boolean checkSim)
	{
		Logger.debug("LoginModel", "requestToken checkSimState");
		if (httpService.isSimReady() || !checkSim)
		{
			pendingLoginType = 4;
			startTokenRequest();
			Logger.debug("LoginModel", " send get Token request");
		}
		else
		{
			Bundle gsBundle = new Bundle();
			smsKeyPresenter = new ConfigPresenter(context,
					callbackHandler);
			ArrayList<String> re_sms = new ArrayList<String>();
			re_sms.add("pub_client_smstoken_switch");
			re_sms.add("pub_client_sms_switch");
			re_sms.add("pub_reserve_bc_page_id");
			gsBundle.putStringArrayList("keys", re_sms);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("x-obletec-login-type", "4");
			gsBundle.putSerializable("headers", (Serializable) headers);
			smsKeyPresenter.sendRequest(gsBundle);
		}
	}

	/**
	 * 开始获取token请求
	 */
	public void startTokenRequest()
	{

		// The presenter is created once and reused. The send itself is posted to the main looper
		// and is skipped silently when the SIM is not ready at that moment.
		if (null == loginPresenter)
		{
			loginPresenter = new GetTokenPresenter(context, callbackHandler);
		}

		loginTokenHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{

				Bundle bundle = new Bundle();
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("x-obletec-login-type", "4");
				bundle.putSerializable("headers", (Serializable) headers);
				if (httpService.isSimReady())
				{
					loginPresenter.sendRequest(bundle);
				}
			}
		};

		loginTokenHandler.sendEmptyMessage(0);
	}

	/**
	 * Handles the token reply, cancelling the PhoneState timeout first. On "0" the token is
	 * stored, the counter reset and, for SMS logins, the authenticate request sent. Other results,
	 * except -1 and -2, retry while the counter allows. -1 and -2 stop at once and are reported to
	 * the UI.
	 */
	private void handleGetToken(String resResult, ResponseData data)
	{
		String errorCode = AppConstants.ERROR_CODE_PREFIX
				+ (AppConstants.ERROR_CODE_BASE + 10);
		String errorInfo = "LoginModel.handleGetToken() resResult:" + resResult;
		ErrorReporter.getInstance().report(context,
				new ErrorInfo("Service", errorCode, null), null,
				errorInfo);
		httpService.cancelTimeout();

		// check if token-get request succeeds
		TokenParser response = new TokenParser();

		if (resResult.equals("0"))
		{
			AckRecordManager.getInstance().getTokenAck()
					.setResult("0");

			AckRecordManager.getInstance().getTokenAck()
					.setResultCode("0");
			retryCount = 0;
			// Success restores the retry budget of 2 used by the failure branch and by the
			// charge-dialog check.
			PhoneState.tokenRetryCount = 2;

			// get the token data and store it
			String orignToken = response.parse(data);

			// save token
			PhoneState.getInstance().saveToken(orignToken);
			PhoneState.getInstance().setCounter(0);
			AppSettings.setEncryptedToken(PhoneState
					.getInstance().getToken());
			Logger.trace("LoginModel", "save token");
			decryptedToken = CryptoUtils.decrypt(orignToken);
			Logger.trace("LoginModel", "decrypt Token");
			// send authenticate request

			if (getLoginType() == 2)
			{
				sendAuthenticateRequest();
				Logger.trace("LoginModel", " get token sucess,sms login.");
			}

			// SMS login get token succuss
			this.recordLoginEvent("rate_messDL_getTokS", "");

		}
		else if (!resResult.equals("-1")
				&& !resResult.equals("-2"))
		{
			loginInProgress = false;
			PhoneState.tokenRetryCount--;
			// The counter starts at 2, so failures take it to 1 and 0 with a retry each time. The
			// third failure gives -1 and stops retrying. The final failure handling below runs
			// only for SMS logins, and other login types just stop.
			if (PhoneState.tokenRetryCount > -1)
			{
				Logger.trace("LoginModel", "Get token failure try again.");
				requestToken(4, false);
			}
			else if (getLoginType() == 2)
			{
				retryCount = 0;
				AckRecordManager.getInstance().getTokenAck()
						.setResult("1");
				AckRecordManager.getInstance().getTokenAck()
						.setResultCode(resResult);

				retryCount = 0;
				PhoneState.tokenRetryCount = 2;

				smsTokenPending = false;
				autoLoggingIn = false;
				if (uiHandler != null)
				{
					// On the login screen the failure acknowledgement is sent and the screen is
					// told to show the SMS failure. In the background the UI still gets -2, but
					// the session falls back to a visitor login and leaves the acknowledgement for
					// the later authenticate success.
					if (LoginActivity.isActive)
					{
						// reset smstoken pending to avoid ui ack send again
						smsTokenPending = false;
						tokenRequestFailed = false;
						AckRecordManager.getInstance().getLoginAck()
								.setTokenSource("0");

						AckRecordManager.getInstance().getLoginAck()
								.setResult("1");
						AckRecordManager.getInstance().getLoginAck()
								.setResultCode(resResult);
						AckRecordManager.getInstance().getLoginAck()
								.setExtra(null);
						LoginUtil.stopAckTimer();
						smsAckPending = true;
						LoginUtil.sendAck(context, callbackHandler);

						uiHandler
								.sendEmptyMessage(-2);
						Logger.debug("LoginModel", "send message to ui");

					}
					else
					{
						uiHandler
								.sendEmptyMessage(-2);
						Logger.debug("LoginModel", "send message to ui");

						tokenRequestFailed = true;
						AckRecordManager.getInstance().getLoginAck()
								.setTokenSource("1");
						AckRecordManager.getInstance().getLoginAck()
								.setExtra(null);

						Logger.debug("LoginModel",
								"Get token failed ------Vistitor");

						visitorLogin2(true, uiHandler);
					}
				}
			}
		}
		else
		{
			// Results -1 and -2 skip the retries. A pending SMS token is closed with failed token
			// and login acknowledgements, and the UI gets -2 with the numeric result as arg1, for
			// example arg1 -1.
			retryCount = 0;

			if (smsTokenPending)
			{
				smsTokenPending = false;

				AckRecordManager.getInstance().getTokenAck()
						.setResult("1");
				AckRecordManager.getInstance().getTokenAck()
						.setResultCode(resResult);
				AckRecordManager.getInstance().getLoginAck()
						.setTokenSource("0");
				AckRecordManager.getInstance().getLoginAck()
						.setExtra(null);
				smsTokenPending = false;
				tokenRequestFailed = false;

				AckRecordManager.getInstance().getLoginAck()
						.setResult("1");
				AckRecordManager.getInstance().getLoginAck()
						.setResultCode(resResult);
				LoginUtil.stopAckTimer();

			}

			if (uiHandler != null)
			{

				retryCount = 0;
				Message msg = Message.obtain();
				msg.what = -2;
				msg.arg1 = Integer.valueOf(resResult);
				uiHandler.sendMessage(msg);

			}
			loginInProgress = false;
			autoLoggingIn = false;
		}
	}

	/**
	 * Every reply first clears the in-progress guards. A cancelled login drops the reply entirely,
	 * keeping the previous state and the downloaded file. Otherwise the current state is saved for
	 * restoreLoginState, marked as logged out, and then decided by the result code, after which
	 * the reply file is deleted.
	 */
	private void handleAuthenticateResult(String resResult,
			final String xmlFile)
	{
		autoLoggingIn = false;
		loginInProgress = false;
		if (cancelled)
		{
			cancelled = false;
		}
		else
		{
			previousLoggedInState = loggedIn;
			loggedIn = false;
			previousLoggedIn = AppSettings.isLoginRequired();
			AppSettings.setLoginRequired(true);
			if (resResult.equals("0"))
			{
				doAuthSuccess(resResult, xmlFile);
				// The && binds tighter, so this reads (SMS login with a pending token) || a token
				// failure that fell back to visitor. In either case a success acknowledgement is
				// sent.
				if (loginType == 2
						&& smsTokenPending || tokenRequestFailed)
				{

					// reset smstoken pending to avoid ui ack send again
					smsTokenPending = false;
					tokenRequestFailed = false;

					AckRecordManager.getInstance().getLoginAck()
							.setLoginType(Integer.toString(loginType));
					AckRecordManager.getInstance().getLoginAck()
							.setDescription("");
					AckRecordManager.getInstance().getLoginAck()
							.setResult("0");
					AckRecordManager.getInstance().getLoginAck()
							.setResultCode("0");

					LoginUtil.stopAckTimer();

					smsAckPending = true;
					LoginUtil.sendAck(context, callbackHandler);

				}
			}
			else
			{
				doAuthFailed(resResult, xmlFile);
				if (loginType == 2
						&& smsTokenPending)
				{
					smsTokenPending = false;
					AckRecordManager.getInstance().getLoginAck()
							.setResult("1");
					AckRecordManager.getInstance().getLoginAck()
							.setResultCode(resResult);
					LoginUtil.stopAckTimer();

					// A failed login acknowledgement is sent for every failing code except -1.
					if (!resResult.equals("-1"))
					{
						smsAckPending = true;
						LoginUtil.sendAck(context, callbackHandler);

					}

				}
			}

			HttpUtils.deleteFile(xmlFile);
		}
	}

	/**
	 * 发送短信登录确认
	 */
	public void sendSmsAck()
	{
		LoginUtil.sendAck(context, callbackHandler);
	}

	/**
	 * Any message posted to this handler is treated as a network change. Moving from WAP to Wi-Fi,
	 * or from direct SMS to a WAP proxy, starts a new login: the saved account when a password is
	 * stored, else a fresh type detection. Other changes only restart the loader when not logged
	 * in and no automatic login is running.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		Logger.trace("mNetworkChangeReLoginHandler", "Netstate change");

		NetworkType networkType = NetworkManager.getInstance().getProxyType();
		String errorCode = AppConstants.ERROR_CODE_PREFIX
				+ (AppConstants.ERROR_CODE_BASE + 12);
		String errorInfo = "LoginModel.handleMessage() network change. CM_ProxyType:"
				+ networkType + "mLoginType:" + loginType;
		ErrorReporter.getInstance().report(context,
				new ErrorInfo("Service", errorCode, null), null,
				errorInfo);

		if (NetworkManager.getInstance().isNetworkAvailable())
		{
			if (loginType == 1
					&& networkType == NetworkType.WIFI)
			{
				if (AppSettings.getSavedPassword() != null)
				{
					String password = AppSettings.getSavedPassword();
					AppSettings.setUseSavedAccount(true);
					String username = AppSettings.getSavedAccount();
					userPasswordLogin(true, null, username, password);
				}
				else
				{
					Logger.debug("mNetworkChangeReLoginHandler",
							"Netstate call login");
					detectLoginType();
					autoLogin2(true, null);
				}
			}
			else if (loginType == 2
					&& networkType == NetworkType.MOBILE_WAP)
			{
				if (AppSettings.getSavedPassword() != null)
				{
					String password = AppSettings.getSavedPassword();
					AppSettings.setUseSavedAccount(true);
					String username = AppSettings.getSavedAccount();
					userPasswordLogin(true, null, username, password);
				}
				else
				{
					detectLoginType();
					autoLogin2(true, null);
				}
			}
			else if (!isLoggedIn() && !autoLoggingIn)
			{
				LoginManager.getInstance(CMActivity.getCurrentActivity())
						.startLoading();
			}
		}
	}

	/**
	 * 释放引用的对象，并重置
	 */
	public void release()
	{
		// Resets the static session state and releases all presenters. The instance is dropped so
		// the next getInstance builds a new one. The handler fields of that instance are cleared,
		// so callbacks still queued for it find nothing to notify.
		LoginModel instanceTemp = instance;

		loginType = -1;
		loggedIn = false;
		smsSwitch = "1";
		AppSettings.setLoginRequired(true);
		if (null != smsKeyPresenter)
		{
			smsKeyPresenter.release();
			smsKeyPresenter = null;
		}

		if (null != loginPresenter)
		{
			loginPresenter.release();
			loginPresenter = null;
		}
		if (null != loginRequestPresenter)
		{
			loginRequestPresenter.release();
			loginRequestPresenter = null;
		}

		if (null != tokenPresenter)
		{
			tokenPresenter.release();
			tokenPresenter = null;
		}
		if (null != instance)
		{
			instance.uiHandler = null;
			instance.callbackHandler = null;
			instance = null;
		}

	}

	/**
	 * Runs after a successful login unless a mandatory update was signalled: user info, personal
	 * data, the login image, recommendations, the shelf sync and the bookmark list, in that order.
	 */
	private void onLoginSuccessTasks()
	{
		requestUserInfo();
		LoginManager.getInstance(CMActivity.getCurrentActivity())
				.requestPersonalData();

		downloadLoginImage();

		sendShelfRequest();

		sendBookshelfRequest();

		sendBookmarkRequest();

	}

	private void sendBookmarkRequest()
	{
		if (hasValidSession())
		{
			BookmarkListPresenter bookmarkPresenter = new BookmarkListPresenter(
					LocalMainActivity.getInstance(), bookmarkHandler);
			bookmarkPresenter.sendRequest((Bundle) null);
		}
	}

	/**
	 * Adds one shelf entry from the downloaded item. A category type of "2" is stored as the
	 * update flag 1 and anything else as 0, then local bookmark listeners are notified. A null
	 * item here throws.
	 */
	private void saveDownloadData(DownloadData downloadData)
	{

		String contentId = downloadData.contentId;
		String propertyId = downloadData.propertyId;
		String contentType = downloadData.contentType;
		String name = downloadData.contentName;
		String spID = downloadData.spId;
		String format = downloadData.format;
		String contentSize = downloadData.totalSize;
		int isUpdate = (downloadData.categoryType.equals("2") ? 1 : 0);
		BookshelfDao.getInstance().insert(contentId, contentType,
				1, propertyId, name, contentSize, format,
				0, name, spID, Integer.valueOf(0),
				Integer.valueOf(0), Integer.valueOf(isUpdate));

		Intent intent = new Intent();
		intent.setAction("action_localbookmark_update_datacom.norvovik.client");
		intent.putExtra("result", true);
		context.sendBroadcast(intent);
	}

	/**
	 * The flag given to the sync task is true when the user changed, as passed by
	 * handleAuthenticateSuccess.
	 */
	private void runSyncTask(boolean isFreeLoad)
	{
		BookshelfSyncTask shelfSyncTask = new BookshelfSyncTask();
		shelfSyncTask.execute(new Boolean[] {Boolean.valueOf(isFreeLoad)});
	}

	private void sendShelfRequest()
	{
		new RecommendMessageRequester(context).requestRecommend();
	}

	/*
	 * sync bookmark after login
	 */
	private void syncBookmarks()
	{
		// Uploads the local bookmark list only for a real (non-visitor) session and then empties
		// the local bookmark table, so the upload must be queued before the clear.
		if (hasValidSession())
		{
			List<DownloadData> list = bookshelfManager.getBookmarkList();
			if (null != list && list.size() > 0)
			{
				List<SyncBookmark> bookmarks = new ArrayList<SyncBookmark>();
				// Walks the list from its end, so the request carries the bookmarks in reverse of
				// the order returned by getBookmarkList.
				for (int i = list.size() - 1; i >= 0; i--)
				{
					SyncBookmark bookmark = new SyncBookmark();
					bookmark.contentId = list.get(i).contentId;
					bookmark.chapterId = list.get(i).chapterId;
					bookmark.position = list.get(i).position;
					bookmarks.add(bookmark);
				}
				Bundle gsBundle = new Bundle();
				gsBundle.putSerializable("bookmarkList",
						(Serializable) bookmarks);
				BookmarkSyncPresenter syncPresenter = new BookmarkSyncPresenter(
						context, callbackHandler);
				syncPresenter.sendRequest(gsBundle);
				BookmarkDao.getInstance().clear();
			}
		}
	}

	public void sendBookshelfRequest()
	{
		if (hasValidSession())
		{
			BookshelfSyncManager sync = new BookshelfSyncManager(context);
			sync.startSync(3);
		}
	}

	/**
	 * Records the login type as the last one and marks the session logged in. The UI message is 1
	 * by default or the update result from the reply file. When that file exists it also stores
	 * the user, updates analytics, and runs the follow-up requests unless a mandatory update was
	 * signalled. The UI message is sent last, after the settings and broadcasts.
	 */
	private void doAuthSuccess(String resCode, String filePath)
	{
		Logger.info("LoginModel", "Authenticate success");
		String errorCode = AppConstants.ERROR_CODE_PREFIX
				+ (AppConstants.ERROR_CODE_BASE + 11);
		String errorInfo = "LoginModel.doAuthSucess()" + ",mLoginType:"
				+ loginType;
		ErrorReporter.getInstance().report(context,
				new ErrorInfo("Service", errorCode, null), null,
				errorInfo);
		AppSettings.setLastLoginType(loginType);
		loggedIn = true;
		tpRetried = false;
		MemberVipPresenter.getInstance().memberDialogShown = false;

		if (loginType == 2
				|| loginType == 1)
		{
			AppSettings.setUserPasswordLogin(false);
			AppSettings.commit();

			if (loginType == 1)
			{
				attemptingCmwapLogin = false;
				Logger.trace("LoginModel",
						"doAuthSucess(): isAttemptingCmwapLogin = false");
			}
		}

		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = Integer.valueOf(resCode);
		int recvResult = 1;
		// Without a reply file the user, analytics and follow-up steps are all skipped, but the
		// session is still marked logged in and the UI receives what=1.
		if (filePath != null && new File(filePath).exists())
		{
			authResult = new AuthenticateXmlParser(context, filePath);

			recvResult = handleAuthenticateUpdate(resCode);
			if (recvResult != 1)
			{
				msg.what = recvResult;
			}
			handleAuthenticateSuccess();
			// set the user for point tracking
			if (!hasValidSession())
			{
				AnalyticsTracker.getInstance().clearUserId();
				ErrorReporter.getInstance().clearUser();
			}
			else
			{
				String id = AppSettings.getUserId();
				String number = AppSettings.getSavedAccount();

				AnalyticsTracker.getInstance().setUserId(id);
				ErrorReporter.getInstance().setUserNumber(number);
				ErrorReporter.getInstance().setUserId(id);
			}
			this.recordLoginEvent("login_sucess", "ls_login_sucess");
			if (!hasValidSession())
			{
				this.recordLoginEvent("login_visitorLogin", "");
			}
			if (AnalyticsTracker.enabled)
			{
				if (getInstance(context).getLoginType() == 1)
				{
					// a successful cmwap login
					this.recordLoginEvent("rate_wapL_wapLogSu", "");
					recordLoginTime("time_wapLogin", "twl_wapLogin");
				}
				else if (getInstance(context).getLoginType() == 2)
				{
					// a successful direct-sms login
					this.recordLoginEvent("rate_mesDirL_mesDSu", "");
					recordLoginTime("time_messgeDirectly",
							"tmd_messegeDirectly");
				}
				else if (getInstance(context).getLoginType() == 3)
				{
					// a successful user-password login
					this.recordLoginEvent("rate_usLog_usLoSuc", "");
					recordLoginTime("time_userNameLogin", "tunl_userNameLogin");
				}
				else if (getInstance(context).getLoginType() == 5)
				{
					int tpTyte = AppSettings.getTpType();
					if (tpTyte == 1)
					{
						this.recordLoginEvent("rate_qqLog_qqLogSuc", "");
					}
					else if (tpTyte == 2)
					{
						this.recordLoginEvent("rate_sinaL_sinaLogS", "");
					}
				}
				else
				{
					Logger.info("LoginModel", "login sucess type");
				}

			}

			LoginManager.getInstance(CMActivity.getCurrentActivity())
					.uploadTerminalInfo();
			// A result of 2 is the mandatory update path, which has already cleared loggedIn, so
			// no follow-up requests are sent. Otherwise the parsed record id, when numeric,
			// travels to the UI as arg2.
			if (recvResult != 2)
			{
				onLoginSuccessTasks();
				try
				{
					if (null != authRecordId)
					{
						msg.arg2 = Integer.parseInt(authRecordId);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// A visitor's sign-in (as after a logout) does not end the logout state.
		if (loginType != 4)
		{
			AppSettings.setLogoutState(false);
		}
		// Set for every success, visitor included, so the loader shows success and becomes
		// cancellable.
		AppSettings.setLoginRequired(false);
		AppSettings.setLoginFailed(false);
		LoginManager.getInstance(CMActivity.getCurrentActivity())
				.setLoadingStatus(1);
		LoginManager.getInstance(CMActivity.getCurrentActivity())
				.setLoadingCancelable(true);
		// the open web pages reload for the logged-in user
		context.sendBroadcast(new Intent("WEB_VIEW_REFRESH_ACTIONcom.norvovik.client"));
		if (null != uiHandler)
		{

			uiHandler.sendMessage(msg);
			Logger.debug("LoginModel", "send message to ui");
		}
	}

	/**
	 * Codes 9002–9004 are retried inside this class: a third-party login once with its token, an
	 * SMS login once with the same token (9004) or with a new one (9002/9003). Code 9011 sends the
	 * user to the login screen, with the third-party-token-expired extra when that screen is not
	 * already shown. Every other code goes to dealError2.
	 */
	private void doAuthFailed(String resCode, String filePath)
	{
		String errorCode = AppConstants.ERROR_CODE_PREFIX
				+ (AppConstants.ERROR_CODE_BASE + 17);
		String errorInfo = "LoginModel.doAuthFailed() ok." + "mLoginType:"
				+ loginType;
		ErrorReporter.getInstance().report(context,
				new ErrorInfo("Service", errorCode, null), null,
				errorInfo);

		if (resCode.equals("9002") || resCode.equals("9003")
				|| resCode.equals("9004"))
		{
			this.recordLoginResult("login_failed", "lg_login_failed", resCode);
			if (loginType == 5)
			{
				if (AppSettings.getTpToken() != null && !tpRetried)
				{
					tpRetried = true;
					tpAuthLogin(CMActivity
							.getCurrentActivity(), false, null);

				}
				else
				{
					tpRetried = false;
					visitorLogin2(true, null);
				}
			}
			else if (getLoginType() == 2 && smsLoginStarted)
			{

				// smsLoginStarted is cleared first, so a second failure in a row does not retry
				// again. Blanking the stored token forces requestToken to fetch a new one.
				if (resCode.equals("9004"))
				{
					smsLoginStarted = false;
					sendAuthenticateRequest();
				}
				else if (resCode.equals("9002") || resCode.equals("9003"))
				{
					// get token again
					smsLoginStarted = false;
					PhoneState.getInstance().saveToken("");
					requestToken(8, true);
				}
			}
		}
		else if (resCode.equals("9011"))
		{
			// The loader is put into its failed state before the login screen is shown or
			// notified.
			LoginManager.getInstance(CMActivity.getCurrentActivity())
					.dismissLoginDialog();
			LoginManager.getInstance(CMActivity.getCurrentActivity())
					.setLoadingStatus(-1);

			// show login page
			if (CMActivity.getCurrentActivity() instanceof LoginActivity)
			{
				if (null != uiHandler)
				{
					Message msg = Message.obtain();
					msg.what = 5;
					msg.arg1 = Integer.valueOf(resCode);
					uiHandler.sendMessage(msg);
					Logger.debug("LoginModel", "send message to ui");
				}
			}
			else
			{
				Intent intent = new Intent(CMActivity.getCurrentActivity(),
						LoginActivity.class);
				intent.putExtra("tpTokenExpired", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CMActivity.getCurrentActivity().startActivity(intent);
			}
		}
		else
		{
			this.recordLoginResult("login_failed", "lg_login_failed", resCode);

			dealError2(resCode);
		}
	}

	/**
	 * Downloads the login page image only when the reply names an image id different from the
	 * stored one and gives a non-empty URL. When the download finishes, renameLoginPageImage moves
	 * it to its fixed name.
	 */
	private void downloadLoginImage()
	{
		loginPageUrl = authResult.image;
		loginPageId = authResult.imageId;
		String localId = AppSettings.getLoginPageId();

		if (null != loginPageId && !loginPageId.equals(localId)
				&& !"".equals(loginPageUrl))
		{
			// begin to download image
			DownloadContentPresenter imgDownloadPresenter = new DownloadContentPresenter(
					context, callbackHandler, RequestType.DOWNLOAD_IMAGE_HTTP);
			Bundle gsBundle = new Bundle();
			gsBundle.putString("url", loginPageUrl);
			imgDownloadPresenter.sendRequest(gsBundle);
		}
	}

	/*
	 * Handle if there is any update of client: optional update & mandatory
	 * update, return default if no update
	 */
	private int handleAuthenticateUpdate(String resCode)
	{
		// Returns 1 for no update, 2 when the stored settings mark a mandatory update, and 3 when
		// a newer version is known and the user has not chosen to skip it. Seeing a new latest
		// version clears that skip choice, so a later release is offered again. Without client
		// info in the reply the result is always 1.
		int result = 1;

		String currentClientVersion = AppConfig.getClientVersion();

		boolean hasClientInfo = authResult.hasClientInfo();
		String newClientVersion = AppSettings.getLatestVersion();
		String clientVersion = AppSettings.getClientVersion();

		if (hasClientInfo)
		{

			if (AppSettings.isMandatoryUpdate())
			{
				loggedIn = false;
				AppSettings.setLoginRequired(true);
				String errorCode = AppConstants.ERROR_CODE_PREFIX
						+ (AppConstants.ERROR_CODE_BASE + 16);
				ErrorReporter
						.getInstance()
						.report(
								context,
								new ErrorInfo("Service", errorCode,
										null), null,
								"LoginModel.handleGetAuthenticate() ok----MANDATORY_UPDATE");
				result = 2;
			}
			else if (!currentClientVersion.equals(newClientVersion))
			{
				// For example, with installed A, latest C and last offered B, the offer switches
				// to C and the skip flag is cleared before it is checked.
				if (!clientVersion.equals(newClientVersion))
				{
					// when recv new latest version
					AppSettings.setUpdateVersion(newClientVersion);
					AppSettings.setUpdateIgnored(false);
					AppSettings.commit();
				}

				// if user already click, by pass this period update
				if (!AppSettings.isUpdateIgnored())
				{
					String errorCode = AppConstants.ERROR_CODE_PREFIX
							+ (AppConstants.ERROR_CODE_BASE + 15);
					ErrorReporter
							.getInstance()
							.report(
									context,
									new ErrorInfo("Service",
											errorCode, null), null,
									"LoginModel.handleGetAuthenticate() ok----NON_MANDATORY_UPDATE");
					result = 3;
				}
			}
		}
		return result;
	}

	/**
	 * Stores the page id and the matching page name from the reply, passes the current token to
	 * the stat reporter, and compares the reply's user id with the stored one. A different user
	 * triggers the user-change broadcast, the bookmark upload, clearing of local user data and a
	 * shelf reload. The success broadcast is always sent at the end, marked as a user change only
	 * in that case.
	 */
	private void handleAuthenticateSuccess()
	{

		boolean isChangeUser = false;

		currentUserName = authResult.getPageId();
		if (null != currentUserName
				&& !currentUserName.equalsIgnoreCase(""))
		{
			new ArrayList<ShelfItemData>();
			ArrayList<ShelfItemData> pageListData = authResult
					.getPageList();
			if (null != pageListData && pageListData.size() > 0)
			{
				for (int index = 0; index < pageListData.size(); index++)
				{
					// Matching ignores case, and the first page whose id matches supplies the
					// name. When none matches, the name from an earlier login stays in
					// authUserName.
					if (pageListData.get(index).pageId
							.equalsIgnoreCase(currentUserName))
					{
						authUserName = pageListData.get(index).pageName;
						break;
					}
				}
			}
		}

		AppSettings.setPageId(currentUserName);
		AppSettings.setPageName(authUserName);

		// When login sucess, call setToken
		StatReporter.setToken(getCurrentToken());
		Intent intent = new Intent("AUTHENTICATE_SUCCESScom.norvovik.client");

		String newUserId = authResult.getUserId();
		if (null != newUserId)
		{

			if (LoginActivity.isActive)
			{
				// when login success, clear the webview's cookie
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				AppConfig.setCookies("");
			}
			// check if new userid is not eaqul the last one set new id and
			// clear local data and get new data
			if (!newUserId.equals(AppSettings.getUserId()))
			{

				// Bookmarks are synced before clearUserData so that the old user's local bookmarks
				// are uploaded before they are removed.
				isChangeUser = true;

				intent.putExtra("isChangeUser", isChangeUser);

				Intent sendIntent = new Intent(
						"action_identity_changecom.norvovik.client");
				sendIntent.putExtra("user-id", newUserId);
				context.sendBroadcast(sendIntent);

				if (getLoginType() == 5
						|| getLoginType() == 3)
				{
					// Only the account-and-password and third-party login types turn this setting
					// off on a user change.
					AppSettings.setOneKeyReadEnabled(false);
				}

				Logger.info("qz", "[LoginModel] change user!!!");

				startLocation();

				syncBookmarks();

				// 删除之前的userID数据
				bookshelfManager.clearUserData();
				AppSettings.setNeedReloadShelf(true);

				Logger.info("qz", "[LoginModel] parseDate sendGetRecMsgRequest");
				sendGetRecommendRequest();

				AppSettings.setShelfInitialized(false);

				AppSettings.setUserChanged(true);
			}
			else
			{
				Logger.info("qz", "[LoginModel] manual Login!!!");

				getLocationAndUpload();
				AppSettings.setUserChanged(false);
			}

			// Save the last logined authed userId
			userId = newUserId;
			// The DRM service receives the same id, so it follows the signed-in user.
			AppSettings.setUserId(userId);
			// Also save in Drm
			DrmService.userId = userId;

			// do sync task in a new thread
			runSyncTask(isChangeUser);
		}

		// Client try notifying about the authentication success
		if (null != context)
		{
			context.sendBroadcast(intent);
		}

	}

	private void sendGetRecommendRequest()
	{
		// A millisecond timestamp, for example yyyyMMddHHmmssSSS gives 17 digits, sent with
		// recommendation type "1" and the encoded account in a header.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date currentTime = new Date();
		String timestamp = format.format(currentTime);

		RecommendPresenter recommendPresenter = new RecommendPresenter(
				context, callbackHandler);
		Bundle bundle = new Bundle();
		bundle.putString("timestamp", timestamp);
		bundle.putString("recommendType", "1");
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("x-obletec-msisdn", getEncodedMsisdn());
		bundle.putSerializable("hesders", (Serializable) headers);
		recommendPresenter.sendRequest(bundle);
	}

	/**
	 * 获取当期时间
	 * 
	 * @return 返回当前时间
	 */
	final String getCurrentTimestamp()
	{
		// Second-resolution timestamp, used below to compare the day digits.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date currentTime = new Date(System.currentTimeMillis());
		return format.format(currentTime);
	}

	private void getLocationAndUpload()
	{
		// Characters 6–7 of the yyyyMMddHHmmss form are the day of month. A stored upload on a
		// different day number clears the uploaded flag and starts location again, while the same
		// day number skips it.
		if (AppSettings.isLocationUploaded())
		{
			Logger.info("qz",
					"[LoginModel] getLocationAndUpload 1 IsUpLoadLocationSuc true");
			String lastUploadSucDay = AppSettings
					.getLastLocationUploadTime().substring(6, 8);
			String curDay = getCurrentTimestamp().substring(6, 8);
			Logger.info("qz",
					"[LoginModel] getLocationAndUpload 2 lastUploadSucDay = "
							+ lastUploadSucDay);
			Logger.info("qz",
					"[LoginModel] getLocationAndUpload 3 currentDay = "
							+ curDay);
			if (!lastUploadSucDay.equals(curDay))
			{
				Logger.info("qz",
						"[LoginModel] getLocationAndUpload 4");
				AppSettings.setLocationUploaded(false);
				AppSettings.commit();
				startLocation();
			}

		}
		else
		{
			Logger.info("qz",
					"[LoginModel] getLocationAndUpload 5");

			startLocation();
		}
	}

	private void startLocation()
	{
		// Only logs, so the location steps above reduce to the settings changes they make.
		Logger.info("qz",
				"[LoginModel] startLocation 1");
	}

	// This method used when errors happened
	private void dealError2(String resCode)
	{

		// Code 7070 becomes UI message 4. Code 6000 on a WAP login switches to the SMS token
		// login, showing the shelf. Any other code becomes message 5 with the code as arg1, so
		// codes must be numeric or Integer.valueOf throws.
		String resCodeS = resCode;
		if (resCodeS.equals("7070"))
		{
			if (null != uiHandler)
			{
				uiHandler
						.sendEmptyMessage(4);
				Logger.debug("LoginModel", "send message to ui");
			}
		}
		else if (loginType == 1
				&& resCodeS.equals("6000"))
		{
			// deal with cm ip login error
			Logger.trace("LoginModel",
					"dealError(): wap login failed,try sms direct login");
			smsLoginWithToken(context, true, uiHandler);
		}
		else
		{
			if (null != uiHandler)
			{
				Message msg = Message.obtain();
				msg.what = 5;
				msg.arg1 = Integer.valueOf(resCodeS);
				uiHandler.sendMessage(msg);
				Logger.debug("LoginModel", "send message to ui");
			}
		}
	}

	/**
	 * 请求用户信息
	 */
	public void requestUserInfo()
	{
		// Skipped for visitors. It uses the static encoded account, which may still hold a value
		// from an earlier login.
		if (loginType != 4)
		{
			Bundle userInfoBundle = new Bundle();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("x-obletec-msisdn", encodedMsisdn);
			userInfoBundle.putSerializable("hesders", (Serializable) headers);
			UserInfoPresenter userInfo = new UserInfoPresenter(context,
					callbackHandler);
			userInfo.sendRequest(userInfoBundle);
		}
	}

	/**
	 * 保存登录页面图片
	 */
	final void renameLoginPageImage()
	{
		// Looks up the image under the hash-key name that the download used and moves it to the
		// fixed login page file. When it is missing, nothing happens.
		File oldFile = new File(StorageUtil.getImagePath()
				+ HttpUtils.buildHashKey(loginPageUrl, ".jpg"));
		if (oldFile.exists())
		{
			File newFile = new File(StorageUtil.getImagePath()
					+ "LoginPage.png");
			oldFile.renameTo(newFile);
		}
	}

	private void recordLoginEvent(String eventId, String value)
	{
		AnalyticsTracker.getInstance().trackEvent(context, eventId, value);
	}

	/**
	 * Reports the failure with device model, IMSI, IMEI and proxy type. Reading the subscriber and
	 * device ids requires the phone-state permission on Android, and without it these platform
	 * calls can throw.
	 */
	private void recordLoginResult(String eventId, String loginResult,
			String res)
	{
		NetworkType netStateLogin = NetworkManager.getInstance().getProxyType();
		Map<String, String> loginType = new HashMap<String, String>();
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		String imei = mTelephonyMgr.getDeviceId();
		String model = Build.MODEL;
		loginType.put("resultcode", res);
		loginType.put("phone_type", model);
		loginType.put("imsi", imsi);
		loginType.put("imei", imei);
		loginType.put("network_type", String.valueOf(netStateLogin));

		AnalyticsTracker.getInstance().trackEvent(context, eventId, loginResult, loginType);
	}

	private void recordNetworkLogin(String eventId, String loginTime)
	{
		// Starts a timed analytics event tagged with the current proxy type. It is ended by
		// recordLoginTime with the same id and label after a successful login of that type.
		NetworkType netStateLogin = NetworkManager.getInstance().getProxyType();
		Logger.trace("Oscar", String.valueOf(netStateLogin));

		String type = String.valueOf(netStateLogin);
		Map<String, String> loginType = new HashMap<String, String>();
		loginType.put("netStateLogin", type);
		AnalyticsTracker.getInstance().onKVEventStart(context, eventId, loginTime, loginType);
	}

	private void recordLoginTime(String eventId, String eventLabel)
	{
		AnalyticsTracker.getInstance().onKVEventEnd(context, eventId, eventLabel);
	}

	/**
	 * Tells local bookmark listeners to reload, always with result true and type 1.
	 */
	protected void sendLocalBookmarkUpdate(int result)
	{
		Intent updateBookmark = new Intent("action_localbookmark_update_datacom.norvovik.client");
		updateBookmark.putExtra("result", true);
		updateBookmark.putExtra("type", 1);
		context.sendBroadcast(updateBookmark);
	}

	/**
	 * 获取当前的Token
	 */
	public static String getCurrentToken()
	{
		// A valid session returns the token from the parsed reply. A visitor or logged-out state
		// returns the last stored token. Any exception leaves the empty string.
		String currtken = "";
		try
		{
			if (hasValidSession())
			{
				// if loggedin,return current token
				currtken = AuthenticateXmlParser.getInstance().getToken();
			}
			else
			{
				// otherwise ,return lastest logged token
				currtken = AppSettings.getLastLoginToken();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return currtken;
	}

	/**
	 * 获取登录的MSISDN
	 * 
	 */
	public static String getLoginMsisdn()
	{
		// Types 1, 2 and 3 return the saved account. Visitors return the last login token instead.
		// Any other type, such as -1, returns the empty string.
		String msisdn = "";

		switch (loginType)
		{
			case 1:
			case 2:
				msisdn = AppSettings.getSavedAccount();
				break;
			case 3:
				if (null == AppSettings.getSavedPassword()
						|| !AppSettings.isAutoLoginEnabled())
				{
					msisdn = AppSettings.getSavedAccount();
				}
				else
				{
					msisdn = AppSettings.getSavedAccount();
				}
				break;
			case 4:
				msisdn = AppSettings.getLastLoginToken();
				break;

			default:
				break;
		}

		return msisdn;
	}

	public String getAuthUserName()
	{
		// Both return empty strings until an authenticate reply file has been parsed.
		return (null != authResult) ? authResult.carrier : "";
	}

	public String getAuthPassword()
	{
		return (null != authResult) ? authResult.payMsisdn : "";
	}

	/**
	 * 提供给登陆页面静态方法实例化LoginModel
	 * 
	 * @return 返回LoginModel对象
	 */
	public static LoginModel getInstanceOrCreate()
	{
		// Like getInstance, but always builds from the current activity.
		if (instance == null)
		{
			instance = new LoginModel(CMActivity.getCurrentActivity());
		}
		return instance;
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the instance. Every presenter in this class reports here, and the message's what
	 * field selects the step.
	 */
	private Handler callbackHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case LoginConstants.LOGIN_SMS_SWITCH:
					// The result code comes in arg1 and is turned into a string for the "0" test.
					handleSmsSwitchResult(String.valueOf(msg.arg1), (ResponseData)msg.getData().getSerializable(
							LoginConstants.RESPONSE_DATA));
					break;

				case LoginConstants.LOGIN_SMS_SWITCH_FAILURE:
					// When the configuration request fails, the acknowledgement is sent through
					// the current instance, which getInstance creates again if release dropped it.
					smsAckPending = true;
					LoginModel.getInstance(context).sendSmsAck();

					break;

				case LoginConstants.SMS_ACK_RESULT:
					handleSmsAckFile(msg.arg1);
					break;

				case LoginConstants.GET_TOKEN_RETRY:
					// arg1 carries the timeout type, and the SIM readiness check is skipped.
					requestToken(msg.arg1, false);
					break;

				case LoginConstants.LOGIN_RESULT_GET_TOKEN:
					handleGetToken((String)msg.obj, (ResponseData)msg.getData()
							.getSerializable(LoginConstants.RESPONSE_DATA));
					break;
				case LoginConstants.LOGIN_RESULT_SUCCESS_OR_FAILURE:
					// The reply file path travels in the data bundle under "path", and is deleted
					// after handling unless the login was cancelled.
					handleAuthenticateResult((String)msg.obj,
							msg.getData().getString("path"));
					break;
				case LoginConstants.LOGIN_RESULT_TOKEN_SAVE:
					PhoneState.getInstance().saveToken((String)msg.obj);
					break;

				case LoginConstants.RECOMMEND_MSG_SUCCESS:
					sendRecommendBroadcast(msg.getData().getLong("req_id"));
					break;

				case LoginConstants.LOGIN_RESULT_USER_INFO:
					break;

				case LoginConstants.LOGIN_RESULT_LOGIN_IMAGE_SAVE:
					renameLoginPageImage();
					break;
				case LoginConstants.MSG_RETRY_FOR_WEB:
					if (uiHandler != null)
					{
						Logger.trace("Milo", "loadHtmlFromFile mIsAutoLoggingIn"
								+ autoLoggingIn);
						uiHandler
								.sendEmptyMessage(LoginConstants.MSG_SHOW_WEB);
					}
					break;
				default:
					return;
			}
		}
	};

	/**
	 * Reset to 0 on every token outcome.
	 */
	int retryCount = 0;
	/**
	 * Replaced on every startTokenRequest, with one posted send per call.
	 */
	Handler loginTokenHandler;

	/**
	 * Receives bookmark list replies. MSG_BOOKMARK_ADD inserts a bookmark only when the shelf has
	 * no record for that content. MSG_BOOKMARK_ADDLIST saves the item to the shelf. Returning
	 * false lets the handler's own handleMessage also run.
	 */
	Handler bookmarkHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			DownloadData downloadData = (DownloadData)msg.obj;

			if (downloadData != null)
			{
				if (msg.what == LoginConstants.MSG_BOOKMARK_ADD)
				{
					// add download data into bookmark db only if bookmark is
					// not exist
					if (null == BookshelfDao.getInstance().getBookmarkRecord(
							downloadData.contentId))
					{

						BookmarkDao.getInstance().insertBookmark(
								downloadData.contentId, "", "0", "", "", "",
								"1", "1", "0");
						sendLocalBookmarkUpdate(1);
					}
				}
			}

			if (msg.what == LoginConstants.MSG_BOOKMARK_ADDLIST)
			{
				// This branch runs even when msg.obj was null, and saveDownloadData then
				// dereferences it.
				saveDownloadData(downloadData);
			}

			return false;

		}
	});

}
