/*
 * Runs account registration in two modes, by phone number and by user name, and rebuilds the
 * screen with setContentView for each step, so the view fields always point at the current page.
 * The phone path goes through three stages. First, on submit, the number is checked with
 * CheckReaderUserPresenter. Then an SMS verification code is requested, which opens a code page
 * with a 60 second resend countdown. Finally, a register request is sent. The user-name path
 * checks the name, loads a picture code with RegisterTypePresenter, validates the form and
 * registers. The phoneVerifyStatus and usernameVerifyStatus fields, together with
 * restartAfterCheck, let a submit wait for a pending check and start again when it succeeds.
 */
package com.obletec.bplusc.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.CheckReaderUserPresenter;
import com.obletec.bplusc.presenter.CheckUsernamePresenter;
import com.obletec.bplusc.presenter.GetVerifyCodePresenter;
import com.obletec.bplusc.presenter.RegisterPresenter;
import com.obletec.bplusc.presenter.RegisterTypePresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.ReaderUserInfoParser;
import com.obletec.bplusc.presenter.model.ReaderUserInfo;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.EditText4Password;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.LoadingHintViewSmall;
import com.obletec.bplusc.view.RegisterEditTextWithDel;
import com.obletec.bplusc.web.ExternalWebPage;
import com.norvovik.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Acts as its own click, touch and soft-keyboard listener, so the views and the keyboard watcher
 * all report back to this one activity.
 */
