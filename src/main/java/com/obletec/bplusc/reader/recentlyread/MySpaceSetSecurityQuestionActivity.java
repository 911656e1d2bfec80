/*
 * Lets the user pick one of five security questions and submit an answer. onCreate reads the
 * username and password extras: without a username the question list is requested through
 * QuestionPresenter, and with one a registration result panel shows those values. The picker is a
 * PopupWindow that showQuestionDialog either closes or rebuilds, and that Back and touches on the
 * activity also close. submitAnswer sends the encoded question and answer through AnswerPresenter,
 * and both presenters reply to the shared handler. Keyboard visibility reported by KeyboardWatcher
 * feeds hideSoftInputIfShown, so Back first closes the picker, then the keyboard, and only then
 * leaves.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AnswerPresenter;
import com.obletec.bplusc.presenter.QuestionPresenter;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.CMTitleBar;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.NewEditTextWithDel;
import com.norvovik.client.R;

import java.util.HashMap;

/**
 * 我的空间设置保护问题界面
 *
 */
public class MySpaceSetSecurityQuestionActivity extends CMActivity implements SoftKeyboardListener{
    /**
     * Set in onCreate and cleared in onDestroy; showConfirmDialog builds its dialog on it.
     */
    private static MySpaceSetSecurityQuestionActivity activeInstance;
    private RelativeLayout question1Layout;
    private RelativeLayout question2Layout;
    private RelativeLayout question3Layout;
    private RelativeLayout question4Layout;
    private RelativeLayout question5Layout;
    private LinearLayout dialogQuestionLayout;
    private KeyboardWatcher keyboardWatcher = null;
    /*
     * 得到选择问题的视图，显示单个问题的内容
     */
    private LinearLayout questionSelectLayout;
    
    /**
     * setSecurityLayout 补充查询问题报错layout
     */
    LinearLayout setSecurityLayout;
    /**
     * Null when no picker exists; every close path here dismisses and then nulls it, which
     * showQuestionDialog relies on to decide whether to build a new one.
     */
    PopupWindow questionPopup;
    TextView dialogTitleView;
    // 显示提交加载
    private LoadingDialog loadingDialog;

    // 自定义输入框
    NewEditTextWithDel answerInput;
    private CMTitleBar titleBar;
    private LayoutInflater inflater;
    /**
     * completeView 显示选择提交按钮的layout
     */
    View completeView;
    
    /**
     * 保护问题选择视图
     */
    TextView questionView;
    TextView completeQuestionView;
    TextView completeAnswerView;
    private Button completeButton;
    private Button submitButton;
    
    /*
     * 显示注册成功界面的layout
     */
    private LinearLayout registerPresentationLayout;

    /*
     * 登录号码
     */
    private TextView registerUsernameView;

    /*
     * 密码
     */
    private TextView registerPasswordView;

    /**
     * Time of the last keyboard visibility change, used by the 500 ms window in
     * hideSoftInputIfShown.
     */
    private long lastKeyboardEventTime;
    /**
     * Latest visibility reported by onSoftKeyboardVisible; previousKeyboardVisible holds the value
     * from before that report.
     */
    private boolean softKeyboardVisible = false;
    boolean previousKeyboardVisible = false;
    /*
     * 判定是否是注册跳转过来的数据，如果是则有username,password否侧无
     */
    boolean hasUsername = true;
    // 设置保护问题presenter
    private QuestionPresenter questionPresenter;
    // 提交答案presenter
    private AnswerPresenter answerPresenter;
    // 用于存储五个问题的视图
    private TextView[] questionViews = new TextView[5];
    boolean initialized = false;
    // 选中的问题
    String selectedQuestion = "";

    boolean submitPending = false;
    // 答案
    String answer = "";
    /**
     * Read from the "Username" extra; null or empty clears hasUsername.
     */
    String username = "";

    // 密
    String password = "";

    /**
     * Sent as the msisdn request header in submitAnswer when the screen came from registration.
     */
    String frontUsername = "";
    
    /**
     * One listener shared by the picker's outer layout and its five question rows.
     */
    private OnClickListener dialogClickListener = new SecurityQuestionSelectListener(this);
    
    OnClickListener submitClickListener = new SecurityQuestionSubmitListener(this);
    
