/*
 * Runs the screen where a user binds a payment phone number. The number is typed or picked from
 * contacts, an SMS verification code is requested, and then number and code are submitted
 * together. Clicks go through onClick to requestVerifyCode or submitBinding; both validate the
 * inputs and then call sendRequest. sendRequest checks the network, shows the loading dialog and
 * hands a Bundle to one of two presenters built with callbackHandler. handleResult takes a
 * response string and a request number, dismisses the dialog, handles the session and re-login
 * codes, and for request 34 or 33 shows the outcome, starts the timer or finishes with the bound
 * number. A static instance and an SMS broadcast receiver exist only between onCreate and
 * onDestroy.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.login.AuthenticateXmlParser;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.BindPaymentPresenter;
import com.obletec.bplusc.presenter.GetVerifyCodePresenter;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.share.ContactsActivity;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.web.JSWebView;
import com.norvovik.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class BindPaymentNumber extends CMActivity implements View.OnClickListener
{
    /**
     * Log tag passed to Logger.log in requestVerifyCode and submitBinding.
     */
    private final String tag = "BindPaymentNumber";                     // debug
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy, so it is 1 only while the page is alive.
     */
    private int isActive = 0;                                           // 页面是否处于创建状态

    protected Context context;                                          //页面的context
    /** Instance of this activity */
    private static BindPaymentNumber instance = null;
    /** 绑定手机号页面的根容器 */    
    private LinearLayout contentView;

    /**
     * sendRequest compares its argument to this with equalsIgnoreCase to pick the
     * verification-code request.
     */
    final String getCodeAction = "getSMSVerifyCode";     // 可以获取验证码的指令
    /**
     * sendRequest compares its argument to this with equalsIgnoreCase to pick the bind request.
     */
    final String bindAction = "bindPayMsisdn";           // 绑定付费号码的指令

    private TextView welcomeInfoView;                                   // 顶部欢迎信息,显示登录账号信息
    EditTextWithDel paymentNumberInput;                // 输入付费号码
    EditTextWithDel verificationCodeInput;             // 输入验证码
    private TextView getCodeButton;                     // 获取验证码
    private TextView bindButton;                        // 绑定付费号码
    private TextView warnNoticeText;                    // 提醒标识
    /**
     * Its bounds are set in initViews from the screen width before it is attached to
     * warnNoticeText.
     */
    private Drawable noticeDrawable;                    // 提醒标识图片

    private ImageView selectContactButton;              // 选择付费号码来源(例如:通讯录)
    LinearLayout smsSearchLayout;                 // 中部容器,通讯录
    ListView smsSearchList;                         // 通讯录ListView

    /**
     * Created only when request 33 returns "0", so it stays null until a code has been sent
     * successfully.
     */
    private SmsCountDownTimer countDownTimer;           // 计时器
    private com.obletec.bplusc.presenter.GetVerifyCodePresenter smsCodePresenter;        // 获取验证码(短信)P层
    private com.obletec.bplusc.presenter.BindPaymentPresenter bindPresenter;             // 绑定付费号码P层
    /**
     * Attached to smsSearchList in initViews, together with the item-click and scroll listeners.
     */
    com.obletec.bplusc.reader.ui.share.SearchResultAdapter smsAdapter;             // 联系人适配器
    
    /** 绑定按钮后信息 */
    private String paymentNumber;                                  // 付费号码
    /** 短信验证码 */
    private String verifyCode;
    /** 续分享标记 */
    private String continueShareTag = null;

    /**
     * Shown by sendRequest before each request and dismissed at the start of handleResult, so one
     * request shows the spinner and its reply hides it.
     */
    protected com.obletec.bplusc.view.LoadingDialog loadingDialog = null;    // 进度条

    private Intent resultIntent;                                        //绑定成功后返回的intent
    /**
     * When true, handleResult skips all response handling and only dismisses the dialog and
     * returns true.
     */
    boolean ignoreErrors = false;                                       // 是否忽略错误

    /**
     * Set to true only in onActivityResult when a number comes back from the contacts page; never
     * reset in this class.
     */
    boolean selectedFromContacts = false;
    boolean hasPendingSms = false;
    boolean isRegistered = false;

    String phoneNumberCache;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of initViews and its setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        isActive = 1;
        instance = this;
        context = this;
        // The default result is RESULT_FIRST_USER + 5 (1 + 5 = 6). A successful bind in
        // handleResult replaces it with RESULT_FIRST_USER + 4, so a caller can tell a bind from a
        // plain exit.
        setResult(Activity.RESULT_FIRST_USER + 5);                      // 初始化绑定号码页面的返回标识

        // callbackHandler is a field initializer, so it already exists when onCreate runs; both
        // presenters get the same handler.
        smsCodePresenter = new GetVerifyCodePresenter(context, callbackHandler);    // 初始化前参数一定要在这里声明
        bindPresenter = new BindPaymentPresenter(context, callbackHandler);         // 初始化前参数一定要在这里声明

        readIntentExtras();                                             // 读取其他页面传递过来的参数
        initViews();
        // Uses the static instance, so it must run after instance is assigned above; onDestroy
        // unregisters the same smsReceiver.
        registerSmsReceiver();
    }

    /**
     * 初始化其他页面传递过来的参数,如果有的话
     */
    private void readIntentExtras() {
        // Stays null when the extra is absent. handleResult checks it against "JSWebViewActivity"
        // to decide whether to return the number.
        continueShareTag = getIntent().getStringExtra("CONTINUE_SHARE_TAG");
    }
    
    public void registerSmsReceiver()
    {
        // Listens for the SMS_RECEIVED broadcast at the highest priority that IntentFilter allows;
        // what happens on receipt is decided by SmsReceiver.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        localIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Throws a NullPointerException if called while instance is null, that is, before onCreate
        // or after onDestroy.
        instance.registerReceiver(smsReceiver, localIntentFilter);
    }

    
    /** 初始化页面布局 */
    private void initViews()
    {
        contentView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.bind_payment_number_layout, null);

        this.setContentView(contentView);

        welcomeInfoView = (TextView)findViewById(R.id.welcome_info);
        paymentNumberInput = (EditTextWithDel)findViewById(R.id.payout_number_value);
        // Both inputs get null drawables; the meaning of the last false argument belongs to
        // EditTextWithDel.
        paymentNumberInput.setDrawables(null, null, null, null, false);
        verificationCodeInput = (EditTextWithDel)findViewById(R.id.verification_code_value);
        verificationCodeInput.setDrawables(null, null, null, null, false);

        paymentNumberInput.setPadding(15, 0, 0, 0);                     // 左侧留出内边距
        verificationCodeInput.setPadding(15, 0, 0, 0);                     // 左侧留出内边距

        getCodeButton = (TextView)findViewById(R.id.get_verification_code);
        bindButton = (TextView)findViewById(R.id.bind_now);

        selectContactButton = (ImageView)findViewById(R.id.select_contact);
        smsSearchLayout = (LinearLayout)findViewById(R.id.sms_search_listview_layout);
        smsSearchLayout.setVisibility(View.GONE);
        smsSearchList = (ListView)findViewById(R.id.sms_search_listview);


       
        warnNoticeText = (TextView)findViewById(R.id.warn_notice_text);
        noticeDrawable = getResources().getDrawable(R.drawable.bind_notice);
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scales the notice icon by screen width: up to 320 px gives half size, under 720 gives
        // two thirds, over 800 gives one and a half, and 720 to 800 keeps the intrinsic size. For
        // example, a 30 px icon on a 480 px screen becomes 20 px.
        if (dm.widthPixels <= 320) {
        	noticeDrawable.setBounds(0, 0, noticeDrawable.getIntrinsicWidth() / 2, noticeDrawable.getIntrinsicHeight() / 2);
        } else if (dm.widthPixels < 720) {
        	noticeDrawable.setBounds(0, 0, noticeDrawable.getIntrinsicWidth() * 2 / 3, noticeDrawable.getIntrinsicHeight() * 2 / 3);
        } else if (dm.widthPixels > 800) {
        	noticeDrawable.setBounds(0, 0, noticeDrawable.getIntrinsicWidth() * 3 / 2, noticeDrawable.getIntrinsicHeight() * 3 / 2);
        } else {
        	noticeDrawable.setBounds(0, 0, noticeDrawable.getIntrinsicWidth(), noticeDrawable.getIntrinsicHeight());
        }
        
        // A 1440 px screen first takes the over-800 branch (3/2) and is then overridden here to
        // double size, so a 30 px icon becomes 60 px.
        if (dm.widthPixels == 1440) {
        	noticeDrawable.setBounds(0, 0, noticeDrawable.getIntrinsicWidth() * 2, noticeDrawable.getIntrinsicHeight() * 2);
        }
        
        // setCompoundDrawables uses the bounds set above rather than the drawable's intrinsic
        // size, which is why setBounds must run first.
        warnNoticeText.setCompoundDrawables(noticeDrawable , null, null, null);

        setTitleBarText(getString(R.string.bind_payment_number));       // Application Title Bar

        selectContactButton.setOnClickListener(this);
        
        // A TextWatcher also fires on setText, so the number filled in by onActivityResult passes
        // through this watcher too.
        paymentNumberInput.addTextChangedListener(new PaymentNumberWatcher(this));

        // 初始化搜索结果界面
        smsAdapter = new com.obletec.bplusc.reader.ui.share.SearchResultAdapter(getBaseContext());
        smsSearchList.setAdapter(smsAdapter);
        smsSearchList.setOnItemClickListener(new ContactItemClickListener(this));
        smsSearchList.setOnScrollListener(new ListScrollListener(this));
        

        // Only creates the dialog if none exists, then always attaches a fresh DialogCallback.
        if (loadingDialog == null)
            loadingDialog = new com.obletec.bplusc.view.LoadingDialog(this, false);
        loadingDialog.setCallback(new DialogCallback(this));
        loadingDialog.onShow();
        showPhoneNumber();
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }
    

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 2 matches the startActivityForResult call for the contacts page in onClick;
		// every other request or result code is ignored.
		switch (requestCode) {
		case 2://contact
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Does nothing unless the result carries a non-null "select" extra; the selected
				// text replaces whatever was typed.
				if(data!=null && data.getStringExtra("select")!=null){
					selectedFromContacts = true;
					paymentNumberInput.setText(data.getStringExtra("select"));	
					
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/** 设置欢迎信息部分 */
    private void showPhoneNumber()
    {
        // Stays empty when the session is valid but getMsisdn returns null, or when decoding fails
        // below.
        String user = "";

        if (LoginModel.isLoggedIn())                                    // 如果当前是登录用户
        {
            if (LoginModel.hasValidSession())
            {
                String msisdn = AuthenticateXmlParser.getInstance().getMsisdn();
                if (msisdn != null) {
                    // For a number starting with "8", login type 5 shows the nickname and any
                    // other type shows the URL-decoded encoded msisdn; other numbers are shown as
                    // they are.
                    if (msisdn.startsWith("8")) {               // 以8开头的号码不直接显示
                        
                        // 登录类型为5时显示昵称
                        if(LoginModel.getInstance(context).getLoginType()==5)
                        {
                            user = AuthenticateXmlParser.getInstance().getNickName(); 
                        }
                        else
                        {
                            try {
                                user = URLDecoder.decode(LoginModel.getEncodedMsisdn(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                        user = msisdn;
                }
            }
            else
                user = context.getString(R.string.toast_visitor);       // 游客登录显示"游客"
        }
        else
            user = context.getString(R.string.channel_navigation_item_info_suffix_default);

        welcomeInfoView.setText(user);
    }
    
    
    @Override
    protected void onDestroy()
    {
        isActive = 0;
        // Clearing the static reference here makes getInstance return null once the page is gone.
        instance = null;

        // The view, presenter, dialog and timer references are dropped one by one. Only the
        // presenters get release() before being nulled, and both container layouts get
        // removeAllViews first.
        if (welcomeInfoView != null)
        {
            welcomeInfoView = null;
        }

        if (paymentNumberInput != null)
        {
            paymentNumberInput = null;
        }


        if (verificationCodeInput != null)
        {
            verificationCodeInput = null;
        }

        if (getCodeButton != null)
        {
            getCodeButton = null;
        }

        if (bindButton != null)
        {
            bindButton = null;
        }
        
        if (warnNoticeText != null) {
        	warnNoticeText = null;
        }

        if (selectContactButton != null)
        {
            selectContactButton.setBackgroundDrawable(null);
            selectContactButton = null;
        }

        if (smsSearchLayout != null)
        {
            
            smsSearchLayout.removeAllViews();
            smsSearchLayout.setBackgroundDrawable(null);
            smsSearchLayout = null;
        }

        if (smsCodePresenter != null)
        {
            smsCodePresenter.release();
            smsCodePresenter = null;
        }

        if (bindPresenter != null)
        {
            bindPresenter.release();
            bindPresenter = null;
        }

        if (loadingDialog != null)
        {
            loadingDialog = null;
        }
        

        if (smsAdapter != null)
        {
            smsAdapter = null;
        }

        if (contentView != null)
        {
            
            contentView.removeAllViews();
            contentView = null;
        }

        if (countDownTimer != null)
        {
            countDownTimer = null;
        }

        if (noticeDrawable != null) {
        	noticeDrawable = null;
        }
        
        // Pairs with the registerReceiver call in registerSmsReceiver from onCreate.
        unregisterReceiver(smsReceiver);
        
        super.onDestroy();
    }

    /** 返回Activity实例 */
    public static BindPaymentNumber getInstance()
    {
        // Non-null only between onCreate and onDestroy; callers must check for null.
        return instance;
    }

    /**
     * Override method from OnClickListener
     * 
     * @param v View being clicked
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.select_contact:
                // The in-page list is hidden before the contacts page opens. page_from 2 and
                // request code 2 are passed, and the result comes back in onActivityResult.
                smsSearchLayout.setVisibility(View.GONE);               // 点击通讯录图标,隐藏通讯录信息
                // 应用内弹出通讯录Activity
            	Intent contactsIntent = new Intent(getBaseContext(), ContactsActivity.class);
            	contactsIntent.putExtra("page_from", 2);
                startActivityForResult(contactsIntent, 2);
                break;
            case R.id.get_verification_code:
                // The old code is cleared before a new one is requested, so the field never holds
                // a code for an earlier request.
                verificationCodeInput.setText("");
                requestVerifyCode();
                break;
            case R.id.bind_now:
                submitBinding();
                break;
            default:
                break;
        }
    }

    /** 获取短信验证码 --- 根据输入的付费号码请求验证码, 成功后显示计时器 */
    private void requestVerifyCode()
    {
        // 获取输入的付费号码
        paymentNumber = paymentNumberInput.getText().toString().trim();
        // The null and empty checks below cover whatever normalize returns; a blank or all-space
        // input shows the no_phonenumber toast and sends nothing.
        paymentNumber = StringUtils.normalize(paymentNumber);
        Logger.log(tag, "getVerifyCode() mPaymentNumStr = " + paymentNumber);
        if (paymentNumber != null && !paymentNumber.equalsIgnoreCase(""))
        {
            sendRequest(getCodeAction);
        }
        else
        {
            Toast.makeText(context, getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 立即发送请求
     * 
     * @param reqAction
     */
    final void sendRequest(String reqAction)
    {
    	//判断网络是否可用,不可用立即返回
    	if (!NetworkManager.getInstance().isNetworkAvailable())
  	    { 
    		// With no network only a toast is shown: no dialog, no request, and handleResult is
    		// not reached.
    		Toast.makeText(context, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
        else {
        	//隐藏软键盘
 		    InputMethodManager inputMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
 		        // getCurrentFocus can return null when no view has focus; the empty catch lets the
 		        // request go ahead without hiding the keyboard.
 		        try
 		        {
 		        inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
 		        }
 		        catch (Exception e)
 		        {
 		        }
 		        // 进行网络请求时显示等待进度条，返回后或网络请求发送失败时取消等待进度条
            if (loadingDialog != null && !loadingDialog.isShowing())
            {
                loadingDialog.show();
            }
            
        	  // Both branches send payMsisdn and a header map whose one entry is the encoded login
        	  // msisdn. The code request adds verifyCodeType "2", and the bind request adds the
        	  // typed verifyCode.
        	  if (reqAction.equalsIgnoreCase(getCodeAction))
              {
                  Bundle arg = new Bundle();
                  arg.putString("payMsisdn", paymentNumber);                  
                  arg.putString("verifyCodeType", "2");
                  HashMap<String,String> headerMap = new HashMap<String,String>();
                  headerMap.put("x-obletec-msisdn",LoginModel.getEncodedMsisdn());
                  arg.putSerializable("hesders", headerMap);
                  // Only the code presenter is null-checked here; the bind branch calls
                  // bindPresenter directly.
                  if(smsCodePresenter != null)
                	  smsCodePresenter.request(arg);

              }
              else if (reqAction.equalsIgnoreCase(bindAction))
              {
                  Bundle arg = new Bundle();
                  arg.putString("payMsisdn", paymentNumber);                  
                  arg.putString("verifyCode", verifyCode);
                  HashMap<String,String> headerMap = new HashMap<String,String>();
                  headerMap.put("x-obletec-msisdn",LoginModel.getEncodedMsisdn());
                  arg.putSerializable("hesders", headerMap);
                  bindPresenter.request(arg);
              }
        }
    }

    
    /** 绑定付费号码 */
    private void submitBinding()
    {
        // 获取输入的付费号码
        paymentNumber = paymentNumberInput.getText().toString().trim();
        // 获取输入的验证码
        verifyCode = verificationCodeInput.getText().toString().trim();

        // Both values are normalized before the check, so an input of spaces counts as empty.
        paymentNumber = StringUtils.normalize(paymentNumber);
        verifyCode = StringUtils.normalize(verifyCode);

        Logger.log(tag, "getVerifyCode() mPaymentNumStr = " + paymentNumber);
        // The code is masked in the log, while the number is logged in full.
        Logger.log(tag, "getVerifyCode() mVerifyCodeStr = ***");
        if (verifyCode != null && !verifyCode.equalsIgnoreCase("")
                && paymentNumber != null && !paymentNumber.equalsIgnoreCase(""))
        {
            sendRequest(bindAction);
        }
        else
        {
            // Picks the toast: both empty gives no_verifycode_and_phonenumber, only the number
            // empty gives no_phonenumber, and only the code empty gives no_verifycode.
            if (paymentNumber == null || paymentNumber.equalsIgnoreCase(""))
            {
                if (verifyCode == null || verifyCode.equalsIgnoreCase(""))
                {
                    Toast.makeText(context, getString(R.string.no_verifycode_and_phonenumber), Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(context, getString(R.string.no_phonenumber), Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(context, getString(R.string.no_verifycode), Toast.LENGTH_LONG).show();
        }
        
    }
    
    

    /**
     * handle result come from server
     * 
     * @param rspon_str
     * @param reqNo
     * @return
     */
    public boolean handleResult(String rspon_str, int reqNo)
    {
        boolean handled = false;
        // Dismissed before anything else, so every reply, including the ones that are skipped,
        // hides the spinner.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss2();

        // Request number 0 or ignoreErrors skips all handling and returns true from the outer
        // else.
        if (reqNo != 0
                && !ignoreErrors)
        {

            // A null reply shows a retry prompt and closes the page; it is the only path that
            // returns false.
            if (rspon_str == null)
            {
                new ErrorDialogManager(this).showRetryPrompt(false);
                this.finish();
            }
            // if a session error happens
            else if ((rspon_str != null && (rspon_str.equalsIgnoreCase("-1")||rspon_str.equalsIgnoreCase("7071"))))
            {
                // "-1" and "7071" go to the session-error dialog unless dismissDialogsIfNeeded
                // returns true; ErrorDialogListener receives reqNo.
                if (!ErrorDialogManager.dismissDialogsIfNeeded(this))
                {
                    new ErrorDialogManager(this).handleSessionError(true, rspon_str, new ErrorDialogListener(this,reqNo));
                }
                handled = true;
            }
            else if (rspon_str != null && rspon_str.equals("-2"))
            {
                Toast.makeText(this, AppConfig.getServerResponseMessage(rspon_str), Toast.LENGTH_SHORT).show();
                this.finish();
                handled = true;
            }
            else if(rspon_str != null && "9009".equals(rspon_str))
            {
                // "9009" starts a re-login with loginCallback instead of showing a result.
                LoginHelper.reLogin(this, loginCallback);
                handled = true;
            }

            // if the result is normal
            else
            {
                switch (reqNo)
                {
                    // Request 34 is the bind reply. "0" finishes the page; "7122", "7110", "7125"
                    // and "3232" map to their own string resources, and any other code uses
                    // AppConfig's message for it.
                    case 34: // 绑定付费号码
                        if (rspon_str.equalsIgnoreCase("0"))
                        {
                            Toast.makeText(this, R.string.request_bindPayMsisdn_sucess, Toast.LENGTH_LONG).show();

                            // 从JSWebView跳转而来时不返回号码
                            if (JSWebView.isRefresh && "JSWebViewActivity".equalsIgnoreCase(continueShareTag))
                            {
                                JSWebView.isRefresh = false;
                            }
                            else//携带绑定后的号码返回
                            {
                                resultIntent = new Intent();
                                resultIntent.putExtra("PAYMENTMUNSTR", paymentNumber);
                                this.setResult(Activity.RESULT_FIRST_USER+4, resultIntent);
                            }
                            finish();
                           
                        }
                        else if (rspon_str.equalsIgnoreCase("7122"))
                        {
                            Toast.makeText(this, R.string.bindphonenumber_failed, Toast.LENGTH_LONG).show();
                        }
                        else if (rspon_str.equalsIgnoreCase("7110"))
                        {
                            Toast.makeText(this, R.string.check_verifycode_failed, Toast.LENGTH_LONG).show();
                        }
                        else if (rspon_str.equalsIgnoreCase("7125"))
                        {
                            Toast.makeText(this, R.string.cmphonenumber_isnot_support, Toast.LENGTH_LONG).show();
                        }
                        else if (rspon_str.equalsIgnoreCase("3232"))
                        {
                            Toast.makeText(this, R.string.phonenumber_is_noncm, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(this, AppConfig.getServerResponseMessage(rspon_str), Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Request 33 is the code reply. On "0" the button is greyed and a timer is
                    // started with 30000 ms and 1000 ms steps, which is 30 steps of one second.
                    // "2010", "3232" and "7124" have their own strings.
                    case 33: // 获取短信验证码
                        if (rspon_str.equalsIgnoreCase("0"))
                        {
                            getCodeButton.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.graybutton_pressed));
                            countDownTimer = new SmsCountDownTimer(30000L, 1000L, getCodeButton);
                            countDownTimer.start();
                            // The success string is formatted with the normalized payment number
                            // the code was sent to.
                            Toast.makeText(this, String.format(context.getString(R.string.request_getSMSVerifyCode_sucess), paymentNumber), Toast.LENGTH_LONG)
                                    .show();
                        }
                        else if (rspon_str.equalsIgnoreCase("2010"))
                        {
                            Toast.makeText(this, R.string.invalid_phonenumber, Toast.LENGTH_LONG).show();
                        }
                        else if (rspon_str.equalsIgnoreCase("3232"))
                        {
                            Toast.makeText(this, R.string.phonenumber_is_noncm, Toast.LENGTH_LONG).show();
                        }
                        else if (rspon_str.equalsIgnoreCase("7124"))
                        {
                            Toast.makeText(this, R.string.getverifycode_limit, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(this, AppConfig.getServerResponseMessage(rspon_str), Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
                // Every reply that reaches this branch counts as handled, even an unknown reqNo.
                handled = true;
            }
        }
        else
        {
            handled = true;
        }
        return handled;
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isDownHandled = false;
        switch (keyCode)
        {
        // 拦截菜单键
            case KeyEvent.KEYCODE_MENU:
                // The menu key is consumed and never reaches the base class.
                isDownHandled = true;
                break;
            default:
                isDownHandled = super.onKeyDown(keyCode, event);
                break;
        }
        return isDownHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;

       // Back first closes the in-page search list when it is visible; only when the list is
       // hidden does back go to the base class.
       if (keyCode == KeyEvent.KEYCODE_BACK && smsSearchLayout.getVisibility() == View.VISIBLE)
       {
    	   smsSearchLayout.setVisibility(View.GONE);
    	   handled = true;
       }
       else
       {
           handled = super.onKeyUp(keyCode, event);
       }

        return handled;
    }
    
    
    /**
     * These field initializers run when the object is constructed, before onCreate, so the
     * receiver and callbackHandler exist when onCreate uses them.
     */
    private BroadcastReceiver smsReceiver = new SmsReceiver(this);
    Handler handler = new BindHandler(this);
    Handler callbackHandler =  new CallbackHandler(this);
    /**
     * Passed to LoginHelper.reLogin when handleResult gets "9009".
     */
    public com.obletec.bplusc.login.LoginCallback2 loginCallback = new SmsVerifyTask(this);
    Thread workerThread;

    /** The payment number bound last (kept in the settings), or null when none is bound. */
    public static String getBoundNumber()
    {
        // Reads only the stored settings, not this page's fields, so it works even when no
        // instance exists.
        return AppSettings.isPhoneBound() ? AppSettings.getBoundPhoneNumber() : null;
    }
}