public class WLanRegister extends CMActivity implements View.OnTouchListener, View.OnClickListener,
        SoftKeyBoardListener {

    /**
     * Static, so the URL-encoded user name outlives this activity; openSecurityQuestion passes it
     * on as "strUserNameFront".
     */
    public static String encodedUserName;

    /**
     * Static copy of the last plain password submitted by either register path.
     */
    public static String password;

    Context context;

    /**
     * The page now shown. Back handling, setResendVisible and requestSmsVerifyCode all branch on
     * it, so it must be set at the end of each show...Page method.
     */
    RegisterMode registerStep;

    private final String registerType = "5";

    private final String logTag = "WLanRegister";
    
    private final String smsVerifyAction = "getSMSVerifyCode";
    
    private final String registerAction = "register";

    /**
     * When true, handleResultCode returns true without showing any dialog.
     */
    private boolean suppressResult = false;

    /**
     * 1 from onCreate until onDestroy, then 0.
     */
    private int activityState = 0;
    
    private DisplayMetrics displayMetrics;

    // phone register
    RegisterEditTextWithDel phoneEdit = null;

    /**
     * Bound only by showPhoneNumberPage. The view keeps its text after the layout switches to the
     * code page, which is why submitPhoneRegisterRequest can still read the password from it.
     */
    private EditText4Password passwordEdit = null;

    /**
     * Starts as the "PhoneNumber" intent extra. checkPhoneStatus replaces it with the trimmed,
     * normalized field text before verifying.
     */
    String phoneNumber;

    /**
     * Despite its name, this holds the trimmed, normalized password text that startRegister2
     * validates.
     */
    private String encryptedPassword;

    private TextView byUsernameButton = null;

    private TextView protocolLink = null;

    private TextView verifyNumberText = null;

    RegisterEditTextWithDel verifyPhoneEdit = null;

    TextView secondsText = null;

    private TextView tipText1 = null;

    private TextView tipText2 = null;

    TextView regetCodeTip = null;

    /**
     * Trimmed and normalized code from the code page. validateVerificationCode sets it, and
     * submitPhoneRegisterRequest reads it.
     */
    private String verificationCode;

    /**
     * Recreated on each showPhoneNumberPage with mainHandler. requestSmsVerifyCode sends nothing
     * while it is null.
     */
    private GetVerifyCodePresenter phoneCodeRequester;

    /**
     * Drives the resend countdown on the code page. It is cancelled whenever a page is rebuilt so
     * that two timers never run at once.
     */
    private CountDownTimer countDownTimer;

    // Username Register

    RegisterEditTextWithDel usernameEdit = null;

    EditText4Password userPasswordEdit = null;

    RegisterEditTextWithDel verifyCodeEdit = null;

    /**
     * Points at whichever submit button the current layout has: register_button,
     * finish_register_button or immediately_register.
     */
    Button submitButton = null;

    /**
     * Non-null only while a loading dialog is shown; dismissRegisterProgress clears it.
     */
    LoadingDialog progressDialog = null;

    ImageView verifyCodeImage = null;

    private CheckBox agreementCheckBox;

    protected LoadingDialog dialog = null;

    /**
     * Holds the most recently created RegisterPresenter or RegisterTypePresenter; onDestroy
     * releases only the one stored here.
     */
    AbsPresenter presenter = null;

    private KeyboardWatcher helper = null;

    /**
     * Updated by onSoftKeyBoardVisible. hideSoftKeyboardIfShown hides the keyboard only when this
     * is true.
     */
    private boolean softKeyboardVisible = false;

    /**
     * The visibility before the last keyboard change. Together with lastSoftKeyTime it lets a back
     * press that arrives right after the keyboard closed be swallowed.
     */
    boolean prevSoftKeyboardVisible = false;

    protected LoadingHintViewSmall checkingAnim;
    
    /**
     * Phone check state: NOT_VERIFIED until a check starts, VERIFING while one is pending, then
     * VERIFY_SUCCESSED, REGISTED or VERIFY_FAILED from the server reply. checkPhoneStatus decides
     * from it whether registration may proceed.
     */
    VerifyState phoneVerifyStatus = VerifyState.NOT_VERIFIED;

    /**
     * Same states as phoneVerifyStatus for the user-name check, read by checkUsernameStatus.
     */
    VerifyState usernameVerifyStatus = VerifyState.NOT_VERIFIED;

    // The name checkUsernameFromForm last checked: typing the password checks a name once, not per key
    String checkedUsername;

    // Restart the registration once the pending check has finished
    boolean restartAfterCheck = false;

    /**
     * Passed to the reader-user check, the SMS-code request and the phone register presenters, so
     * all phone-path replies arrive through it.
     */
    Handler mainHandler = new MainMessageHandler(this);

    /**
     * Time of the last keyboard show or hide, in milliseconds, used for the 500 ms back-press
     * window.
     */
    private long lastSoftKeyTime = 0;

    /**
     * Registered only after a successful code request. unregisterSmsReceiver tolerates it being
     * unregistered already.
     */
    private BroadcastReceiver smsReceiver = new WLanSmsReceiver(this);

    private TextWatcher passwordWatcher = new PasswordTextWatcher(this);

    /**
     * Given only to the user-name RegisterPresenter.
     */
    private Handler registerHandler = new WLanRegisterHandler(this);

    /**
     * Given only to CheckUsernamePresenter.
     */
    private Handler checkUserHandler = new WLanVerifyHandler(this);

    /**
     * Given to RegisterTypePresenter, which is requested when the user-name page opens and when
     * the code image is tapped.
     */
    private Handler typeHandler = new WLanCaptchaHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, and showInitialPage below
        // calls setContentView, so this line has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        displayMetrics = getResources().getDisplayMetrics();

        context = this;
        startTrackOnEvent("rate_reg_callReg", "");
        activityState = 1;
        // The phone page is always the first page, because showInitialPage branches on this value.
        registerStep = RegisterMode.PHONE_NUMBER_REGISTER;
        phoneNumber = getIntent().getStringExtra("PhoneNumber");
        showInitialPage();
        
        // Registered after the first page exists. It reports keyboard changes to
        // onSoftKeyBoardVisible, which keeps the keyboard flags current.
        helper = new KeyboardWatcher(this);
        helper.register(this, this);
    }

    /**
     * Every reply first resets the UI: it hides the checking animation, re-enables submit and
     * closes the progress dialog. Then arg1 is read as a result code. If what is 0, the method
     * returns false. The codes -1, -2 and 7071 reset the phone status to NOT_VERIFIED and show the
     * network error, so the next submit checks again. Only arg1 == 0 with a ResponseData payload
     * reaches onReaderUserChecked; other codes return true with no further action.
     */
    public boolean onRegisterMessage(Message msg) {
        hidePhoneCheckingAnim();
        if (submitButton != null) {
            submitButton.setEnabled(true);
        }
        dismissRegisterProgress();
        String resultCode = String.valueOf(msg.arg1);
        if (msg.what == 0) {
            return false;
        }
        if (resultCode != null) {
            if (resultCode.equals("-1") 
                    || resultCode.equalsIgnoreCase("-2")
                    || resultCode.equalsIgnoreCase("7071")){
                phoneVerifyStatus = VerifyState.NOT_VERIFIED;
                showErrorDialog(getString(R.string.offline_dialog_title),
                        getString(R.string.network_error_hint));
                return false;
            }
        }
        if (msg.arg1 == 0) {
            ResponseData responseData = (ResponseData) msg.obj;
            if (null != responseData) {
                onReaderUserChecked(responseData);
            } else {
                showErrorDialog(getString(R.string.offline_dialog_title),
                        getString(R.string.network_error_hint));
                return false;
            }
        }
        return true;
    }

    /**
     * 检查手机号码的注册状态
     * 
     * @param responseData
     */
    private void onReaderUserChecked(ResponseData responseData) {
        // Exactly one entry is expected, because requestCheckReaderUser sends a one-number list.
        // Any other size returns and leaves phoneVerifyStatus as it was.
        ReaderUserInfoParser parser = new ReaderUserInfoParser();
        ArrayList<ReaderUserInfo> readerUserInfoList = parser.parse(responseData);
        if (1 != readerUserInfoList.size()) {
            return;
        }
        ReaderUserInfo userInfo = readerUserInfoList.get(0);
        String status = userInfo.getStatus();
        Logger.info(logTag, "Check reader user " + userInfo.getMsisdn() + " " + status);

        if (status.equals("0")) {
            // User can use this phone number.
            phoneVerifyStatus = VerifyState.VERIFY_SUCCESSED;
            // A submit that arrived while the check was pending set restartAfterCheck. The flag is
            // cleared before startRegister2 runs again, so the restart happens only once.
            if (restartAfterCheck) {
                Logger.info(logTag, "Auto Start Regist Again");
                restartAfterCheck = false;
                startRegister2();
            }
        } else if (status.equals("1") || status.equals("2")) {
            // This phone number has been used.
            phoneVerifyStatus = VerifyState.REGISTED;
            showPhoneRegisteredDialog();
        } else {
            // Wrong phone number input.
            phoneVerifyStatus = VerifyState.VERIFY_FAILED;
            showErrorDialog(getString(R.string.title_wrong_phonenumber),
                    getString(R.string.register_wrong_number));
        }
    }

    /**
     * Dispatches a server result by request method. Method 33 goes to handleVerifyCodeResult and
     * method 104 to handleRegisterResultCode. Method 0, or suppressResult, returns true with no
     * UI. A null result or the codes -1, -2 and 7071 show the network error and return false
     * before the switch. For example, method 104 with "7110" shows the wrong-code dialog and
     * returns true.
     */
    public boolean handleResultCode(String resultCode, int method) {
        if (method == 0 || suppressResult) {
            return true;
        }
        if (resultCode == null
                || resultCode.equals("-1")
                || resultCode.equalsIgnoreCase("-2")
                || resultCode.equalsIgnoreCase("7071")){
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            return false;
        }
        switch (method) {
            case 33:

                handleVerifyCodeResult(resultCode);
                break;

            case 104:
                handleRegisterResultCode(resultCode);
                break;

            default:
        }
        return true;
    }
    
    public void registerSmsReceiver() {
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // 1000 is IntentFilter.SYSTEM_HIGH_PRIORITY, which places this receiver early in the
        // ordered SMS broadcast.
        filter.setPriority(1000);
        registerReceiver(smsReceiver, filter);
    }
    
    private void handleVerifyCodeResult(String resultCode ) {
        if (resultCode.equalsIgnoreCase("0")) {
            // The receiver is registered before the code page appears, so a message that arrives
            // during the countdown is delivered.
            registerSmsReceiver();
            showVerificationCodePage();
        } else if (resultCode.equalsIgnoreCase("2010")) {
            // 手机号码有误
            showErrorDialog(getString(R.string.title_wrong_phonenumber),
                    getString(R.string.invalid_phonenumber));
        } else if (resultCode.equalsIgnoreCase("7188")) {
            // setResendVisible(false) hides the countdown text and shows the resend link. It does
            // nothing unless the code page is shown.
            setResendVisible(false);
             // 手机验证码发送失败
            showErrorDialog(getString(R.string.default_title_text),
                    getString(R.string.get_verify_code_failed));
        } else if (resultCode.equalsIgnoreCase("7124")) {
            // 获取验证码次数已达上限
            setResendVisible(false);
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.getverifycode_limit));
        } else if (resultCode.equalsIgnoreCase("7072")){
            // 已注册
            showPhoneRegisteredDialog();
        } else {
            showErrorDialog(getString(R.string.default_title_text),
                    AppConfig.getServerResponseMessage(resultCode));
        }
    }

    private void handleRegisterResultCode(String resultCode) {
        // On success the keyboard is hidden before finish(), so it does not stay up over the next
        // screen.
        if (resultCode.equalsIgnoreCase("0")) {
            // 注册成功
            Toast.makeText(this, R.string.register_success_info,
                    Toast.LENGTH_LONG).show();
            hideSoftKeyboardIfShown();
            finish();
        } else if (resultCode.equalsIgnoreCase("7110")) {
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.register_wrong_code));
        } else if (resultCode.equalsIgnoreCase("2010")) {
            showErrorDialog(getString(R.string.title_wrong_phonenumber),
                    getString(R.string.register_wrong_number));
        } else if (resultCode.equalsIgnoreCase("7124")) {
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.getverifycode_limit));
            // Rebuilds the code page, which also restarts the 60 second countdown.
            showVerificationCodePage();
        } else {
            showErrorDialog(getString(R.string.default_title_text),
                    AppConfig.getServerResponseMessage(resultCode));
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.info("WLanRegister", "onDestroy");
        registerStep = RegisterMode.NONE;
        // Views and handlers are dropped so that nothing keeps the destroyed activity reachable.
        usernameEdit = null;
        userPasswordEdit = null;
        verifyCodeEdit = null;
        submitButton = null;
        progressDialog = null;
        if (verifyCodeImage != null) {
            verifyCodeImage.setBackgroundDrawable(null);
            verifyCodeImage = null;
        }
        agreementCheckBox = null;
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        mainHandler = null;
        registerHandler = null;
        checkUserHandler = null;
        typeHandler = null;
        // This must run before smsReceiver is nulled, because it unregisters that object.
        unregisterSmsReceiver();
        smsReceiver = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // passwordEdit is dereferenced without a null check, so it relies on showPhoneNumberPage
        // having run, which onCreate always does.
        passwordEdit.setOnFocusChangeListener(null);
        activityState = 0;
    }
    
    /**
     * Android throws IllegalArgumentException when the receiver is not registered. That exception
     * is logged so callers can unregister without tracking whether a code request succeeded.
     */
    private void unregisterSmsReceiver() {
        try {
            unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            Logger.debug(logTag, e.toString());
        }
    }

    // 显示注册页面
    private void showInitialPage() {
        setTitleBarText(getString(R.string.user_register));
        
        // registerStep is always PHONE_NUMBER_REGISTER when onCreate calls this, so the phone page
        // is shown there.
        if (registerStep == RegisterMode.USER_NAME_REGISTER) {
            showUsernameRegisterPage();
        } else {
            showPhoneNumberPage();
        }
    }

    //用户名注册绑定事件
    private void bindListeners() {
        usernameEdit.setOnTouchListener(this);
        userPasswordEdit.setOnTouchListener(this);
        userPasswordEdit.setPressed(false);
        verifyCodeEdit.setOnTouchListener(this);
        submitButton.setOnClickListener(this);
        verifyCodeImage.setOnClickListener(this);
        protocolLink.setOnClickListener(this);
    }
    
    // 显示手机注册页面
    private void showPhoneNumberPage() {
        // Each visit rebuilds the page from its layout, and the old views are discarded.
        hideSoftKeyboardIfShown();
        setContentView(R.layout.phone_number_register);
        phoneEdit = (RegisterEditTextWithDel) findViewById(R.id.register_phonenumber);
        phoneEdit.setDrawables(null, null, null, null);
        checkingAnim = (LoadingHintViewSmall) findViewById(R.id.checking_phonenumber_anim);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        phoneEdit.setOnFocusChangeListener(new PhoneFocusListener(this));
        // When the intent supplied a number, it is pre-filled and focused.
        if (phoneNumber != null && !phoneNumber.equals("")) {
            phoneEdit.setText(phoneNumber);
            phoneEdit.requestFocus();
        }
        passwordEdit = (EditText4Password) findViewById(R.id.register_password);
        passwordEdit.setOnFocusChangeListener(new PhonePasswordFocusListener(this));
        passwordEdit.setDrawablesScaled(null, null, getResources().getDrawable(R.drawable.icon_password_hide), null, true);
        byUsernameButton = (TextView)findViewById(R.id.register_by_username_button);
        submitButton = (Button)findViewById(R.id.register_button);
        agreementCheckBox = (CheckBox)findViewById(R.id.agreement_checkbox);
        protocolLink = (TextView) findViewById(R.id.register_protocol_content);
        submitButton.setOnClickListener(this);
        byUsernameButton.setOnClickListener(this);
        protocolLink.setOnClickListener(this);
        
        phoneCodeRequester = new GetVerifyCodePresenter(context, mainHandler);
        
        // Coming back from the code page stops its countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        
        registerStep = RegisterMode.PHONE_NUMBER_REGISTER;
    }

    /**
     * Hides the keyboard using the window token of the given view.
     */
    private void hideKeyboard(View view) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * 手机号码注册
     */

    final void startPhoneVerify() {
        // phoneNumber must be non-null here; checkPhoneStatus assigns it just before calling. An
        // empty number does nothing.
        if (!phoneNumber.equals("")) {
            // 验证号码
            if (validatePhoneNumber()) {
                showPhoneCheckingAnim();
                requestCheckReaderUser();
            }
        }
    }

    /**
     * Marks the state VERIFING before the request is sent, so a submit during the check waits
     * instead of sending twice. For example, "12345678901" (11 characters) passes, while
     * "1234567890" fails with the wrong-number dialog and VERIFY_FAILED.
     */
    public boolean validatePhoneNumber() {
        boolean result = true;
        if (phoneNumber == null || !isPhoneNumberValid(phoneNumber)) {
            // error dialog inform user invalid phone, and set registStatus
            showErrorDialog(getString(R.string.title_wrong_phonenumber),
                    getString(R.string.register_wrong_number));
            phoneVerifyStatus = VerifyState.VERIFY_FAILED;
            result = false;
        } else {
            phoneVerifyStatus = VerifyState.VERIFING;
        }
        return result;
    }
    
    private void showPhoneCheckingAnim() {
        // The field is locked while a check is pending, so the number being checked cannot change
        // under it.
        phoneEdit.lock();
        checkingAnim.setVisibility(View.VISIBLE);
        if (!checkingAnim.isRunning()) {
            checkingAnim.startLoading();
        }
    }

    private void hidePhoneCheckingAnim() {
        checkingAnim.setVisibility(View.GONE);
        if (checkingAnim.isRunning()) {
            checkingAnim.stopLoading();
        }
        // Unlocks the field again. onRegisterMessage calls this on every reply.
        phoneEdit.unlock();
    }
    
    private void showUsernameCheckingAnim() {
        usernameEdit.lock();
        checkingAnim.setVisibility(View.VISIBLE);
        if (!checkingAnim.isRunning()) {
            checkingAnim.startLoading();
        }
    }

    final void hideUsernameCheckingAnim() {
        checkingAnim.setVisibility(View.GONE);
        if (checkingAnim.isRunning()) {
            checkingAnim.stopLoading();
        }
        usernameEdit.unlock();
    }

    /**
     * Going back to NOT_VERIFIED makes the next submit check the phone number again.
     */
    public void resetPhoneVerifyStatus() {
        phoneVerifyStatus = VerifyState.NOT_VERIFIED;
    }

    public void resetUsernameVerifyStatus() {
        usernameVerifyStatus = VerifyState.NOT_VERIFIED;
    }

    private void requestCheckReaderUser() {
        hideSoftKeyboardIfShown();
        // Offline means no reply will arrive to undo the VERIFING state and the animation, so both
        // are reset here.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            phoneVerifyStatus = VerifyState.NOT_VERIFIED;
            hidePhoneCheckingAnim();
            return;
        }
        ArrayList<String> msisdnList = new ArrayList<String>();
        msisdnList.add(phoneNumber);

        Bundle bundle = new Bundle();
        CheckReaderUserPresenter requester = new CheckReaderUserPresenter(context,
                mainHandler);
        bundle.putStringArrayList("msisdnList", msisdnList);
        requester.sendRequestWithBundle(bundle);
    }

    /**
     * 输入验证码页面
     */
    private void showVerificationCodePage() {
        hideSoftKeyboardIfShown();
        setContentView(R.layout.verification_code_input);
        verifyNumberText = (TextView)findViewById(R.id.verify_number);
        verifyPhoneEdit = (RegisterEditTextWithDel) findViewById(R.id.register_phonenumber);
        verifyPhoneEdit.setDrawables(null, null, null, null);
        // The clear/delete drawables were removed above, so padding is applied on both sides
        // directly.
        int paddingValue = (int) (getResources().getDimensionPixelSize(R.dimen.login_EditText_padding));
        verifyPhoneEdit.setPadding(paddingValue, 0, paddingValue, 0);
        secondsText = (TextView)findViewById(R.id.receive_tip_seconds);
        tipText1 = (TextView)findViewById(R.id.receive_tip_text1);
        tipText2 = (TextView)findViewById(R.id.receive_tip_text2);
        regetCodeTip = (TextView)findViewById(R.id.reget_code_tip);
        String verifyPhoneNumber = "+86 " + phoneNumber;
        verifyNumberText.setText(verifyPhoneNumber);
        // Starts the displayed count at 60 to match the 60000 ms timer below, which ticks every
        // 1000 ms.
        secondsText.setText(String.valueOf(60));
        submitButton = (Button)findViewById(R.id.finish_register_button);
        submitButton.setOnClickListener(this);
        regetCodeTip.setVisibility(View.GONE);
        regetCodeTip.setOnClickListener(this);
        regetCodeTip.setClickable(true);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The old timer is cancelled first so that two countdowns never update the same views.
        countDownTimer = new ResendCountDown(this, 60000, 1000).start();
        registerStep = RegisterMode.VERIFICATION_CODE;
    }


    private void showUsernameRegisterPage() {
        hideSoftKeyboardIfShown();
        setContentView(R.layout.wlan_register);
        usernameEdit = (RegisterEditTextWithDel) findViewById(R.id.register_username);
        usernameEdit.setDrawables(null, null, null, null);
        usernameEdit.addTextChangedListener(new UsernameTextWatcher(this));
        // This page reuses the checking-animation id, so checkingAnim is rebound to this layout's
        // view.
        checkingAnim = (LoadingHintViewSmall) findViewById(R.id.checking_phonenumber_anim);
        verifyCodeEdit = (RegisterEditTextWithDel) findViewById(R.id.register_verification_code_edittext);
        verifyCodeEdit.setDrawables(null, null, null, null);
        verifyCodeEdit.setOnFocusChangeListener(new VerifyCodeFocusListener(this));
        verifyCodeImage = (ImageView) findViewById(R.id.verification_code_imageview);
        userPasswordEdit = (EditText4Password)findViewById(R.id.register_password);
        userPasswordEdit.setDrawablesScaled(null, null, getResources().
                getDrawable(R.drawable.icon_password_hide), null, true);
        userPasswordEdit.addTextChangedListener(passwordWatcher);
        userPasswordEdit.setOnFocusChangeListener(new UsernamePasswordFocusListener(this));
        agreementCheckBox = (CheckBox)findViewById(R.id.agreement_checkbox);
        protocolLink = (TextView) findViewById(R.id.register_protocol_content);
        submitButton = (Button)findViewById(R.id.immediately_register);
        // Fires right away to load the picture code. The result comes back through typeHandler.
        requestRegisterType();
        submitButton.setVisibility(View.VISIBLE);
        usernameEdit.setText("");
        usernameEdit.setFocusable(true);
        userPasswordEdit.setText("");
        verifyCodeEdit.setText("");
        verifyCodeImage.setBackgroundResource(R.drawable.verification_code_refresh);
        registerStep = RegisterMode.USER_NAME_REGISTER;
        bindListeners();
    }

    /**
     * Skips empty input and the name already checked, so focus changes and typing do not repeat
     * the same request.
     */
    final void checkUsernameFromForm() {
        String username = usernameEdit.getText().toString().trim();
        if (!username.equals("") && !username.equals(checkedUsername)) {
            checkedUsername = username;
            checkUsernameAvailable(username);
        }
    }

    /**
     * The user name is URL-encoded as UTF-8 for the msisdn header. Java guarantees UTF-8, so the
     * catch never runs in practice. Submit stays disabled and the progress dialog shows until a
     * reply is handled.
     */
    final void submitUsernameRegister() {
        String userName = usernameEdit.getText().toString().trim();
        String passWord = userPasswordEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();

        try {
            encodedUserName = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        password = passWord;
        String encryptPassword = LoginModel.getInstance(this).encryptPassword(password);
        Bundle bundle = new Bundle();
        bundle.putBoolean("includeResponse", true);
        bundle.putString("password", encryptPassword);
        bundle.putString("verifyCode", verifyCode);
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-obletec-msisdn", encodedUserName);
        bundle.putSerializable("headers", headerMap);
        presenter = new RegisterPresenter(this, registerHandler);
        presenter.sendRequestWithBundle(bundle);
        submitButton.setEnabled(false);
        showRegisterProgress();
    }

    /**
     * Checks run in this order: name status, non-empty password, password of at least 6
     * characters, non-empty picture code, agreement checked, network available. The first failure
     * shows its message and returns false. For example, the password "abc12" (5 characters) stops
     * at the length check.
     */
    final boolean validateUsernameForm() {
        if (!checkUsernameStatus()) {
            // The name check is still pending and will restart registration, so the form is
            // disabled and the progress dialog stands in until then.
            if (restartAfterCheck) {
                submitButton.setEnabled(false);
                showRegisterProgress();
            }
            return false;
        }

        String passWord = userPasswordEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        if (passWord != null && !"".equalsIgnoreCase(passWord)) {
            if (passWord.length() < 6) {
                showErrorDialog(getString(R.string.default_title_text),
                        getString(R.string.wlan_error_message_password_length_less_than_six));
                userPasswordEdit.setFocusable(true);
            } else {

                if (verifyCode != null && !"".equalsIgnoreCase(verifyCode)) {
                    if (!agreementCheckBox.isChecked()) {
                        showErrorDialog(getString(R.string.default_title_text),
                                getString(R.string.register_agreement_text_hint));
                        usernameEdit.setFocusable(true);
                    } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                        Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
                    } else {
                        return true;
                    }
                } else {
                    showErrorDialog(getString(R.string.default_title_text),
                            getString(R.string.server_response_7110));
                    verifyCodeEdit.setFocusable(true);
                }
            }
        } else {
            showErrorDialog(getString(R.string.default_title_text),
                    getString(R.string.wlan_error_message_empty_password));

            userPasswordEdit.setFocusable(true);
        }
        return false;
    }


    /**
     * Phone submit path. It proceeds only when checkPhoneStatus reports a verified number.
     * Otherwise that method has shown an error or started a check that will call this again. The
     * password must pass validatePassword and the agreement must be checked before the SMS code is
     * requested.
     */
    private void startRegister2() {
        Logger.info(logTag, "startRegister");
        if (!checkPhoneStatus()) {
            return;
        }
         // Start registration process.
        encryptedPassword = passwordEdit.getText().toString().trim();
        encryptedPassword = StringUtils.normalize(encryptedPassword);
        Logger.info(logTag, "startRegister() strPassword entered");
        if (validatePassword(encryptedPassword)) {
            if (agreementCheckBox.isChecked()) {
                requestAction(smsVerifyAction);
            } else {
                showErrorDialog(getString(R.string.default_title_text),
                        getString(R.string.register_agreement_text_hint));
            }
       }
    }

    /**
     * Only VERIFY_SUCCESSED lets registration go on. VERIFING, and NOT_VERIFIED with a non-empty
     * number, set restartAfterCheck so that onReaderUserChecked restarts startRegister2 when the
     * check passes.
     */
    private boolean checkPhoneStatus() {
        Logger.info(logTag, "CheckPhoneNumberStatus = " + phoneVerifyStatus);
        switch (phoneVerifyStatus) {
            case VERIFY_SUCCESSED:
                return true;
            case VERIFING:
                restartAfterCheck = true;
                return false;
            case NOT_VERIFIED:
                phoneNumber = phoneEdit.getText().toString().trim();
                phoneNumber = StringUtils.normalize(phoneNumber);
                if (phoneNumber.equals("")) {
                    showErrorDialog(getString(R.string.title_wrong_phonenumber),
                            getString(R.string.register_number_hint));
                    return false;
                }
                Logger.info(logTag, "Waiting for checkReaderUser result then restart startRegsiter");
                // The flag is set before startPhoneVerify. If validation fails there, the status
                // becomes VERIFY_FAILED and the flag is simply left set.
                restartAfterCheck = true;

                // To check the phone number
                startPhoneVerify();
                return false;
            case VERIFY_FAILED:
                showErrorDialog(getString(R.string.title_wrong_phonenumber),
                        getString(R.string.register_wrong_number));
                phoneEdit.requestFocus();
                return false;
            case REGISTED:
                showPhoneRegisteredDialog();
                phoneEdit.requestFocus();
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Mirrors checkPhoneStatus for the user name. For NOT_VERIFIED, a restart is armed only when
     * checkUsernameAvailable actually sent a request. It must be set after that call, because
     * checkUsernameAvailable clears the flag.
     */
    private boolean checkUsernameStatus() {
        Logger.info(logTag, "CheckUsernameStatus = " + usernameVerifyStatus);
        switch (usernameVerifyStatus) {
            case VERIFY_SUCCESSED:
                return true;
            case VERIFING:
                restartAfterCheck = true;
                return false;
            case NOT_VERIFIED:
                if (checkUsernameAvailable(usernameEdit.getText().toString().trim())) {
                    restartAfterCheck = true;
                }
                return false;
            case VERIFY_FAILED:
                showErrorDialog(getString(R.string.default_title_text),
                        getString(R.string.register_username_text_wrong));
                usernameEdit.requestFocus();
                return false;
            case REGISTED:
                showUsernameRegisteredDialog();
                usernameEdit.requestFocus();
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Drops the current receiver before asking again. handleVerifyCodeResult registers it anew
     * when the next request succeeds.
     */
    private void resendVerifyCode() {
        unregisterSmsReceiver();
        requestAction(smsVerifyAction);
    }
    
    void setResendVisible(boolean isVisible) {
        // The countdown and resend views exist only in the code layout, so other pages are
        // ignored.
        if (registerStep!= RegisterMode.VERIFICATION_CODE) {
            return;
        }
        if (isVisible) {
            secondsText.setVisibility(View.VISIBLE);
            secondsText.setText(String.valueOf(60));
            tipText1.setVisibility(View.VISIBLE);
            tipText2.setVisibility(View.VISIBLE);
            regetCodeTip.setVisibility(View.GONE);
        } else {
            secondsText.setVisibility(View.GONE);
            tipText1.setVisibility(View.GONE);
            tipText2.setVisibility(View.GONE);
            regetCodeTip.setVisibility(View.VISIBLE);
        }
    }
    
    private void submitPhoneRegister() {
        Logger.info(logTag, "registPhoneNumber");
        unregisterSmsReceiver();
        // CountDownTimer.cancel() does not run onFinish, so it is called directly to put the timer
        // UI in its finished state.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        if (validateVerificationCode()) {
            requestAction(registerAction);
        }
    }

    private boolean validateVerificationCode() {
        verificationCode = verifyPhoneEdit.getText().toString().trim();
        verificationCode = StringUtils.normalize(verificationCode);
        Logger.info(logTag, "registPhoneNumber() strVerificationCode entered");
        // Example: "12345" (5 characters) fails the length check below, while any 6-character
        // entry passes to the register request.
        if (verificationCode == null || verificationCode.equals("")) {
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.verify_code_hint));
            return false;
        }
        if (verificationCode.length() != 6) {
            showErrorDialog(getString(R.string.titile_wrong_code),
                    getString(R.string.register_wrong_code));
            return false;
        }
        return true;
    }
    
    private void requestAction(String action) {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            return;
        }
        // getCurrentFocus() may return null. The catch swallows that so the request still goes out
        // with the keyboard untouched.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        // Each action string maps to exactly one request; an unknown action sends nothing.
        if (action.equalsIgnoreCase(smsVerifyAction)) {
            requestSmsVerifyCode();
        }
        if (action.equalsIgnoreCase(registerAction)) {
            submitPhoneRegisterRequest();
        }
    }
    
    private void requestSmsVerifyCode() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            return;
        }
        Bundle bundle = new Bundle();
        // Requests code type "7" for the entered phone number.
        bundle.putString("payMsisdn", phoneNumber);
        bundle.putString("verifyCodeType", "7");
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-obletec-msisdn", phoneNumber);
        bundle.putSerializable("hesders", headerMap);
        Logger.info(logTag, "payMsisdn: " + phoneNumber + ", verifyCodeType: 7, x-obletec-msisdn: "
                + LoginModel.getEncodedMsisdn());
        if (phoneCodeRequester != null) {
            phoneCodeRequester.sendRequestWithBundle(bundle);
            // Resets the countdown text to 60 on the code page. On the phone page setResendVisible
            // returns early.
            setResendVisible(true);
            // Disables the control that triggered the request: the submit button on the phone
            // page, or the resend link on the code page.
            if (registerStep == RegisterMode.PHONE_NUMBER_REGISTER) {
                submitButton.setEnabled(false);
            } else {
                regetCodeTip.setEnabled(false);
            }
            showRegisterProgress();
        }
    }
    
    private void submitPhoneRegisterRequest() {
        String passWord = passwordEdit.getText().toString().trim();
        // verificationCode was just validated by validateVerificationCode, so this branch is
        // normally not reached.
        if (verificationCode == null || "".equalsIgnoreCase(verificationCode)) {
            verifyCodeEdit.setFocusable(true);
            return;
        }
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
            return;
        }
        password = passWord;
        String encryptPassword = LoginModel.getInstance(this).encryptPassword(passWord);
        Bundle bundle = new Bundle();
        bundle.putBoolean("includeResponse", true);
        bundle.putString("password", encryptPassword);
        bundle.putString("verifyCode", verificationCode);
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-obletec-msisdn", phoneNumber);
        bundle.putSerializable("headers", headerMap);
        // Uses mainHandler, so the register reply comes back through the same handler as the other
        // phone requests.
        presenter = new RegisterPresenter(context, mainHandler);
        presenter.sendRequestWithBundle(bundle);
        submitButton.setEnabled(false);
        showRegisterProgress();
    }
    
    /**
     * Returns true only when a check request was actually sent; empty input, a bad format or no
     * network return false. It clears restartAfterCheck, so callers that want a restart set it
     * after this returns.
     */
    final boolean checkUsernameAvailable(String userName) {
        if (userName == null || "".equals(userName)) {
            showErrorDialog(getString(R.string.default_title_text),
                    getString(R.string.register_name_null));
            usernameEdit.setFocusable(true);
            return false;
        }
        if (!validateUsernameFormat(userName)) {
            usernameEdit.setFocusable(true);
            return false;
        }
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this, AppConfig
                    .getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("accountName", userName);
        CheckUsernamePresenter checkUsernamePresenter = new CheckUsernamePresenter(this,
                checkUserHandler);
        checkUsernamePresenter.sendRequestWithBundle(bundle);
        showUsernameCheckingAnim();
        restartAfterCheck = false;
        return true;
    }

    /**
     * Returns whether the request was sent. onVerifyImageClick shows the progress dialog only
     * then.
     */
    final boolean requestRegisterType() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            showErrorDialog(getString(R.string.offline_dialog_title),
                    getString(R.string.network_error_hint));
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", "5");
        bundle.putString("accountName", "");
        presenter = new RegisterTypePresenter(this, typeHandler);
        presenter.sendRequestWithBundle(bundle);
        return true;
    }
    
    /**
     * Example: "abcd" fails the length check; "12345" is all digits and gets the digits-only
     * error; "ab_c1" matches the allowed set of CJK ideographs U+4E00 to U+9FA5, word characters,
     * ".", "_" and "@", and passes; "ab c1" has a space and gets the format error.
     */
    private boolean validateUsernameFormat(String userName) {
        if (userName.length() < 5) {
            showErrorDialog(getString(R.string.default_title_text),
                    getString(R.string.register_username_counterror));
            Logger.info(logTag, Logger.getStackTrace(new Throwable()));
        } else if (Pattern.compile("[0-9]*").matcher(userName).matches()) {
            showErrorDialog(getString(R.string.default_title_text),
                    getString(R.string.register_username_numbererror));
        } else if (Pattern.compile("[\\u4E00-\\u9FA5\\w._@]*").matcher(userName).matches()) {
            return true;
        } else {
            showErrorDialog(getString(R.string.default_title_text),
                    getString(R.string.register_username_text_wrong));
        }
        return false;
    }

    private boolean isPhoneNumberValid(String phoneNumber) {
        // Only the length is checked; "12345678901" (11 characters) passes.
        return phoneNumber.length() >= 11;
    }

    private boolean validatePassword(String strPassword) {
        // An empty password and a password shorter than 6 characters get separate messages, and
        // both move focus to the password field.
        if (StringUtils.isEmpty(strPassword)) {
            showErrorDialog(getString(R.string.title_wrong_password),
                    getString(R.string.wlan_error_message_empty_password));
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
        } else if (strPassword.length() < 6) {
            showErrorDialog(getString(R.string.title_wrong_password),
                    getString(R.string.password_length_invalid));
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    private void showRegisterProgress() {
        Logger.info(logTag, "showRegisterProgressDialog");
        hideSoftKeyboardIfShown();
        // A fresh dialog is created on each call, and progressDialog keeps only the latest one.
        progressDialog = new LoadingDialog(this, false);
        progressDialog.setCallback(new ProgressDialogCancelListener(this));
        progressDialog.showDialog();
    }
    
    final void dismissRegisterProgress() {
        Logger.info(logTag, "dismissRegisterProgressDialog");
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the touched field go on with its normal touch handling.
        return false;
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Routes clicks by view id. The ids come from whichever layout is current, so only the
        // cases for the shown page can fire.
        switch (v.getId()) {
        case R.id.register_protocol_content:
            // Opens the service agreement page in ExternalWebPage.
            intent = new Intent(this,ExternalWebPage.class);
            intent.putExtra("LOADING_URL_TAG", "http://wap.reader.example/rbc/p/yhfwxy.jsp?vt=3");
            startActivity(intent);
            break;
        case R.id.register_button:
            startRegister2();
            break;
        case R.id.register_by_username_button:
            showUsernameRegisterPage();
            break;
        case R.id.reget_code_tip:
            resendVerifyCode();
            break;
        case R.id.finish_register_button:
            submitPhoneRegister();
            break;
        case R.id.verification_code_imageview:
            onVerifyImageClick();
            break;
        case R.id.immediately_register:
            if (validateUsernameForm()) {
                submitUsernameRegister();
            }
            break;
        default:
            break;
        }
    }
    
    private void onVerifyImageClick() {
        hideSoftKeyboardIfShown();
        if (requestRegisterType()) {
            showRegisterProgress();
        }
    }

    /**
     * 跳转到设置密保问题页
     */

    final void openSecurityQuestion() {
        // Passes the plain user name and password, plus the encoded name saved by
        // submitUsernameRegister, to the security question screen with request code 0.
        String strUsername = usernameEdit.getText().toString().trim();
        String strPassWord = userPasswordEdit.getText().toString().trim();
        Intent intent = new Intent(context, MySpaceSetSecurityQuestionActivity.class);
        intent.putExtra("Username", strUsername);
        intent.putExtra("strPassWord", strPassWord);
        intent.putExtra("strUserNameFront", encodedUserName);
        startActivityForResult(intent, 0);
    }
    
    /**
     * 通过Back按键，返回上一个手机注册界面
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If back is pressed on softkeyboard, hide keyboard. If back is pressed 
        // on window, show previous register page or finish current activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both the down and up events of back are consumed, but only the up event acts, so one
            // press moves back only one page.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // If the press only closed the keyboard, or came within the 500 ms window after it
                // closed, the page stays.
                if (!hideSoftKeyboardIfShown()) {
                    // Normal press on back, show previous page or finish activity.
                    switch (registerStep) {
                    case USER_NAME_REGISTER:
                        showPhoneNumberPage();
                        break;
                    case VERIFICATION_CODE:
                        showPhoneNumberPage();
                        break;
                    default:
                        finish();
                        break;
                    }
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    
    /**
     * Returns true when this press should count as closing the keyboard. If the keyboard is up,
     * focus is cleared and the keyboard is hidden. If it has just been hidden, with
     * prevSoftKeyboardVisible true and the change under 500 ms ago, the press is swallowed once.
     * For example, a back press 300 ms after the keyboard closed returns true and clears the
     * previous flag, so the next press navigates.
     */
    final boolean hideSoftKeyboardIfShown() {
        Logger.debug("softStatus", "pre:" + prevSoftKeyboardVisible + ", current:" + softKeyboardVisible);
        
        if (softKeyboardVisible) {
            // Keyboard is visible now, hide it
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                Logger.info(logTag, "Current focus is " + focusedView);
                focusedView.clearFocus();
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            softKeyboardVisible = false;
            return true;
        } else {
            if (prevSoftKeyboardVisible) {
                // Ignore the event for double back key pressed.
                long divideTime = System.currentTimeMillis() - lastSoftKeyTime;
                Logger.debug("divideTime", "" + divideTime);
                if (divideTime < 500) {
                    prevSoftKeyboardVisible = false;
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Title-bar back follows the same page mapping as the back key. Only the phone page falls
     * through to the default behavior.
     */
    @Override
    public void onBackClickListener() {
        hideSoftKeyboardIfShown();
        switch (registerStep) {
        case USER_NAME_REGISTER:
            showPhoneNumberPage();
            break;
        case VERIFICATION_CODE:
            showPhoneNumberPage();
            break;
        default:
            super.onBackClickListener();
            break;
        }
    }

    @Override
    public void onSoftKeyBoardVisible(boolean isPop) {
        Logger.info("WLanRegister", "onSoftKeyBoardVisible = " + isPop);
        // Records when the keyboard changed and what it was before; hideSoftKeyboardIfShown relies
        // on both.
        lastSoftKeyTime = System.currentTimeMillis();
        prevSoftKeyboardVisible = softKeyboardVisible;
        softKeyboardVisible = isPop;
    }
    
    /**
     * Single-button dialog; ConfirmDialogListener handles the OK press. The keyboard is hidden
     * first so it does not cover the dialog.
     */
    public void showErrorDialog(String title, String message) {
        hideSoftKeyboardIfShown();

        ReaderDialog errorDlg = new ReaderDialog(context, 0, 0);
        errorDlg.setTitle(title);
        errorDlg.setMessage(message);
        errorDlg.setMessageLineSpacing(0.f, 1.25f);

        int padding = (int) context.getResources().getDimension(
                R.dimen.cmreader_dialog_text_padding);
        errorDlg.setMessagePadding(padding, padding, padding, padding);
        errorDlg.setOkButton(R.string.button_confirm,
                new ConfirmDialogListener(this, errorDlg));
        errorDlg.show();
    }

    /**
     * Two-button dialog: reset password, or go to login.
     */
    public void showPhoneRegisteredDialog() {
        hideSoftKeyboardIfShown();

        ReaderDialog errorDlg = new ReaderDialog(context, 0, 2);
        errorDlg.setTitle(getString(R.string.title_phone_registed));
        errorDlg.setMessage(getString(R.string.phonenumber_was_registed));
        errorDlg.setMessageLineSpacing(0.f, 1.25f);

        int padding = (int) context.getResources().getDimension(
                R.dimen.cmreader_dialog_text_padding);
        errorDlg.setMessagePadding(padding, padding, padding, padding);
        errorDlg.setOkButton(R.string.button_reset_password,
                new PhoneResetPasswordListener(this, errorDlg));
        errorDlg.setCancelButton(R.string.landing, new PhoneLandingListener(
                this, errorDlg));
        errorDlg.show();
    }

    /**
     * Same two buttons as the phone dialog, but wired to the user-name listeners.
     */
    public void showUsernameRegisteredDialog() {
        hideSoftKeyboardIfShown();

        ReaderDialog errorDlg = new ReaderDialog(context, 0, 2);
        errorDlg.setTitle(getString(R.string.default_title_text));
        errorDlg.setMessage(getString(R.string.register_response_7072));
        errorDlg.setMessageLineSpacing(0.f, 1.25f);

        int padding = (int) context.getResources().getDimension(
                R.dimen.cmreader_dialog_text_padding);
        errorDlg.setMessagePadding(padding, padding, padding, padding);
        errorDlg.setOkButton(R.string.button_reset_password,
                new UsernameResetPasswordListener(this, errorDlg));

        errorDlg.setCancelButton(R.string.landing, new UsernameLandingListener(
                this, errorDlg));
        errorDlg.show();
    }

}