    // 网络返回后消息处理
    Handler handler = new SecurityQuestionHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myspace_set_security_question);
        activeInstance = this;
        
        Intent intent = getIntent();
        username = intent.getStringExtra("Username");
        password = intent.getStringExtra("strPassWord");
        frontUsername = intent.getStringExtra("strUserNameFront");

        // A missing or empty username means the screen was not reached from registration, so the
        // question list is fetched and the registration panel stays hidden.
        if (username == null || username.isEmpty()){
            hasUsername = false;
        }

        // Runs before initViews because it only sets the default selection and may start the
        // request and the loading dialog, none of which need the views.
        requestSecurityQuestions();
        initViews();

        keyboardWatcher = new KeyboardWatcher(this);
        // Visibility changes arrive in onSoftKeyboardVisible.
        keyboardWatcher.attach(this, this);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        // Clears the static instance and the view references; the buttons drop their backgrounds
        // and the security layout is emptied.
        super.onDestroy();
        activeInstance = null;
        loadingDialog = null;
        answerInput = null;
        completeAnswerView = null;
        questionView = null;
        completeQuestionView = null;
        dismissLoading();
        
        if (null != completeButton) {
            completeButton.setBackgroundDrawable(null);
            completeButton = null;
        }
        if (null != submitButton) {
            submitButton.setBackgroundDrawable(null);
            submitButton = null;
        }
        if (null != setSecurityLayout) {
            setSecurityLayout.removeAllViews();
            setSecurityLayout = null;
        }
    }

    /**
     * 请求查询问题列表信息
     */
    private void requestSecurityQuestions() {
        /*
         * 默认选中第二项内容做为初始内容
         */
        selectedQuestion = getString(R.string.protect_question2);
        // Only the non-registration path queries the list; with no network a toast is shown and
        // the default selection is the only state set.
        if (!hasUsername) {
            /*
             * 检查网络情况
             */
            if (!NetworkManager.getInstance().isNetworkAvailable()) {
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                return;
            } else {
                showLoading();
                Bundle bundle2 = new Bundle();
                HashMap<String, String> header = new HashMap<String, String>();
                header.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
                bundle2.putSerializable("hesders", header);
                // The presenter's replies arrive on handler.
                questionPresenter = new QuestionPresenter(MySpaceSetSecurityQuestionActivity.this, handler);
                // 查询问题列表
                questionPresenter.sendRequest((Bundle) null);
            }

        }

    }

    /**
     * 数据初始化
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);
        // Inflated detached and later made the whole content view by QuestionPageRunnable, so its
        // title bar, question and answer views and complete button are found on it, not on the
        // activity layout.
        completeView = inflater.inflate(R.layout.myspace_complete_set_security_question, null);
        titleBar = (CMTitleBar) completeView.findViewById(R.id._title_bar);
        titleBar.setTitle(R.string.set_security_question);

        setTitleBarText(getString(R.string.set_security_question));

        setSecurityLayout = (LinearLayout) findViewById(R.id.set_security_layout);
        questionSelectLayout = (LinearLayout) findViewById(R.id.mysecurityquestion_layout);
        questionSelectLayout.setOnClickListener(new QuestionClickListener(this));
        questionView = (TextView) findViewById(R.id.question);
        answerInput = (NewEditTextWithDel) findViewById(R.id.answer);
        answerInput.setDrawables(null, null, null, null);
        // 设置问题输入框默认不弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(submitClickListener);
        completeQuestionView = (TextView) completeView.findViewById(R.id.question);
        completeAnswerView = (TextView) completeView.findViewById(R.id.answer);
        completeButton = (Button) completeView.findViewById(R.id.complete);
        completeButton.setOnClickListener(new SecurityQuestionDoneListener(this));

        registerPresentationLayout = (LinearLayout) findViewById(R.id.register_presentation_Layout);

        // Coming from registration, the security layout and the result panel, filled with the
        // intent's username and password, are made visible.
        if (hasUsername){
            setSecurityLayout.setVisibility(View.VISIBLE);
            registerUsernameView = (TextView) findViewById(R.id.register_success_username_value);
            registerUsernameView.setText(username);

            registerPasswordView = (TextView) findViewById(R.id.register_success_password_value);
            registerPasswordView.setText(password);

            registerPresentationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新五个问题选中色彩显示
     */
    protected void updateQuestionColors() {
        // Matches each of the five question texts against selectedQuestion, giving the match the
        // selected colour and the rest the Unite_title_text colour. The entries are filled only by
        // createQuestionDialog, which must have run first.
        for (int i = 0; i < questionViews.length; i++) {
            if (selectedQuestion.equals(questionViews[i].getText())) {
                questionViews[i].setTextColor(getResources().getColor(R.color.security_questions_selected));
            } else {
                questionViews[i].setTextColor(getResources().getColor(R.color.Unite_title_text));
            }
        }

    }

    /**
     * Acts as a toggle: a showing popup is only dismissed, and a new one is built when none is
     * showing.
     */
    final void showQuestionDialog() {
        if (null != questionPopup && questionPopup.isShowing()){
            questionPopup.dismiss();
            questionPopup = null;
        }else{
            createQuestionDialog();
        }
    }

    /**
     * Builds a fresh picker on each call and rebinds questionViews to its text views, so views
     * from earlier popups are no longer coloured; the popup is only built and configured here.
     */
    private void createQuestionDialog() {
        View dialogView = LayoutInflater.from(MySpaceSetSecurityQuestionActivity.this).inflate(R.layout.protect_questions_dialog, null);
        dialogQuestionLayout = (LinearLayout) dialogView.findViewById(R.id.mysecurityquestion_layout);
        question1Layout = (RelativeLayout) dialogView.findViewById(R.id.securityQuestion1_layout);
        question2Layout = (RelativeLayout) dialogView.findViewById(R.id.securityQuestion2_layout);
        question3Layout = (RelativeLayout) dialogView.findViewById(R.id.securityQuestion3_layout);
        question4Layout = (RelativeLayout) dialogView.findViewById(R.id.securityQuestion4_layout);
        question5Layout = (RelativeLayout) dialogView.findViewById(R.id.securityQuestion5_layout);
        dialogQuestionLayout.setOnClickListener(dialogClickListener);
        question1Layout.setOnClickListener(dialogClickListener);
        question2Layout.setOnClickListener(dialogClickListener);
        question3Layout.setOnClickListener(dialogClickListener);
        question4Layout.setOnClickListener(dialogClickListener);
        question5Layout.setOnClickListener(dialogClickListener);

        dialogTitleView = (TextView) dialogView.findViewById(R.id.TitleText);
        questionViews[0] = (TextView) dialogView.findViewById(R.id.securityQuestion1);
        questionViews[1] = (TextView) dialogView.findViewById(R.id.securityQuestion2);
        questionViews[2] = (TextView) dialogView.findViewById(R.id.securityQuestion3);
        questionViews[3] = (TextView) dialogView.findViewById(R.id.securityQuestion4);
        questionViews[4] = (TextView) dialogView.findViewById(R.id.securityQuestion5);

        questionPopup = new PopupWindow(dialogView, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        questionPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.alertdialog_bg));
        questionPopup.setOutsideTouchable(true);
        // Not focusable, so key events stay with the activity and dispatchKeyEvent can close the
        // picker on Back.
        questionPopup.setFocusable(false);
        questionPopup.update();
    }

    /**
     * Any touch the activity itself receives closes an open picker and nulls it, so the next
     * showQuestionDialog builds a new one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.info("CMActivity","onTouchEvent:"+ev.toString());
        if(null != questionPopup && questionPopup.isShowing()){
            questionPopup.dismiss();
            questionPopup = null;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Sends selectedQuestion and answer, each passed through StringUtils.encode, via a new
     * AnswerPresenter that reports to handler; any previous presenter is released first, so only
     * one is held at a time.
     */
    final void submitAnswer() {
        /*
         * 检查网络情况
         */
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            // With no network only the AppConfig message is shown and nothing is sent.
            Toast.makeText(this, AppConfig.getServerResponseMessage("-2"),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            showLoading();

            if(null != answerPresenter){
                answerPresenter.release();
                answerPresenter = null;
            }

            answerPresenter = new AnswerPresenter(this, handler);
            Bundle resultBundle = new Bundle();
            resultBundle.putString("question", StringUtils.encode(selectedQuestion));
            resultBundle.putString("answer", StringUtils.encode(answer));
            // Only the registration path adds the header map, carrying frontUsername as msisdn;
            // otherwise the bundle has no header entry.
            if (hasUsername){
                HashMap<String, String> requestHeaderMap = new HashMap<String, String>();
                requestHeaderMap.put("x-obletec-msisdn", frontUsername);
                resultBundle.putSerializable("hesders", requestHeaderMap);
            }
            
            answerPresenter.sendRequest(resultBundle);
        }

    }

    /**
     * Each call creates a new dialog and replaces the field, so dismissLoading acts only on the
     * latest one; LoadingCancelListener receives its callback.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(MySpaceSetSecurityQuestionActivity.this, false);
        loadingDialog.onShow();
        // 设置加载丢失监听器
        loadingDialog.setCallback(new LoadingCancelListener(this));

        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    final void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            // Closed with dismiss2 and only while it is showing, so repeated calls do nothing.
            loadingDialog.dismiss2();
        }

    }

    @Override
    public void onBackClickListener() {
        // The keyboard is hidden before the base class handles the title-bar back action.
        hideSoftInputIfShown();

        super.onBackClickListener();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu never reaches super: isConsume stays true and the event is consumed.
        boolean isConsume = true;
        if (KeyEvent.KEYCODE_MENU != event.getKeyCode()) {
            // Back is consumed first by closing an open picker, then by hideSoftInputIfShown; only
            // when neither applies does it go to super.
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                if(null != questionPopup && questionPopup.isShowing()){
                    questionPopup.dismiss();
                    questionPopup = null;
                    return isConsume;
                }
                if (hideSoftInputIfShown()) {
                    return isConsume;
                }
            }
            isConsume = super.dispatchKeyEvent(event);
        }
        return isConsume;
    }

    /**
     * 隐藏键盘
     */
    final boolean hideSoftInputIfShown() {
        // Returns true when Back should count as used up by the keyboard: either the keyboard is
        // shown and gets hidden here, or it closed less than 500 ms ago.
        boolean flag = false;
        Logger.debug("softStatus", "pre:" + previousKeyboardVisible
                + ", current:" + softKeyboardVisible);
        // Focus is cleared and the keyboard is hidden from the focused view's window;
        // softKeyboardVisible is set false at once, even when there is no focused view.
        if (softKeyboardVisible) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView =getCurrentFocus();
            if (null != focusedView) {
                Logger.info("CMActivity","Current focus is " + focusedView);
                focusedView.clearFocus();
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            softKeyboardVisible = false;
            flag = true;
        } else if (previousKeyboardVisible) {
           
            // Covers a keyboard that closed just before: hidden at t=1000 ms and Back at t=1200
            // gives 200 < 500, so the press is consumed and previousKeyboardVisible is cleared so
            // the next press passes.
            long time = System.currentTimeMillis() - lastKeyboardEventTime;
            Logger.debug("divideTime", time+"");
            if (time < 500L) {
                previousKeyboardVisible = false;
                flag = true;
            }
        }
        
        return flag;
    }
    
    @Override
    public void onSoftKeyboardVisible(boolean visible) {
        Logger.info("CMActivity", "onSoftKeyBoardVisible = " + visible);
        // The timestamp and the shift of current into previous are what hideSoftInputIfShown
        // compares; previous must take the old current value before that value is overwritten.
        lastKeyboardEventTime = System.currentTimeMillis();
        previousKeyboardVisible = softKeyboardVisible;
        softKeyboardVisible = visible;
    }

    public void showConfirmDialog(String title, String msg) {
        // Built on the static instance, so this must run between onCreate and onDestroy;
        // ConfirmClickListener is given both this activity and the dialog.
        ReaderDialog dialog = new ReaderDialog(activeInstance, 0, 0);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setMessageLineSpacing(0, 1.25f);
        int padding = (int) getResources().getDimension(R.dimen.cmreader_dialog_text_padding);
        dialog.setMessagePadding(padding, padding, padding, padding);
        dialog.setOkButton(R.string.button_confirm, new ConfirmClickListener(this, dialog));
        dialog.show();
    }


}
